/*
 * Stand-in database server, test code only (not part of the driver): the functions the driver
 * calls in its own SQL (DmdbConnection's), made H2 functions by CREATE ALIAS in schema
 * SYSDBA. H2 hands them the calling session's connection.
 */
package standin;

import java.sql.Connection;
import java.sql.SQLException;

import org.h2.jdbc.JdbcConnection;

public final class Functions {
	private Functions() {
	}

	/** DM_SET_SESSION_DML_AUTOCMT(n) and DM_SET_SESSION_AUTOCMT(n): autocommit on (1) or off (0). */
	public static int setAutoCommit(Connection c, int on) throws SQLException {
		of(c).autoCommit = on == 1;
		return on;
	}

	/** SET_SESSION_READONLY(n): the session refuses statements that change data while 1. */
	public static int setReadOnly(Connection c, int on) throws SQLException {
		of(c).readOnly = on == 1;
		return on;
	}

	/** CUR_DATABASE(): the server's database name. */
	public static String curDatabase(Connection c) throws SQLException {
		return of(c).server.dbName;
	}

	/** GET_PARA_VALUE(name): BACKSLASH_ESCAPE is 0. */
	public static Integer paraValue(String name) {
		return "BACKSLASH_ESCAPE".equalsIgnoreCase(name) ? 0 : null;
	}

	private static Session of(Connection c) throws SQLException {
		Session s = Session.BY_H2.get(c.unwrap(JdbcConnection.class).getSession());
		if (s == null)
			throw new SQLException("not a client session", "HY000");
		return s;
	}
}
