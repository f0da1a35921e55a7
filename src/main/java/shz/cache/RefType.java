/*
 * How MapCache holds values: directly, or through soft or weak references.
 */
package shz.cache;

public enum RefType {
    STRONG, SOFT, WEAK
}
