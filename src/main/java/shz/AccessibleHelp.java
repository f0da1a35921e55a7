/*
 * Small reflection helpers: find a public method, reduce a generic Type to its Class, and test
 * whether a type is a plain value. ToObject.copyProperty uses that test to decide whether a field
 * value goes through ToObject.parse.
 */
package shz;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAdjuster;
import java.util.Date;
import java.util.Set;

public final class AccessibleHelp {
    /**
     * Checked with contains, so only these exact classes count. A LocalDate implements
     * TemporalAccessor and a specific enum extends Enum, yet neither is common.
     */
    private static final Set<Class<?>> COMMON = Set.of(Boolean.class, Byte.class, Character.class, Short.class, Integer.class,
            Long.class, Double.class, Float.class, String.class, Number.class, BigInteger.class, BigDecimal.class, TemporalAccessor.class,
            TemporalAdjuster.class, LocalDateTime.class, Instant.class, ZonedDateTime.class, Date.class, Enum.class);

    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        return cls.getMethod(name, parameterTypes);
    }

    public static Class<?> typeToClass(Type type) {
        // List<Book> gives List.class, while a type variable, wildcard or generic array type gives
        // null.
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        return type instanceof Class ? (Class<?>) type : null;
    }

    public static boolean isCommon(Class<?> cls) {
        return cls.isPrimitive() || COMMON.contains(cls);
    }
}
