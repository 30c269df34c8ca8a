package dm6.test;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The connection's statement pool (StmtPoolSize) and the result-set cache (maxCachedResultSet, conf.txt). */
class StatementPoolAndResultCacheTest {
	static Connection connect(String key, String value) throws Exception {
		Properties p = new Properties();
		p.put("user", StandIn.USER);
		p.put("password", StandIn.PASSWORD);
		p.put(key, value);
		return DriverManager.getConnection(StandIn.url(), p);
	}

	static String first(Statement s, String sql) throws Exception {
		try (ResultSet rs = s.executeQuery(sql)) {
			assertTrue(rs.next());
			return rs.getString(1);
		}
	}

	@Test
	void closedStatementsAreReusedFromThePool() throws Exception {
		try (Connection c = connect("StmtPoolSize", "2")) {
			Statement s1 = c.createStatement();
			assertEquals("1", first(s1, "select 1"));
			s1.close();
			Statement s2 = c.createStatement();
			assertSame(s1, s2);
			assertEquals("2", first(s2, "select 2"));
			s2.close();
			PreparedStatement p1 = c.prepareStatement("select cast(? as int) + 1");
			p1.close();
			PreparedStatement p2 = c.prepareStatement("select cast(? as int) + 1");
			assertSame(p1, p2);
			p2.setInt(1, 41);
			try (ResultSet rs = p2.executeQuery()) {
				assertTrue(rs.next());
				assertEquals(42, rs.getInt(1));
			}
			p2.close();
		}
	}

	@Test
	void connectionCloseClosesItsStatements() throws Exception {
		Connection c = connect("StmtPoolSize", "1");
		Statement pooled = c.createStatement();
		pooled.close();
		// the pooled statement is handed out again and must be known to the connection again
		Statement reused = c.createStatement();
		PreparedStatement ps = c.prepareStatement("select 1");
		c.close();
		assertTrue(reused.isClosed());
		assertTrue(ps.isClosed());
	}

	@Test
	void listedQueryIsAnsweredFromTheResultSetCache() throws Exception {
		String sql = "select NAME from RSC_CACHE order by ID";
		try (Connection a = connect("maxCachedResultSet", "30"); Connection b = connect("maxCachedResultSet", "30");
				Statement sa = a.createStatement(); Statement sb = b.createStatement()) {
			sa.execute("create table RSC_CACHE(ID int, NAME varchar(10))");
			sa.execute("insert into RSC_CACHE values(1, 'a')");
			assertEquals("a", first(sa, sql));
			sb.executeUpdate("update RSC_CACHE set NAME = 'b'");
			// the listed query keeps the cached rows, an unlisted one sees the change
			assertEquals("a", first(sa, sql));
			assertEquals("b", first(sa, "select NAME from RSC_CACHE"));
			// a listed query's parameters that split the same bytes differently are told apart
			try (PreparedStatement ps = a.prepareStatement("select cast(? as varchar(5)) || '-' || cast(? as varchar(5))")) {
				for (String[] v : new String[][] { { "ab", "c" }, { "a", "bc" } }) {
					ps.setString(1, v[0]);
					ps.setString(2, v[1]);
					try (ResultSet rs = ps.executeQuery()) {
						assertTrue(rs.next());
						assertEquals(v[0] + "-" + v[1], rs.getString(1));
					}
				}
			}
		}
	}
}
