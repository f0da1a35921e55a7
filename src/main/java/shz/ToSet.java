/*
 * Collects a stream into a LinkedHashSet sized by size, keeping first-seen order and dropping any
 * element equal to an earlier one.
 */
package shz;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ToSet {
    public static <T> Set<T> explicitCollect(Stream<? extends T> stream, int size) {
        return stream.collect(Collectors.toCollection(() -> new LinkedHashSet<>(size)));
    }
}
