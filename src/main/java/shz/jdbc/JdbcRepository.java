/*
 * Entity contract made of an insert and a lookup by id value.
 */
package shz.jdbc;

public interface JdbcRepository<T> {
    int insert(T entity);

    T selectById(Object id);
}
