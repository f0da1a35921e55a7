/*
 * MapCache that, once capacity distinct keys are held, drops the least-used key before adding a
 * new one. uses counts the puts and reads of each key.
 */
package shz.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class LfuCache extends MapCache {
    private final Map<String, Integer> uses = new LinkedHashMap<>();
    private final int capacity;

    public LfuCache(int capacity, RefType refType) {
        super(capacity, refType);
        this.capacity = capacity;
    }

    @Override
    public synchronized Object get(String key) {
        // Only keys already tracked are counted, so reading a missing key adds nothing.
        uses.computeIfPresent(key, (k, n) -> n + 1);
        return super.get(key);
    }

    @Override
    public synchronized void put(String key, Object value) {
        if (!uses.containsKey(key) && uses.size() >= capacity) {
            // Suppose capacity is 2, with key 1 used twice and key 2 once. Adding key 3 then
            // removes 2 from both uses and the stored map.
            String least = Collections.min(uses.entrySet(), Map.Entry.comparingByValue()).getKey();
            uses.remove(least);
            map.remove(least);
        }
        uses.merge(key, 1, Integer::sum);
        super.put(key, value);
    }
}
