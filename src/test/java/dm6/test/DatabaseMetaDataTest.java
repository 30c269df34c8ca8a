/*
 * Checks DatabaseMetaData against three tables made once in createTables: a parent, a child with a
 * composite primary key, a cascading foreign key and an extra index, and DBMDXOTHER, whose name
 * matches DBMD_% only because '_' is a LIKE wildcard. Every test shares the static connection c
 * and its metadata md, closed after the last test. parametersOfAFunction adds the alias DBMD_HALF
 * for the procedure and function column queries.
 */
package dm6.test;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DatabaseMetaData: fixed answers and the catalog queries, on tables made here. */
public class DatabaseMetaDataTest {
	static Connection c;
	static DatabaseMetaData md;

	@BeforeAll
	static void createTables() throws Exception {
		c = StandIn.connect();
		md = c.getMetaData();
		try (Statement s = c.createStatement()) {
			// NAME is declared not null, which is why its NULLABLE must read columnNoNulls.
			s.execute("create table DBMD_PARENT(ID int primary key, NAME varchar(20) not null)");
			s.execute("create table DBMD_CHILD(ID int, K int, PID int, primary key(ID, K),"
					+ " foreign key(PID) references DBMD_PARENT(ID) on delete cascade)");
			s.execute("create index DBMD_CHILD_PID on DBMD_CHILD(PID)");
			// 'X' stands where the other names have '_', so DBMD_% matches it but the escaped
			// DBMD\_% does not.
			s.execute("create table DBMDXOTHER(ID int)");
		}
	}

	@AfterAll
	static void close() throws SQLException {
		c.close();
	}

	/** The values of one column; the result set is read after its statement was closed. */
	static List<String> col(ResultSet rs, String name) throws SQLException {
		// Keeps row order; callers that cannot rely on it compare through a TreeSet instead.
		List<String> values = new ArrayList<>();
		while (rs.next())
			values.add(rs.getString(name));
		rs.close();
		return values;
	}

	@Test
	void tableNamePatternsUseLikeWithBackslashEscape() throws Exception {
		// The unescaped '_' matches any one character, so all three tables come back.
		assertEquals(Set.of("DBMD_CHILD", "DBMD_PARENT", "DBMDXOTHER"),
				new TreeSet<>(col(md.getTables(null, null, "DBMD_%", null), "TABLE_NAME")));
		// The Java string "DBMD\\_%" is the pattern DBMD\_%, whose escaped '_' is literal, so
		// DBMDXOTHER drops out.
		assertEquals(Set.of("DBMD_CHILD", "DBMD_PARENT"),
				new TreeSet<>(col(md.getTables(null, null, "DBMD\\_%", new String[] { "TABLE" }), "TABLE_NAME")));
		// A trailing '_' matches exactly one character, so only DBMD_PARENT matches.
		assertEquals(List.of("DBMD_PARENT"), col(md.getTables(null, null, "DBMD_PAREN_", null), "TABLE_NAME"));
		// No views exist, so limiting the types to VIEW gives an empty list.
		assertEquals(List.of(), col(md.getTables(null, null, "DBMD%", new String[] { "VIEW" }), "TABLE_NAME"));
	}

