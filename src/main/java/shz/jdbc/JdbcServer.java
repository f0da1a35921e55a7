/*
 * Hands a fresh connection and the one shared executor to each apply callback, closing the
 * connection when the callback returns. An SQLException from opening or closing becomes a
 * PRException.
 */
package shz.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.BiFunction;

import javax.sql.DataSource;

import shz.PRException;

public class JdbcServer {
    private final DataSource dataSource;
    private final JdbcExecutor executor = new JdbcExecutor();

    public JdbcServer(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public JdbcExecutor getExecutor() {
        return executor;
    }

    public <R> R apply(BiFunction<EP, JdbcExecutor, R> function) {
        try (Connection connection = dataSource.getConnection()) {
            // Results must be read completely inside function, because the connection closes when
            // it returns.
            return function.apply(new EP(connection), executor);
        } catch (SQLException e) {
            throw PRException.of(e);
        }
    }
}
