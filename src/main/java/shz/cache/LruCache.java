/*
 * A LinkedHashMap in access order, so each read moves its key to the end. The entry dropped once
 * size exceeds capacity is therefore the least recently read.
 */
package shz.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache extends MapCache {
    public LruCache(int capacity, RefType refType) {
        super(new LinkedHashMap<>(capacity, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
                return size() > capacity;
            }
        }, refType);
    }
}
