/*
 * Converts loose values into typed objects. parse returns a value that is already of the target
 * type, and otherwise builds one from its string through a static valueOf(String) or a String
 * constructor. copyProperty creates an object with its no-arg constructor and fills non-static
 * fields from a map, matching names without underscores or case.
 */
package shz;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class ToObject {
    public static <T> T parse(Object value, Class<T> cls) {
        // Wrapping maps a primitive such as int.class to Integer.class, so isInstance and valueOf
        // work for primitive targets.
        Class<?> c = MethodType.methodType(cls).wrap().returnType();
        if (value == null || c.isInstance(value)) {
            return (T) value;
        }
        String s = value.toString();
        try {
            if (c == Character.class) {
                // An empty string throws StringIndexOutOfBoundsException, which is not caught
                // here.
                return (T) (Character) s.charAt(0);
            }
            try {
                return (T) c.getMethod("valueOf", String.class).invoke(null, s);
            } catch (NoSuchMethodException e) {
                return (T) c.getConstructor(String.class).newInstance(s);
            }
        } catch (ReflectiveOperationException e) {
            throw PRException.of(e);
        }
    }

    public static <T> T copyProperty(Map<String, ?> map, Class<T> cls) {
        Map<String, Object> values = new HashMap<>();
        // A key such as "user_Name" becomes "username"; keys that collide after this keep
        // whichever entry forEach visits last.
        map.forEach((k, v) -> values.put(k.replace("_", "").toLowerCase(), v));
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T t = constructor.newInstance();
            // Only fields declared on cls itself are filled; inherited fields are skipped.
            for (Field field : cls.getDeclaredFields()) {
                Object value = values.get(field.getName().replace("_", "").toLowerCase());
                if (value != null && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(t, AccessibleHelp.isCommon(field.getType()) ? parse(value, field.getType()) : value);
                }
            }
            return t;
        } catch (ReflectiveOperationException e) {
            throw PRException.of(e);
        }
    }
}
