/*
 * Configures caching of a method's result. It has no @Retention, so runtime reflection cannot see
 * it.
 */
package shz.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface Cacheable {
    String name();

    CacheType cacheType() default CacheType.MAP;

    int capacity() default 1024;

    RefType refType() default RefType.STRONG;

    enum CacheType {
        MAP, LRU, LFU
    }
}
