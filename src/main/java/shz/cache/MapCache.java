package shz.cache;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

// A SOFT or WEAK value is held by a reference that reads as a miss once collected; a null is held as it is.
public class MapCache implements Cache {
    protected final Map<String, Object> map;
    private final RefType refType;

    public MapCache(int capacity, RefType refType) {
        this(new HashMap<>(capacity), refType);
    }

    protected MapCache(Map<String, Object> map, RefType refType) {
        this.map = map;
        this.refType = refType;
    }

    @Override
    public synchronized Object get(String key) {
        Object value = map.get(key);
        return value instanceof Reference<?> reference ? reference.get() : value;
    }

    @Override
    public synchronized void put(String key, Object value) {
        map.put(key, value == null || refType == RefType.STRONG ? value : refType == RefType.SOFT ? new SoftReference<>(value) : new WeakReference<>(value));
    }

    @Override
    public synchronized boolean containsKey(String key) {
        return map.containsKey(key) && !(map.get(key) instanceof Reference<?> reference && reference.get() == null);
    }
}
