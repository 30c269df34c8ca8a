/*
 * Tests result set behavior over a table too large for one fetch batch: scrolling in both
 * directions and by absolute and relative positions, including a step back across the start of the
 * current batch, and a forward-only set that refuses to scroll and reports codes once closed.
 * Typed getters and wasNull are checked on one full row and one all-null row. Column lookup by
 * name is case sensitive unless the connection sets ignoreCase. Parameter and result metadata are
 * read for a query with one marker. An updatable result set updates, deletes and inserts rows,
 * while a query the server cannot update falls back to read-only with a warning.
 */
package dm6.test;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Result sets: navigation across fetch batches, getters, metadata and updatable result sets. */
class ResultSetTest {
	/**
	 * Every navigation test reads these 400 rows in ID order, so row n holds ID n.
	 */
	static final String NAV = "select ID, PAD from RST_NAV order by ID";

	/**
	 * Runs once for the class on the shared server, so the tables exist before any test.
	 */
	@BeforeAll
	static void createTables() throws Exception {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			// 400 rows of about 200 bytes: more than one 32 KB batch
			s.execute("create table RST_NAV(ID int, PAD varchar(200))");
			try (PreparedStatement ps = c.prepareStatement("insert into RST_NAV values(?, ?)")) {
				for (int i = 1; i <= 400; i++) {
					ps.setInt(1, i);
					ps.setString(2, "x".repeat(190));
					ps.executeUpdate();
				}
			}
			s.execute("create table RST_TYPES(I int, B bigint, D decimal(10,2), F double, S varchar(20),"
					+ " DT date, TS timestamp, BIN varbinary(10))");
			s.execute("insert into RST_TYPES values(7, 9000000000, 12.5, 1.5, 'abc', DATE '2024-02-29',"
					+ " TIMESTAMP '2024-02-29 13:45:10.123456', X'010203')");
			s.execute("insert into RST_TYPES values(null, null, null, null, null, null, null, null)");
		}
	}

	@Test
	void scrollableResultSetMovesAcrossFetchBatches() throws Exception {
		try (Connection c = StandIn.connect();
				Statement s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				ResultSet rs = s.executeQuery(NAV)) {
			assertTrue(rs.isBeforeFirst());
			int n = 0;
			// The count proves each row of every batch arrives once and in order.
			while (rs.next())
				assertEquals(++n, rs.getInt(1));
			assertEquals(400, n);
			assertTrue(rs.isAfterLast());
			assertTrue(rs.previous());
			assertEquals(400, rs.getInt("ID"));
			assertTrue(rs.isLast());
			assertTrue(rs.absolute(10));
			assertEquals(10, rs.getInt(1));
			assertEquals(10, rs.getRow());
			// From row 10, moving 290 rows forward lands on row 300.
			assertTrue(rs.relative(290));
			assertEquals(300, rs.getInt(1));
			// the batch now starts at row 300, so this goes back to the server
			assertTrue(rs.previous());
			assertEquals(299, rs.getInt(1));
			// A negative position counts from the end: -1 is row 400, -2 is row 399.
			assertTrue(rs.absolute(-2));
			assertEquals(399, rs.getInt(1));
			assertTrue(rs.first());
			assertTrue(rs.isFirst());
			assertEquals(1, rs.getInt(1));
			assertTrue(rs.last());
			assertEquals(400, rs.getInt(1));
			// Moving past the end returns false, leaves the cursor after the last row, and getRow
			// gives 0 there.
			assertFalse(rs.absolute(401));
			assertTrue(rs.isAfterLast());
			assertEquals(0, rs.getRow());
			rs.beforeFirst();
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			rs.afterLast();
			assertFalse(rs.next());
		}
	}

	@Test
	void forwardOnlyResultSetRefusesToScroll() throws Exception {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(NAV)) {
			assertTrue(rs.next());
			// The forward-only set refuses a step back with this code, and an absolute move as
			// well.
			assertEquals(6023, assertThrows(SQLException.class, rs::previous).getErrorCode());
			assertThrows(SQLException.class, () -> rs.absolute(1));
			// Starts at 1 because the first row was already read above, so the loop counts the
			// other 399.
			int n = 1;
			while (rs.next())
				n++;
			assertEquals(400, n);
			// no current row after the last
			assertThrows(SQLException.class, () -> rs.getInt(1));
			rs.close();
			// Calling next on a closed result set fails with this code.
			assertEquals(6034, assertThrows(SQLException.class, rs::next).getErrorCode());
		}
	}

	@Test
	void gettersOfEachTypeFamilyAndWasNull() throws Exception {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select * from RST_TYPES order by I nulls last")) {
			assertTrue(rs.next());
			assertEquals(7, rs.getInt("I"));
			assertFalse(rs.wasNull());
			assertEquals(9000000000L, rs.getLong("B"));
			// DECIMAL(10,2) comes back with scale 2, and BigDecimal.equals compares scale, so 12.5
			// would not match.
			assertEquals(new BigDecimal("12.50"), rs.getBigDecimal("D"));
			assertEquals(1.5, rs.getDouble("F"));
			assertEquals("abc", rs.getString("S"));
			assertEquals(Date.valueOf("2024-02-29"), rs.getDate("DT"));
			assertEquals(Timestamp.valueOf("2024-02-29 13:45:10.123456"), rs.getTimestamp("TS"));
			assertArrayEquals(new byte[] { 1, 2, 3 }, rs.getBytes("BIN"));
			// The expected 7 boxes to Integer, so an INT column must come back as an Integer, not
			// a Long.
			assertEquals(7, rs.getObject(1));
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
			assertTrue(rs.wasNull());
			assertEquals(0L, rs.getLong(2));
			assertTrue(rs.wasNull());
			// Columns 3 to 8 are read with getObject, and each gives null with wasNull set.
			for (int i = 3; i <= 8; i++) {
				assertNull(rs.getObject(i));
				assertTrue(rs.wasNull());
			}
			assertNull(rs.getString(5));
			assertFalse(rs.next());
		}
	}

	@Test
	void findColumnFollowsTheIgnoreCaseSetting() throws Exception {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(NAV)) {
			assertEquals(2, rs.findColumn("PAD"));
			// By default the name must match the stored case; "pad" fails with this code.
			assertEquals(6017, assertThrows(SQLException.class, () -> rs.findColumn("pad")).getErrorCode());
			assertThrows(SQLException.class, () -> rs.findColumn("NOPE"));
		}
		Properties p = new Properties();
		p.put("user", StandIn.USER);
		p.put("password", StandIn.PASSWORD);
		// With ignoreCase set on the connection, the lowercase name finds the same column.
		p.put("ignoreCase", "true");
		try (Connection c = DriverManager.getConnection(StandIn.url(), p); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(NAV)) {
			assertEquals(2, rs.findColumn("pad"));
		}
	}

	@Test
	void resultSetAndParameterMetaData() throws Exception {
		try (Connection c = StandIn.connect();
				PreparedStatement ps = c.prepareStatement("select I, S from RST_TYPES where I = ?")) {
			ParameterMetaData pmd = ps.getParameterMetaData();
			assertEquals(1, pmd.getParameterCount());
			assertEquals(Types.INTEGER, pmd.getParameterType(1));
			ps.setInt(1, 7);
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				assertEquals(2, md.getColumnCount());
				assertEquals("S", md.getColumnName(2));
				assertEquals(Types.VARCHAR, md.getColumnType(2));
				assertEquals(Types.INTEGER, md.getColumnType(1));
				// The table name comes from the column's source table in the query.
				assertEquals("RST_TYPES", md.getTableName(1));
				assertTrue(rs.next());
				assertEquals("abc", rs.getString(2));
				assertFalse(rs.next());
			}
		}
	}

	@Test
	void updatableResultSetUpdatesInsertsAndDeletes() throws Exception {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			s.execute("create table RST_UPD(ID int primary key, NAME varchar(20))");
			s.execute("insert into RST_UPD values(1, 'a'), (2, 'b'), (3, 'c')");
			try (ResultSet ro = s.executeQuery("select ID, NAME from RST_UPD")) {
				assertTrue(ro.next());
				// A result set from a plain statement is read-only, and updating it fails with
				// this code.
				assertEquals(6029, assertThrows(SQLException.class, () -> ro.updateString(2, "z")).getErrorCode());
			}
			try (Statement u = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
				// a query the server cannot update is read-only, with a warning
				ResultSet one = u.executeQuery("select 1");
				assertEquals(ResultSet.CONCUR_READ_ONLY, one.getConcurrency());
				assertEquals(6019, one.getWarnings().getErrorCode());
				ResultSet rs = u.executeQuery("select ID, NAME from RST_UPD order by ID");
				assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
				// insertRow fails with this code until the cursor is moved to the insert row.
				assertEquals(6026, assertThrows(SQLException.class, rs::insertRow).getErrorCode());
				assertTrue(rs.next());
				// The update and delete act on rows 1 and 2, which the order by puts first and
				// second.
				rs.updateString("NAME", "a2");
				rs.updateRow();
				assertTrue(rs.next());
				rs.deleteRow();
				rs.moveToInsertRow();
				rs.updateInt(1, 4);
				rs.updateString(2, "d");
				rs.insertRow();
				// Goes back from the insert row to the row that was current before it.
				rs.moveToCurrentRow();
			}
			StringBuilder rows = new StringBuilder();
			try (ResultSet rs = s.executeQuery("select ID, NAME from RST_UPD order by ID")) {
				while (rs.next())
					rows.append(rs.getInt(1)).append(rs.getString(2)).append(' ');
			}
			// Row 1 renamed, row 2 deleted, row 3 untouched and row 4 added.
			assertEquals("1a2 3c 4d ", rows.toString());
		}
	}
}
