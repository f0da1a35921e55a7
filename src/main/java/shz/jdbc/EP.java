/*
 * Carries the connection that JdbcExecutor prepares statements on during one JdbcServer.apply
 * call.
 */
package shz.jdbc;

import java.sql.Connection;

public record EP(Connection connection) {
}
