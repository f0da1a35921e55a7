/*
 * Shared static map from names to caches, backed by a ConcurrentHashMap.
 */
package shz.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalCache {
    public static final Map<String, Cache> CACHE = new ConcurrentHashMap<>();
}
