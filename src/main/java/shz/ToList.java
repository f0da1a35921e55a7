/*
 * Collects a stream into an ArrayList presized to size, the expected element count; size is only a
 * capacity hint.
 */
package shz;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ToList {
    public static <T> List<T> explicitCollect(Stream<? extends T> stream, int size) {
        return stream.collect(Collectors.toCollection(() -> new ArrayList<>(size)));
    }
}
