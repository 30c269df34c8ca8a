/*
 * Tests callable statements against H2 Java functions registered as aliases. proc and types return
 * a SimpleResultSet whose columns name the INOUT and OUT parameters, and plus returns a plain int
 * for the {? = call} form. Each test first runs create so the aliases exist, then prepares a call,
 * sets inputs, registers OUT parameters, executes and reads the values back by index or name. When
 * the function is only asked for its column list, proc and types return the columns with no row,
 * and proc skips its PRINT call.
 */
package dm6.test;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;
import org.junit.jupiter.api.Test;

import dm6.jdbc.driver.DmdbCallableStatement;

/**
 * Callable statements. The procedures are the H2 functions below; the stand-in's convention
 * (stubs/standin/Call.java): the call's parameters beyond the function's own are OUT, filled from
 * the first row of the result set it returns, and an own parameter is INOUT when a column has its
 * name (P1, P2, ...).
 */
public class CallableStatementTest {
	/**
	 * 36,000 characters (9000 repeats of four) with a non-ASCII first letter, so the CLOB OUT
	 * value is both long and not plain ASCII.
	 */
	static final String TEXT = "\u00e4bc ".repeat(9000);

	/**
	 * Builds an empty SimpleResultSet from alternating name and java.sql.Types arguments; DECIMAL
	 * columns get precision 10 and scale 2, all others 0 and 0. The argument count must be even
	 * and each type slot must hold an Integer, or the casts fail.
	 */
	static SimpleResultSet columns(Object... nameTypes) {
		SimpleResultSet rs = new SimpleResultSet();
		for (int i = 0; i < nameTypes.length; i += 2)
			rs.addColumn((String) nameTypes[i], (Integer) nameTypes[i + 1], nameTypes[i + 1].equals(Types.DECIMAL) ? 10 : 0,
					nameTypes[i + 1].equals(Types.DECIMAL) ? 2 : 0);
		return rs;
	}

	/**
	 * True only when H2 calls the function to learn its result columns, which it signals by the
	 * URL of the connection it passes in.
	 */
	static boolean columnList(Connection c) throws SQLException {
		return c.getMetaData().getURL().equals("jdbc:columnlist:connection");
	}

	/** call CST_PROC(P1 IN, P2 INOUT, DOUBLED OUT, NOTHING OUT), printing "got P1". */
	public static ResultSet proc(Connection c, int p1, String p2) throws SQLException {
		SimpleResultSet rs = columns("P2", Types.VARCHAR, "DOUBLED", Types.INTEGER, "NOTHING", Types.INTEGER);
		if (columnList(c))
			return rs;
		// The message printed here is the one getPrintMsg returns on the callable statement after
		// execute.
		try (PreparedStatement ps = c.prepareStatement("call PRINT(?)")) {
			ps.setString(1, "got " + p1);
			ps.execute();
		}
		// With p1 = 21 and p2 = "hi" the row is ("hi!", 42, null); the null NOTHING column is what
		// makes wasNull true in the first test.
		rs.addRow(p2 + "!", p1 * 2, null);
		return rs;
	}

	/** One OUT value of each type family. */
	public static ResultSet types(Connection c) throws SQLException {
		SimpleResultSet rs = columns("I", Types.INTEGER, "L", Types.BIGINT, "D", Types.DECIMAL, "F", Types.DOUBLE, "S",
				Types.VARCHAR, "BIN", Types.VARBINARY, "DT", Types.DATE, "TM", Types.TIME, "TS", Types.TIMESTAMP, "B",
				Types.BOOLEAN, "C", Types.CLOB, "BL", Types.BLOB);
		// One value per column in the same order; these are the exact values
		// outValueOfEachTypeFamily asserts.
		if (!columnList(c))
			rs.addRow(-7, 1L << 40, new BigDecimal("12.25"), 2.5, "s\u00e9", new byte[] { 1, 2 }, Date.valueOf("2024-01-31"),
					Time.valueOf("12:30:45"), Timestamp.valueOf("2024-01-31 12:30:45.5"), true, TEXT,
					new byte[] { 3, 4, 5 });
		return rs;
	}

	/**
	 * Body of CST_PLUS: 41 in through parameter 2 gives 42 out through parameter 1.
	 */
	public static int plus(int x) {
		return x + 1;
	}

