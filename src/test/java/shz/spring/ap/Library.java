/*
 * Test subject whose @Cacheable methods count each body execution in runs, so the test can tell a
 * cached answer from a fresh one. The methods cover two parameters, a null result, if/else
 * returns, LRU and LFU caches of capacity 2, record keys, @CacheKey and a local class.
 */
package shz.spring.ap;

import shz.cache.CacheKey;
import shz.cache.Cacheable;

public class Library {
    /**
     * Counter read by CacheAnnotationProcessorTest; each executed body adds one.
     */
    int runs;

    @Cacheable(name = "title")
    public String title(int id, String lang) {
        runs++;
        return id + lang;
    }

    @Cacheable(name = "missing")
    public String missing(long id) {
        runs++;
        // A null result is still cached, so a second call leaves runs unchanged.
        return null;
    }

    @Cacheable(name = "branch")
    public String branch(boolean b) {
        runs++;
        if (b) {
            return "yes";
        } else {
            return "no";
        }
    }

    @Cacheable(name = "lru", cacheType = Cacheable.CacheType.LRU, capacity = 2)
    public String lru(int k) {
        runs++;
        return "" + k;
    }

    @Cacheable(name = "lfu", cacheType = Cacheable.CacheType.LFU, capacity = 2)
    public String lfu(int k) {
        runs++;
        return "" + k;
    }

    @Cacheable(name = "reader")
    public String reader(Reader reader) {
        runs++;
        return reader.name();
    }

    @Cacheable(name = "some")
    public String some(@CacheKey int id, String note) {
        runs++;
        return note;
    }

    @Cacheable(name = "byId")
    public String byId(@CacheKey(keys = {"id"}) Reader reader) {
        runs++;
        return reader.name();
    }

    @Cacheable(name = "task")
    public Runnable task(int k) {
        // Its constructor and run each add to runs, so the count tells a cached call from a fresh
        // one.
        class Task implements Runnable {
            Task() {
                runs++;
            }

            public void run() {
                runs++;
            }
        }
        return new Task();
    }

    interface Shelf {
        @Cacheable(name = "shelf")
        String shelf(int k);
    }

    public record Reader(int id, String name) {
    }
}
