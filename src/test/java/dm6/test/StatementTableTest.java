package dm6.test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** A connection knows its statements, so closing it closes them. */
class StatementTableTest {
	@Test
	void connectionCloseClosesItsStatements() throws Exception {
		Properties p = new Properties();
		p.put("user", StandIn.USER);
		p.put("password", StandIn.PASSWORD);
		p.put("StmtPoolSize", "1");
		Connection c = DriverManager.getConnection(StandIn.url(), p);
		Statement pooled = c.createStatement();
		pooled.close();
		// the pooled statement is handed out again and must be known to the connection again
		Statement reused = c.createStatement();
		PreparedStatement ps = c.prepareStatement("select 1");
		c.close();
		assertTrue(reused.isClosed());
		assertTrue(ps.isClosed());
	}
}
