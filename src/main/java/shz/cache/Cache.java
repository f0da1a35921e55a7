/*
 * Contract for a string-keyed store, plus a key builder that joins an optional prefix and the
 * string forms of an object's fields with colons.
 */
package shz.cache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shz.PRException;
import shz.Validator;

public interface Cache {
    Object get(String key);

    void put(String key, Object value);

    boolean containsKey(String key);

    static String generateKey(String key, Object obj, String... names) {
        List<String> parts = new ArrayList<>();
        // A null or blank prefix is left out, so the key starts with the first field value.
        if (Validator.nonBlank(key)) {
            parts.add(key);
        }
        Map<String, Field> fields = new LinkedHashMap<>();
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.put(field.getName(), field);
            }
        }
        try {
            // With no names, every non-static declared field is used, in getDeclaredFields order.
            // Under prefix "reader", a Reader(1, "r1") gives "reader:1:r1", and with names {"id"}
            // it gives "reader:1".
            for (String name : names.length == 0 ? fields.keySet().toArray(names) : names) {
                Field field = fields.get(name);
                field.setAccessible(true);
                parts.add(String.valueOf(field.get(obj)));
            }
        } catch (IllegalAccessException e) {
            throw PRException.of(e);
        }
        return String.join(":", parts);
    }
}
