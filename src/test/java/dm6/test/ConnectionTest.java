/*
 * Exercises connections: login, the property list the driver reports, refused logins, commit,
 * rollback and savepoints, isolation, read-only mode and getExplainInfo. All tests share the table
 * CONN_T, made once by createTable. Row counts are always compared with a before value read in the
 * same test, since other tests may already have committed rows. Each test uses its own IDs (1, 2,
 * 10 to 12, 20, 30), so the primary key never clashes; only 2 and 30 are committed.
 */
package dm6.test;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dm6.jdbc.driver.DmdbConnection;

/** Logging in, transactions and the connection's own SQL. */
class ConnectionTest {
	/**
	 * Runs once for the class; the table then serves every test in it.
	 */
	@BeforeAll
	static void createTable() throws SQLException {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			s.execute("create table CONN_T(ID int primary key)");
		}
	}

	/**
	 * Counts rows as the given connection sees them, which includes its own uncommitted inserts.
	 */
	static int count(Connection c) throws SQLException {
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select count(*) from CONN_T")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Follows the connection's auto-commit setting: committed at once when it is on, otherwise
	 * pending until commit or rollback.
	 */
	static void insert(Connection c, int id) throws SQLException {
		try (Statement s = c.createStatement()) {
			s.execute("insert into CONN_T values(" + id + ")");
		}
	}

	@Test
	void connectsAndNamesCatalogAndUser() throws SQLException {
		try (Connection c = StandIn.connect()) {
			assertEquals(StandIn.DB, c.getCatalog());
			assertEquals(StandIn.USER, ((DmdbConnection) c).getUserName());
		}
	}

	@Test
	void propertyInfoNamesWhatTheDriverReads() throws SQLException {
		Map<String, String> info = new HashMap<>();
		// getPropertyInfo is given a URL other than the test server's, so the host, port and
		// dbName values show what the driver parsed from it.
		for (DriverPropertyInfo p : DriverManager.getDriver(StandIn.url())
				.getPropertyInfo("jdbc:dm://localhost:12345/TESTDB", new Properties()))
			info.put(p.name, p.value);
		assertEquals("localhost", info.get("host"));
		assertEquals("12345", info.get("port"));
		assertEquals("TESTDB", info.get("dbName"));
		Properties p = new Properties();
		p.setProperty("user", StandIn.USER);
		p.setProperty("password", StandIn.PASSWORD);
		// The key is found among the reported names ignoring case, then used as the driver spells
		// it; set to 2, it cuts the five-row query to two rows.
		p.setProperty(info.keySet().stream().filter("maxrows"::equalsIgnoreCase).findFirst().get(), "2");
		try (Connection c = DriverManager.getConnection(StandIn.url(), p); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select * from system_range(1, 5)")) {
			assertTrue(rs.next() && rs.next());
			assertFalse(rs.next());
		}
	}

	@Test
	void wrongPasswordOrDatabaseIsRefused() {
		SQLException e = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(StandIn.url(), StandIn.USER, "wrong"));
		// 28000 is the SQL standard state for invalid authorization; an unknown database is
		// reported by error code 6025 instead.
		assertEquals("28000", e.getSQLState());
		assertTrue(e.getMessage().contains("Wrong user name or password"), e.getMessage());
		e = assertThrows(SQLException.class, () -> DriverManager
				.getConnection(StandIn.url().replace(StandIn.DB, "OTHERDB"), StandIn.USER, StandIn.PASSWORD));
		assertEquals(6025, e.getErrorCode());
	}

	@Test
	void commitAndRollback() throws SQLException {
		// other is a second session that shows c's pending insert stays invisible until commit.
		try (Connection c = StandIn.connect(); Connection other = StandIn.connect()) {
			int before = count(other);
			c.setAutoCommit(false);
			insert(c, 1);
			assertTrue(((DmdbConnection) c).isTrxActive());
			assertEquals(before, count(other));
			c.rollback();
			assertFalse(((DmdbConnection) c).isTrxActive());
			assertEquals(before, count(c));
			insert(c, 2);
			c.commit();
			assertEquals(before + 1, count(other));
		}
		Properties p = new Properties();
		p.setProperty("user", StandIn.USER);
		p.setProperty("password", StandIn.PASSWORD);
		// With this property false, commit and rollback on a connection still in auto-commit mode
		// are refused with 6042 and 6043.
		p.setProperty("alwayseAllowCommit", "false");
		try (Connection c = DriverManager.getConnection(StandIn.url(), p)) {
			assertEquals(6042, assertThrows(SQLException.class, c::commit).getErrorCode());
			assertEquals(6043, assertThrows(SQLException.class, c::rollback).getErrorCode());
		}
	}

	@Test
	void savepoints() throws SQLException {
		try (Connection c = StandIn.connect()) {
			c.setAutoCommit(false);
			int before = count(c);
			insert(c, 10);
			Savepoint first = c.setSavepoint();
			insert(c, 11);
			Savepoint named = c.setSavepoint("CONN_SP");
			insert(c, 12);
			// Rolling back to named undoes only row 12, then to first undoes row 11, leaving
			// before + 1; the last rollback discards row 10 as well.
			c.rollback(named);
			assertEquals(before + 2, count(c));
			c.rollback(first);
			assertEquals(before + 1, count(c));
			c.rollback();
		}
	}

	@Test
	void readUncommittedSeesOtherSessionsChanges() throws SQLException {
		try (Connection c = StandIn.connect(); Connection writer = StandIn.connect()) {
			// Under READ UNCOMMITTED, c counts writer's pending row 20 before writer rolls it
			// back.
			c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			assertEquals(Connection.TRANSACTION_READ_UNCOMMITTED, c.getTransactionIsolation());
			writer.setAutoCommit(false);
			int before = count(c);
			insert(writer, 20);
			assertEquals(before + 1, count(c));
			writer.rollback();
		}
	}

	@Test
	void readOnlySessionRefusesWrites() throws SQLException {
		try (Connection c = StandIn.connect()) {
			// The write fails with SQLState 25006 (read-only SQL transaction); once read-only is
			// off, the same insert succeeds and commits row 30.
			c.setReadOnly(true);
			SQLException e = assertThrows(SQLException.class, () -> insert(c, 30));
			assertEquals("25006", e.getSQLState());
			c.setReadOnly(false);
			insert(c, 30);
		}
	}

	@Test
	void explainInfoIsThePlan() throws SQLException {
		try (Connection c = StandIn.connect()) {
			// The plan must name the table and the predicate; a query on a missing table makes the
			// call throw instead of returning text.
			String plan = ((DmdbConnection) c).getExplainInfo("select * from CONN_T where ID = 1");
			assertTrue(plan.contains("CONN_T") && plan.contains("ID = 1"), plan);
			assertThrows(SQLException.class, () -> ((DmdbConnection) c).getExplainInfo("select * from CONN_NONE"));
		}
	}
}
