/*
 * Pooled connection that also serves XA by keeping auto-commit off on the physical connection and
 * on each logical connection it hands out.
 */
package dm6.jdbc.xa;

import dm6.jdbc.pool.DmdbPooledConnection;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

public class DmdbXAConnection extends DmdbPooledConnection implements XAConnection {
	public DmdbXAConnection(Connection realConn) {
		super(realConn, null);

		try {
			if (realConn != null)
				realConn.setAutoCommit(false);
		} catch (SQLException exp) {
			// do nothing
		}
	}

	public XAResource getXAResource() throws SQLException {
		// Each call builds a fresh resource over the same physical connection.
		return new DmdbXAResource(physicalConn);
	}

	public synchronized Connection getConnection() throws SQLException {
		Connection con = super.getConnection();
		if (con != null)
			con.setAutoCommit(false);

		return con;
	}

}
