/*
 * Null-tolerant checks: a null map or collection counts as empty, and a string is non-blank only
 * if it is non-null and holds a non-whitespace character.
 */
package shz;

import java.util.Collection;
import java.util.Map;

public final class Validator {
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean nonBlank(String s) {
        return s != null && !s.isBlank();
    }

    // Hands on the value of a rewritten return.
    public static <T> T off(T value) {
        return value;
    }
}