	@Test
	void columnsKeysAndIndexes() throws Exception {
		ResultSet rs = md.getColumns(null, null, "DBMD_PARENT", "%");
		assertTrue(rs.next());
		assertEquals("ID", rs.getString("COLUMN_NAME"));
		assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
		// For INTEGER, COLUMN_SIZE is the precision in digits, 10 in radix 10; for VARCHAR(20) it
		// is the declared 20.
		assertEquals(10, rs.getInt("COLUMN_SIZE"));
		assertEquals(10, rs.getInt("NUM_PREC_RADIX"));
		assertTrue(rs.next());
		assertEquals("NAME", rs.getString("COLUMN_NAME"));
		assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
		assertEquals(20, rs.getInt("COLUMN_SIZE"));
		assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
		assertEquals(2, rs.getInt("ORDINAL_POSITION"));
		assertFalse(rs.next());

		// Key columns come in key order, ID then K.
		assertEquals(List.of("ID", "K"), col(md.getPrimaryKeys(null, null, "DBMD_CHILD"), "COLUMN_NAME"));

		rs = md.getImportedKeys(null, null, "DBMD_CHILD");
		assertTrue(rs.next());
		assertEquals("DBMD_PARENT", rs.getString("PKTABLE_NAME"));
		assertEquals("ID", rs.getString("PKCOLUMN_NAME"));
		assertEquals("PID", rs.getString("FKCOLUMN_NAME"));
		// DELETE_RULE mirrors the on delete cascade clause of the child table.
		assertEquals(DatabaseMetaData.importedKeyCascade, rs.getShort("DELETE_RULE"));
		assertFalse(rs.next());
		assertEquals(List.of("DBMD_CHILD"), col(md.getExportedKeys(null, null, "DBMD_PARENT"), "FKTABLE_NAME"));

		// With unique false every index is listed, including DBMD_CHILD_PID; with unique true the
		// non-unique DBMD_CHILD_PID is left out.
		assertTrue(col(md.getIndexInfo(null, null, "DBMD_CHILD", false, true), "INDEX_NAME").contains("DBMD_CHILD_PID"));
		assertFalse(col(md.getIndexInfo(null, null, "DBMD_CHILD", true, true), "INDEX_NAME").contains("DBMD_CHILD_PID"));
	}

	/**
	 * Java body of DBMD_HALF; its single BigDecimal parameter becomes the alias's only procedure
	 * column.
	 */
	public static BigDecimal half(BigDecimal x) {
		return x.divide(BigDecimal.valueOf(2));
	}

	@Test
	void parametersOfAFunction() throws Exception {
		try (Statement s = c.createStatement()) {
			s.execute("create alias DBMD_HALF for 'dm6.test.DatabaseMetaDataTest.half'");
		}
		ResultSet rs = md.getProcedureColumns(null, null, "DBMD_HALF", "%");
		assertTrue(rs.next());
		// That one column is typed NUMERIC, and its SCALE reads Short.MAX_VALUE.
		assertEquals(Types.NUMERIC, rs.getInt("DATA_TYPE"));
		assertEquals(Short.MAX_VALUE, rs.getShort("SCALE"));
		assertFalse(rs.next());
		assertEquals(List.of("DBMD_HALF"), col(md.getFunctionColumns(null, null, "DBMD%", "%"), "FUNCTION_NAME"));
	}

	@Test
	void schemasCatalogsAndTypes() throws Exception {
		ResultSet rs = md.getTables(null, null, "DBMD_PARENT", null);
		assertTrue(rs.next());
		// The catalog and schema of a known table anchor the checks below: getCatalogs must return
		// exactly that catalog, and getSchemas with both names only that schema.
		String catalog = rs.getString("TABLE_CAT"), schema = rs.getString("TABLE_SCHEM");
		assertEquals(c.getCatalog(), catalog);
		assertEquals(List.of(catalog), col(md.getCatalogs(), "TABLE_CAT"));
		assertTrue(col(md.getSchemas(), "TABLE_SCHEM").contains(schema));
		assertEquals(List.of(schema), col(md.getSchemas(catalog, schema), "TABLE_SCHEM"));

		rs = md.getTypeInfo();
		// Scans every getTypeInfo row for one named INTEGER with DATA_TYPE Types.INTEGER, so row
		// order does not matter.
		boolean integer = false;
		while (rs.next())
			integer |= rs.getString("TYPE_NAME").equals("INTEGER") && rs.getInt("DATA_TYPE") == Types.INTEGER;
		assertTrue(integer);

		rs = md.getUDTs(null, null, "%", null);
		// JDBC defines column 7 of getUDTs as BASE_TYPE; no user types exist, so there are no
		// rows.
		assertEquals("BASE_TYPE", rs.getMetaData().getColumnName(7));
		assertFalse(rs.next());
	}
}
