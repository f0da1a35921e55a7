/*
 * Checks, through Library's run counter, that @Cacheable bodies run once per key. It covers
 * repeated arguments, null results, branch returns, LRU and LFU eviction, and @CacheKey key
 * choice.
 */
package shz.spring.ap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.function.IntFunction;

import org.junit.jupiter.api.Test;

class CacheAnnotationProcessorTest {
    final Library library = new Library();

    // Calls with each argument in turn; gives how many bodies ran.
    int runs(IntFunction<Object> call, int... args) {
        int before = library.runs;
        for (int arg : args) {
            call.apply(arg);
        }
        return library.runs - before;
    }

    @Test
    void bodyRunsOncePerKey() {
        assertEquals("1en", library.title(1, "en"));
        assertEquals("1en", library.title(1, "en"));
        assertEquals("1fr", library.title(1, "fr"));
        assertEquals(2, library.runs);
        assertNull(library.missing(1));
        assertNull(library.missing(1));
        assertEquals(3, library.runs);
        // Arguments 1, 0, 1, 0 mean true, false, true, false, which is two keys and two runs; the
        // later false call is served from the cache.
        assertEquals(2, runs(k -> library.branch(k > 0), 1, 0, 1, 0));
        assertEquals("no", library.branch(false));
        // A constructor and a void method of a local class are left as they are.
        assertEquals(3, runs(k -> {
            Runnable task = library.task(k);
            task.run();
            return task;
        }, 1, 1));
    }

    @Test
    void lruAndLfuDropTheRightEntry() {
        // Reading 1 makes 2 the least recent entry, so 3 evicts 2 and the last 1 is a hit.
        assertEquals(3, runs(library::lru, 1, 2, 1, 3, 1));
        assertEquals(1, runs(library::lru, 2));
        // When 3 arrives, 1 has been used twice and 2 once, so 2 is dropped and runs again.
        assertEquals(3, runs(library::lfu, 1, 1, 2, 3, 1));
        assertEquals(1, runs(library::lfu, 2));
    }

    @Test
    void keys() {
        // The whole Reader forms the key, so r1 twice runs once and r2 runs again.
        assertEquals(2, runs(k -> library.reader(new Library.Reader(1, "r" + k)), 1, 1, 2));
        // Only id counts, and k/2 gives 0, 0, 1, so there are two runs.
        assertEquals(2, runs(k -> library.some(k / 2, "n" + k), 0, 1, 2));
        // keys {id} ignores name, so both readers share id 5 and the cached r1 comes back later.
        assertEquals(1, runs(k -> library.byId(new Library.Reader(5, "r" + k)), 1, 2));
        assertEquals("r1", library.byId(new Library.Reader(5, "r3")));
    }
}
