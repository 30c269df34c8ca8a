/*
 * Checks how the driver maps server error codes to SQLStates, what DBError puts into the
 * SQLExceptions it throws, and which JDBC types and precisions DmdbType reports. The first two
 * tests call DBError statics directly. typeMappings first reads result-set metadata over a
 * connection from StandIn, then calls DmdbType statics with raw server type codes.
 */
package dm6.test;

import static org.junit.jupiter.api.Assertions.*;

import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.driver.DmdbType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class TypeAndStateMappingTest {

	@Test
	void sqlStateByErrorCode() {
		// exact codes, both ends of each inclusive range, and the fallback just outside them
		int[] codes = { -600, 6030, 100, 0, 101, 203, -1997, -1900, -3100, 204, -1899 };
		// Index-parallel to codes: 101 and 203 give 01000 and -1997 and -1900 give 42000 as range
		// ends, while 204 and -1899, each one past an end, fall back to 22000.
		String[] states = { "42000", "HYC00", "02000", "00000", "01000", "01000", "42000", "42000",
				"23000", "22000", "22000" };
		for (int i = 0; i < codes.length; i++) {
			assertEquals(states[i], DBError.getSQLStateByErrorCode(codes[i]), "code " + codes[i]);
			assertEquals(states[i], DBError.ErrorToSQLState(codes[i]), "code " + codes[i]);
		}
	}

	@Test
	void thrownErrors() throws SQLException {
		// The exception carries SQLState HYC00 and vendor code 6030, the same pair that the 6030
		// entry of the table maps to.
		SQLException e = assertThrows(SQLException.class, DBError::throwUnsupportedSQLException);
		assertEquals("HYC00", e.getSQLState());
		assertEquals(6030, e.getErrorCode());
		assertFalse(e.getMessage().isEmpty());

		// A supplied message replaces the table text, while the SQLState still comes from the
		// code: -2503 gives 22012.
		e = assertThrows(SQLException.class, () -> DBError.throwSQLException("boom", -2503));
		assertEquals("22012", e.getSQLState());
		assertEquals("boom", e.getMessage());
		// codes 0 and 13 are not errors
		DBError.throwSQLException("ignored", 0);
		DBError.throwSQLException("ignored", 13);
	}

	@Test
	void typeMappings() throws Exception {
		// the server's type names choose between JDBC types (DmdbType.CTypeToJdbcType)
		try (Connection c = StandIn.connect(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select cast(1 as numeric(5,1)), cast(1 as decimal(5,1)),"
						+ " cast(1 as double precision), true, cast('a' as clob), cast(X'01' as blob)")) {
			ResultSetMetaData md = rs.getMetaData();
			int[] types = { Types.NUMERIC, Types.DECIMAL, Types.DOUBLE, Types.BOOLEAN, Types.CLOB, Types.BLOB };
			for (int i = 0; i < types.length; i++)
				assertEquals(types[i], md.getColumnType(i + 1), md.getColumnTypeName(i + 1));
		}

		// Pairs of server type code and expected JDBC type, looked up with no type name; code 99
		// has no mapping and gives 0.
		int[][] plain = { { 1, Types.CHAR }, { 2, Types.VARCHAR }, { 4, Types.CHAR }, { 10, Types.REAL },
				{ 13, Types.BOOLEAN }, { 16, Types.TIMESTAMP }, { 21, Types.JAVA_OBJECT }, { 30, Types.NULL },
				{ 53, Types.VARCHAR }, { 99, 0 } };
		for (int[] p : plain)
			assertEquals(p[1], DmdbType.CTypeToJdbcType(p[0], null), "ctype " + p[0]);

		// JDBC type, server precision, reported precision
		int[][] prec = { { Types.VARCHAR, 0, 8188 }, { Types.VARCHAR, 50, 50 }, { Types.INTEGER, 4, 10 },
				{ Types.BIGINT, 8, 19 }, { Types.TIMESTAMP, 8, 26 }, { Types.CHAR, 0, 0 }, { Types.BLOB, 100, 100 } };
		// Rows are JDBC type, server precision and expected result: VARCHAR 0 reports 8188, and
		// INTEGER, BIGINT and TIMESTAMP turn server sizes 4, 8 and 8 into 10, 19 and 26.
		for (int[] p : prec)
			assertEquals(p[2], DmdbType.CPrecToJdbcPrec(p[0], p[1]), "type " + p[0]);

		assertEquals(3, DmdbType.getIntervalLoadPrec(0x0636));
		assertEquals(6, DmdbType.getIntervalScale(0x0636));
		assertEquals(2, DmdbType.getIntervalScale(0x0036));
		assertEquals("INTERVAL SECOND(2,6)", DmdbType.interval_dtype_to_name(0x0C26));
	}
}
