/*
 * Marks a parameter as key material; keys picks which of its fields count.
 */
package shz.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
public @interface CacheKey {
    String[] keys() default {};
}
