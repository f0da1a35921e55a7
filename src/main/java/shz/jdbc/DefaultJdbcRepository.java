/*
 * Reflective repository that maps an entity class to a table named after its simple class name in
 * snake case, so Book maps to book. Each non-static field maps to a column, and each call borrows
 * its own connection through JdbcServer.apply.
 */
package shz.jdbc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import shz.PRException;

public class DefaultJdbcRepository<T> implements JdbcRepository<T> {
    private final JdbcServer server;
    private final Class<T> cls;
    private final String table;

    public DefaultJdbcRepository(JdbcServer server, Class<T> cls) {
        this.server = server;
        this.cls = cls;
        this.table = snakeCase(cls.getSimpleName());
    }

    @Override
    public int insert(T entity) {
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        try {
            for (Field field : cls.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(entity);
                // Null fields are left out of the column list. A Book with id 7, title Dune and
                // 600 pages gives three columns and ?, ?, ? as placeholders.
                if (!Modifier.isStatic(field.getModifiers()) && value != null) {
                    columns.add(snakeCase(field.getName()));
                    values.add(value);
                }
            }
        } catch (IllegalAccessException e) {
            throw PRException.of(e);
        }
        String sql = "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + "?, ".repeat(values.size() - 1) + "?)";
        return server.apply((ep, je) -> je.update(ep, sql, values.toArray()));
    }

    @Override
    public T selectById(Object id) {
        // Rows are mapped by ToObject.copyProperty, with no nesting, uniqueness check or merge, so
        // this returns the first matching row or null.
        return server.apply((ep, je) -> je.selectOne(ep, cls, false, false, false, "SELECT * FROM " + table + " WHERE id = ?", id));
    }

    private static String snakeCase(String name) {
        // An underscore goes between a lowercase letter or digit and the capital after it, so
        // BookTitle and bookTitle both become book_title.
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }
}