	/**
	 * "if not exists" lets every test call this on the shared database without failing after the
	 * first time.
	 */
	static void create(Statement s) throws SQLException {
		s.execute("create alias if not exists CST_PROC for 'dm6.test.CallableStatementTest.proc'");
		s.execute("create alias if not exists CST_TYPES for 'dm6.test.CallableStatementTest.types'");
		s.execute("create alias if not exists CST_PLUS for 'dm6.test.CallableStatementTest.plus'");
	}

	@Test
	void inOutAndInoutParametersByIndexAndName() throws Exception {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			create(s);
			// Parameters are set and registered by a mix of names and indexes: P1 and P2 are
			// positions 1 and 2, DOUBLED is 3 and index 4 is NOTHING.
			try (CallableStatement cs = c.prepareCall("{call CST_PROC(?, ?, ?, ?)}")) {
				cs.setInt("P1", 21);
				cs.setString(2, "hi");
				cs.registerOutParameter("P2", Types.VARCHAR);
				cs.registerOutParameter("DOUBLED", Types.INTEGER);
				cs.registerOutParameter(4, Types.INTEGER);
				// execute gives false because the call returns no result set to the caller, only
				// OUT values.
				assertFalse(cs.execute());
				assertEquals("hi!", cs.getString("P2"));
				// NOTHING was null, so getInt gives 0 and only wasNull tells it apart; the
				// following getInt(3) resets wasNull to false.
				assertEquals(0, cs.getInt(4));
				assertTrue(cs.wasNull());
				assertEquals(42, cs.getInt(3));
				assertFalse(cs.wasNull());
				assertEquals(42, cs.getObject("DOUBLED"));
				assertEquals("got 21", ((DmdbCallableStatement) cs).getPrintMsg());
			}
			// In the return-value form parameter 1 is the function result, so the function's own
			// argument moves to index 2.
			try (CallableStatement cs = c.prepareCall("{? = call CST_PLUS(?)}")) {
				cs.registerOutParameter(1, Types.INTEGER);
				cs.setInt(2, 41);
				cs.execute();
				assertEquals(42, cs.getInt(1));
			}
		}
	}

	@Test
	void outValueOfEachTypeFamily() throws Exception {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			create(s);
			// Twelve placeholders, one per column of types; none is the function's own, since
			// types takes only the connection.
			try (CallableStatement cs = c.prepareCall("{call CST_TYPES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}")) {
				int[] types = { Types.INTEGER, Types.BIGINT, Types.DECIMAL, Types.DOUBLE, Types.VARCHAR, Types.VARBINARY,
						Types.DATE, Types.TIME, Types.TIMESTAMP, Types.BOOLEAN, Types.CLOB, Types.BLOB };
				for (int i = 0; i < types.length; i++)
					cs.registerOutParameter(i + 1, types[i]);
				cs.execute();
				assertEquals(-7, cs.getObject(1));
				assertEquals(1L << 40, cs.getObject(2));
				assertEquals(new BigDecimal("12.25"), cs.getObject(3));
				assertEquals(2.5, cs.getObject(4));
				assertEquals("s\u00e9", cs.getObject(5));
				assertArrayEquals(new byte[] { 1, 2 }, (byte[]) cs.getObject(6));
				assertEquals(Date.valueOf("2024-01-31"), cs.getObject(7));
				assertEquals(Time.valueOf("12:30:45"), cs.getObject(8));
				assertEquals(Timestamp.valueOf("2024-01-31 12:30:45.5"), cs.getObject(9));
				assertEquals(true, cs.getObject(10));
				// The CLOB is read both as a String and through getClob, whose getSubString
				// positions start at 1.
				assertEquals(TEXT, cs.getString(11));
				assertEquals(TEXT, cs.getClob(11).getSubString(1, TEXT.length()));
				assertArrayEquals(new byte[] { 3, 4, 5 }, cs.getBlob(12).getBytes(1, 3));
			}
		}
	}

	@Test
	void unregisteredOutParameterAndUnknownNameFail() throws Exception {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			create(s);
			CallableStatement cs = c.prepareCall("{call CST_PROC(?, ?, ?, ?)}");
			cs.setInt(1, 1);
			cs.setString(2, "x");
			cs.execute();
			// With nothing registered, getInt(3) still reads 2 (1 * 2), while getObject on that
			// index fails with 6048 and a name no parameter carries fails with 6050.
			assertEquals(2, cs.getInt(3));
			assertEquals(6048, assertThrows(SQLException.class, () -> cs.getObject(3)).getErrorCode());
			assertEquals(6050, assertThrows(SQLException.class, () -> cs.getInt("NONE")).getErrorCode());
		}
	}
}
