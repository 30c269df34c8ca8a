/*
 * Tests three connection-level features of the driver against servers started for the purpose. A
 * DmdbPooledConnection wraps a physical connection together with dbName, transLevel and autoCommit
 * settings that it applies to the session when it hands out a logical connection; an unknown
 * database makes that step fail. A listening connection registers error codes and receives an
 * alarm only for the codes it lists. A service name lists two hosts, the first on a closed port,
 * and the driver connects to the second, then moves back to the first after the link breaks.
 */
package dm6.test;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import dm6.jdbc.driver.DmdbConnection;
import dm6.jdbc.pool.DmdbPooledConnection;
import standin.StandInServer;

/** A pooled connection's session reset, alarms, and failover between the two hosts of a service name. */
class PoolAlarmFailoverTest {

	/**
	 * Returns the first column of the first row as text; callers use it only for queries that
	 * return one row.
	 */
	static String one(Connection c, String sql) throws SQLException {
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	/**
	 * Wraps a fresh physical connection; the properties are applied to the session when
	 * getConnection is called.
	 */
	static DmdbPooledConnection pooled(String database) throws SQLException {
		Properties p = new Properties();
		p.setProperty("dbName", database);
		p.setProperty("transLevel", "3");
		p.setProperty("autoCommit", "false");
		return new DmdbPooledConnection(StandIn.connect(), p);
	}

	@Test
	void logicalConnectionResetsItsSession() throws Exception {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			s.execute("create table POOL_T (ID int)");
		}
		DmdbPooledConnection bad = pooled("NO_SUCH_DB");
		assertNull(bad.getConnection()); // the server refused the reset
		bad.close();
		DmdbPooledConnection pc = pooled(StandIn.DB);
		Connection c = pc.getConnection();
		// transLevel 3 shows up as SERIALIZABLE on the session that the logical connection uses.
		assertEquals("SERIALIZABLE", one(c, "select ISOLATION_LEVEL from INFORMATION_SCHEMA.SESSIONS where SESSION_ID = SESSION_ID()"));
		c.createStatement().executeUpdate("insert into POOL_T values (1)");
		try (Connection other = StandIn.connect()) {
			assertEquals("0", one(other, "select count(*) from POOL_T")); // autocommit is off
		}
		pc.close();
	}

	@Test
	@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // receiveAlarm waits for ever
	void alarmsArriveForListedCodesOnly() throws Exception {
		// The listener registers for alarms, then lists the codes it wants.
		DmdbConnection listener = (DmdbConnection) StandIn.connect();
		listener.alarmRecvRequest();
		listener.addAlarm(new int[] { -2503, -2508 });
		one(listener, "select 1"); // PLAN_ADD_ERRCODES has no reply: this one shows it was handled
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			assertThrows(SQLException.class, () -> s.executeQuery("select * from ALARM_NO_SUCH"));
			assertThrows(SQLException.class, () -> s.executeQuery("select 1 / 0"));
			// Both queries fail, but only the listed code comes back to the listener.
			assertEquals(-2503, listener.receiveAlarm());
			listener.deleteAlarm(-2503);
			// The failures now come in reverse order, so the result shows that -2503 no longer
			// counts once deleted and -600 does.
			listener.addAlarm(new int[] { -600 });
			one(listener, "select 1");
			assertThrows(SQLException.class, () -> s.executeQuery("select 1 / 0"));
			assertThrows(SQLException.class, () -> s.executeQuery("select * from ALARM_NO_SUCH"));
			assertEquals(-600, listener.receiveAlarm());
		}
		listener.close();
	}

	@Test
	void failoverToTheOtherHostOfTheService() throws Exception {
		Path conf = Path.of("/etc/dm_svc.conf");
		assumeTrue(Files.isWritable(conf.getParent()), "the test writes " + conf);
		// The existing file is kept so the finally block can restore it, or delete the file when
		// there was none.
		byte[] saved = Files.exists(conf) ? Files.readAllBytes(conf) : null;
		StandInServer first = new StandInServer(0, StandIn.DB, StandIn.PASSWORD), second = null;
		first.start();
		int port = first.getPort();
		first.close(); // its port now refuses connections
		StandInServer next = new StandInServer(0, StandIn.DB, StandIn.PASSWORD);
		next.start();
		try {
			Files.writeString(conf, "H10_SVC=(localhost:" + port + ",127.0.0.1:" + next.getPort() + ")\n");
			Class.forName("dm6.jdbc.driver.DmDriver");
			DmdbConnection c = (DmdbConnection) DriverManager.getConnection("jdbc:dm://H10_SVC/" + StandIn.DB,
					StandIn.USER, StandIn.PASSWORD);
			assertEquals("127.0.0.1", c.getHostName()); // the first host did not answer
			Statement s = c.createStatement(); // open over the break, which closes it
			assertTrue(s.executeQuery("select 1").next());
			// The new server takes the port the service lists first.
			second = new StandInServer(port, StandIn.DB, StandIn.PASSWORD);
			second.start();
			next.close(); // the link breaks
			// Set to null so the finally block does not close it twice.
			next = null;
			// The statement opened before the break fails with this code; the connection itself
			// then reconnects to the other listed host.
			assertEquals(6064, assertThrows(SQLException.class, () -> s.executeQuery("select 2")).getErrorCode());
			assertEquals("localhost", c.getHostName());
			assertEquals("3", one(c, "select 3"));
		} finally {
			if (saved == null)
				Files.deleteIfExists(conf);
			else
				Files.write(conf, saved);
			for (StandInServer server : new StandInServer[] { next, second })
				if (server != null)
					server.close();
		}
	}
}
