/*
 * Answers DatabaseMetaData for one DmdbConnection in two ways. Capability and limit questions
 * return constants, values from DmdbType and Const, or the connection's settings: case
 * sensitivity, DDL autocommit, holdability and statement pool size. Catalog calls pass constant
 * SQL fragments over INFORMATION_SCHEMA views to query, which wraps the fragment and adds one
 * parameterised filter per non-null argument and an ORDER BY. It then prepares the SQL on the
 * connection and returns the fetched rows after closing the statement. Several fragments join the
 * TYPES value table to turn type names into java.sql.Types codes. Calls with nothing to list go
 * through empty, which asks query for a zero-row select of typed NULL columns.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * DatabaseMetaData of a connection. The fixed answers come from DmdbType, Const and the
 * connection's login settings; the catalog calls query the standard INFORMATION_SCHEMA views and
 * return fully fetched result sets with the JDBC column names.
 */
public class DmdbDatabaseMetaData implements DatabaseMetaData {

	/**
	 * The connection these answers describe; query prepares every catalog statement on it, and
	 * getConnection returns this same object.
	 */
	private DmdbConnection connection;

	/** A typed NULL column, so empty columns keep a type on the wire. */
	private static final String NUL = "CAST(NULL AS VARCHAR) ";

	/**
	 * Caps a SQL expression at 2147483647 and casts it to INT, so a length beyond the int range
	 * still reads as a Java int. An expression giving 3000000000 yields 2147483647 and one giving
	 * 20 yields 20. NULL stays NULL, because the comparison is unknown and the CASE falls to ELSE.
	 */
	private static String clip(String e) {
		return "CAST(CASE WHEN " + e + " > 2147483647 THEN 2147483647 ELSE " + e + " END AS INT) ";
	}

	/** The types getTypeInfo lists; getColumns and getProcedureColumns map type names through it. */
	private static final String TYPES = "(VALUES ('CHARACTER', 1, " + DmdbType.MAX_STRING_LEN + ", '''', 'LENGTH', NULL), "
			+ "('CHARACTER VARYING', 12, " + DmdbType.MAX_STRING_LEN + ", '''', 'LENGTH', NULL), "
			+ "('CHARACTER LARGE OBJECT', 2005, 2147483647, '''', NULL, NULL), "
			+ "('BINARY', -2, " + DmdbType.MAX_STRING_LEN + ", 'X''', 'LENGTH', NULL), "
			+ "('BINARY VARYING', -3, " + DmdbType.MAX_STRING_LEN + ", 'X''', 'LENGTH', NULL), "
			+ "('BINARY LARGE OBJECT', 2004, 2147483647, 'X''', NULL, NULL), ('BOOLEAN', 16, 1, NULL, NULL, NULL), "
			+ "('TINYINT', -6, 3, NULL, NULL, 10), ('SMALLINT', 5, 5, NULL, NULL, 10), ('INTEGER', 4, 10, NULL, NULL, 10), "
			+ "('BIGINT', -5, 19, NULL, NULL, 10), ('NUMERIC', 2, 38, NULL, 'PRECISION,SCALE', 10), "
			+ "('REAL', 7, 24, NULL, NULL, 2), ('DOUBLE PRECISION', 8, 53, NULL, NULL, 2), "
			+ "('DATE', 91, 10, 'DATE ''', NULL, NULL), ('TIME', 92, 18, 'TIME ''', NULL, NULL), "
			+ "('TIMESTAMP', 93, 29, 'TIMESTAMP ''', NULL, NULL)) "
			+ "T(TYPE_NAME, DATA_TYPE, PRECISION, LITERAL_PREFIX, CREATE_PARAMS, NUM_PREC_RADIX)";

	/**
	 * getTypeInfo rows, one per TYPES entry. LITERAL_SUFFIX is a single quote exactly when a
	 * prefix exists. CASE_SENSITIVE is true only for 1 (CHAR), 12 (VARCHAR) and 2005 (CLOB).
	 * NULLABLE 1 and SEARCHABLE 3 are the typeNullable and typeSearchable codes. MAXIMUM_SCALE
	 * copies PRECISION for NUMERIC (2), giving 38, and is 0 for every other type.
	 */
	private static final String TYPE_INFO = "SELECT TYPE_NAME, DATA_TYPE, PRECISION, LITERAL_PREFIX, "
			+ "CASE WHEN LITERAL_PREFIX IS NULL THEN NULL ELSE '''' END LITERAL_SUFFIX, CREATE_PARAMS, "
			+ "CAST(1 AS SMALLINT) NULLABLE, DATA_TYPE IN (1, 12, 2005) CASE_SENSITIVE, CAST(3 AS SMALLINT) SEARCHABLE, "
			+ "FALSE UNSIGNED_ATTRIBUTE, FALSE FIXED_PREC_SCALE, FALSE AUTO_INCREMENT, TYPE_NAME LOCAL_TYPE_NAME, "
			+ "CAST(0 AS SMALLINT) MINIMUM_SCALE, CAST(CASE DATA_TYPE WHEN 2 THEN PRECISION ELSE 0 END AS SMALLINT) MAXIMUM_SCALE, "
			+ "CAST(NULL AS INT) SQL_DATA_TYPE, CAST(NULL AS INT) SQL_DATETIME_SUB, NUM_PREC_RADIX FROM " + TYPES;

	/**
	 * TABLE_TYPE is turned into JDBC names. Anything in the INFORMATION_SCHEMA schema becomes
	 * 'SYSTEM TABLE' whatever its type, 'BASE TABLE' becomes 'TABLE', and other types such as
	 * 'VIEW' pass through. The five JDBC columns the view lacks are typed NULLs from NUL.
	 */
	private static final String TABLES = "SELECT TABLE_CATALOG TABLE_CAT, TABLE_SCHEMA TABLE_SCHEM, TABLE_NAME, "
			+ "CASE WHEN TABLE_SCHEMA = 'INFORMATION_SCHEMA' THEN 'SYSTEM TABLE' WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' "
			+ "ELSE TABLE_TYPE END TABLE_TYPE, REMARKS, " + NUL + "TYPE_CAT, " + NUL + "TYPE_SCHEM, " + NUL + "TYPE_NAME, "
			+ NUL + "SELF_REFERENCING_COL_NAME, " + NUL + "REF_GENERATION FROM INFORMATION_SCHEMA.TABLES";

	/**
	 * The fixed list getTableTypes returns. It holds every name TABLES produces plus the two
	 * temporary types, so a getTables types filter can use any of them.
	 */
	private static final String TABLE_TYPES = "SELECT TABLE_TYPE FROM (VALUES ('GLOBAL TEMPORARY'), ('LOCAL TEMPORARY'), "
			+ "('SYSTEM TABLE'), ('TABLE'), ('VIEW')) T(TABLE_TYPE)";

	/**
	 * query filters on TABLE_CATALOG here, not TABLE_CAT, because that is the name this select
	 * gives the column.
	 */
	private static final String SCHEMAS = "SELECT SCHEMA_NAME TABLE_SCHEM, CATALOG_NAME TABLE_CATALOG FROM INFORMATION_SCHEMA.SCHEMATA";

	/**
	 * A single row naming the current catalog. empty also uses it, with WHERE 1 = 0, as a row
	 * source that yields nothing.
	 */
	private static final String CATALOGS = "SELECT CATALOG_NAME TABLE_CAT FROM INFORMATION_SCHEMA.INFORMATION_SCHEMA_CATALOG_NAME";

	/** H2 gives the integer types' precision in bits (radix 2); getTypeInfo gives it in decimal digits. */
	private static final String DIGITS = "CASE WHEN T.NUM_PREC_RADIX = 10 AND C.NUMERIC_PRECISION_RADIX = 2 THEN T.PRECISION END, ";

	/**
	 * DATA_TYPE comes from the TYPES row whose name equals the view's DATA_TYPE text; a name with
	 * no match gets 1111 (Types.OTHER). COLUMN_SIZE takes the first non-null of the character
	 * length, the DIGITS override, the view's numeric precision and the TYPES precision, then is
	 * clipped. For an INTEGER column whose view precision has radix 2, the TYPES row has radix 10,
	 * so DIGITS gives 10, and NUM_PREC_RADIX also prefers the TYPES radix, so it reports 10.
	 * NULLABLE maps 'YES' to 1 and anything else to 0.
	 */
	private static final String COLUMNS = "SELECT C.TABLE_CATALOG TABLE_CAT, C.TABLE_SCHEMA TABLE_SCHEM, C.TABLE_NAME, C.COLUMN_NAME, "
			+ "COALESCE(T.DATA_TYPE, 1111) DATA_TYPE, C.DATA_TYPE TYPE_NAME, "
			+ clip("COALESCE(C.CHARACTER_MAXIMUM_LENGTH, " + DIGITS + "C.NUMERIC_PRECISION, T.PRECISION)") + "COLUMN_SIZE, "
			+ "CAST(NULL AS INT) BUFFER_LENGTH, COALESCE(C.NUMERIC_SCALE, C.DATETIME_PRECISION) DECIMAL_DIGITS, "
			+ "COALESCE(T.NUM_PREC_RADIX, C.NUMERIC_PRECISION_RADIX) NUM_PREC_RADIX, CASE C.IS_NULLABLE WHEN 'YES' THEN 1 ELSE 0 END NULLABLE, C.REMARKS, "
			+ "C.COLUMN_DEFAULT COLUMN_DEF, CAST(NULL AS INT) SQL_DATA_TYPE, CAST(NULL AS INT) SQL_DATETIME_SUB, "
			+ clip("C.CHARACTER_OCTET_LENGTH") + "CHAR_OCTET_LENGTH, C.ORDINAL_POSITION, C.IS_NULLABLE, "
			+ NUL + "SCOPE_CATALOG, " + NUL + "SCOPE_SCHEMA, " + NUL + "SCOPE_TABLE, CAST(NULL AS SMALLINT) SOURCE_DATA_TYPE, "
			+ "C.IS_IDENTITY IS_AUTOINCREMENT, CASE C.IS_GENERATED WHEN 'NEVER' THEN 'NO' ELSE 'YES' END IS_GENERATEDCOLUMN "
			+ "FROM INFORMATION_SCHEMA.COLUMNS C LEFT JOIN " + TYPES + " ON T.TYPE_NAME = C.DATA_TYPE";

	/**
	 * Key columns of primary key constraints only, matched to their constraint by schema and name.
	 * The text ends inside its WHERE clause, so BEST_ROW_FROM can extend it with AND.
	 */
	private static final String PK_JOIN = "INFORMATION_SCHEMA.TABLE_CONSTRAINTS TC JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K "
			+ "ON K.CONSTRAINT_SCHEMA = TC.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = TC.CONSTRAINT_NAME "
			+ "WHERE TC.CONSTRAINT_TYPE = 'PRIMARY KEY'";

	/**
	 * KEY_SEQ is the column's 1-based position within the key, cast to SMALLINT; getPrimaryKeys
	 * sorts these rows by COLUMN_NAME.
	 */
	private static final String PRIMARY_KEYS = "SELECT K.TABLE_CATALOG TABLE_CAT, K.TABLE_SCHEMA TABLE_SCHEM, K.TABLE_NAME, "
			+ "K.COLUMN_NAME, CAST(K.ORDINAL_POSITION AS SMALLINT) KEY_SEQ, K.CONSTRAINT_NAME PK_NAME FROM " + PK_JOIN;

	/** The columns of the primary key: the best row identifier, valid for the session. */
	private static final String BEST_ROW = "CAST(2 AS SMALLINT) SCOPE, COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE, "
			+ "BUFFER_LENGTH, CAST(DECIMAL_DIGITS AS SMALLINT) DECIMAL_DIGITS, CAST(1 AS SMALLINT) PSEUDO_COLUMN";

	/**
	 * The COLUMNS select, cut down by a correlated EXISTS on C to the columns that belong to their
	 * table's primary key. BEST_ROW then picks the getBestRowIdentifier columns out of these rows:
	 * SCOPE 2 is bestRowSession and PSEUDO_COLUMN 1 is bestRowNotPseudo. A table without a primary
	 * key therefore gives no rows.
	 */
	private static final String BEST_ROW_FROM = COLUMNS + " WHERE EXISTS (SELECT 1 FROM " + PK_JOIN
			+ " AND K.TABLE_SCHEMA = C.TABLE_SCHEMA AND K.TABLE_NAME = C.TABLE_NAME AND K.COLUMN_NAME = C.COLUMN_NAME)";

	/**
	 * NON_UNIQUE is the negation of IS_UNIQUE. TYPE is 3 (tableIndexOther) for every index.
	 * ASC_OR_DESC is 'D' only for DESC ordering and 'A' otherwise. CARDINALITY and PAGES are the
	 * constant 0.
	 */
	private static final String INDEX_INFO = "SELECT TABLE_CATALOG TABLE_CAT, TABLE_SCHEMA TABLE_SCHEM, TABLE_NAME, "
			+ "NOT IS_UNIQUE NON_UNIQUE, INDEX_CATALOG INDEX_QUALIFIER, INDEX_NAME, CAST(3 AS SMALLINT) TYPE, "
			+ "CAST(ORDINAL_POSITION AS SMALLINT) ORDINAL_POSITION, COLUMN_NAME, "
			+ "CASE ORDERING_SPECIFICATION WHEN 'DESC' THEN 'D' ELSE 'A' END ASC_OR_DESC, CAST(0 AS BIGINT) CARDINALITY, "
			+ "CAST(0 AS BIGINT) PAGES, " + NUL + "FILTER_CONDITION FROM INFORMATION_SCHEMA.INDEX_COLUMNS";

	/**
	 * Turns a referential action name into its importedKey* code: CASCADE 0, RESTRICT 1, SET NULL
	 * 2 and SET DEFAULT 4. Anything else, NO ACTION included, gives 3 (importedKeyNoAction).
	 */
	private static String rule(String col) {
		return "CAST(CASE " + col + " WHEN 'CASCADE' THEN 0 WHEN 'RESTRICT' THEN 1 WHEN 'SET NULL' THEN 2 "
				+ "WHEN 'SET DEFAULT' THEN 4 ELSE 3 END AS SMALLINT) ";
	}

	/**
	 * F holds the columns of the foreign key and P the columns of the unique constraint it
	 * references. F.POSITION_IN_UNIQUE_CONSTRAINT picks the P row at the same position, so a
	 * two-column key yields two rows, with KEY_SEQ 1 and 2, each pairing a column with the one it
	 * points to. DEFERRABILITY 7 is importedKeyNotDeferrable for every key.
	 */
	private static final String KEYS = "SELECT P.TABLE_CATALOG PKTABLE_CAT, P.TABLE_SCHEMA PKTABLE_SCHEM, "
			+ "P.TABLE_NAME PKTABLE_NAME, P.COLUMN_NAME PKCOLUMN_NAME, F.TABLE_CATALOG FKTABLE_CAT, "
			+ "F.TABLE_SCHEMA FKTABLE_SCHEM, F.TABLE_NAME FKTABLE_NAME, F.COLUMN_NAME FKCOLUMN_NAME, "
			+ "CAST(F.ORDINAL_POSITION AS SMALLINT) KEY_SEQ, " + rule("R.UPDATE_RULE") + "UPDATE_RULE, "
			+ rule("R.DELETE_RULE") + "DELETE_RULE, R.CONSTRAINT_NAME FK_NAME, R.UNIQUE_CONSTRAINT_NAME PK_NAME, "
			+ "CAST(7 AS SMALLINT) DEFERRABILITY FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R "
			+ "JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE F ON F.CONSTRAINT_SCHEMA = R.CONSTRAINT_SCHEMA "
			+ "AND F.CONSTRAINT_NAME = R.CONSTRAINT_NAME JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE P "
			+ "ON P.CONSTRAINT_SCHEMA = R.UNIQUE_CONSTRAINT_SCHEMA AND P.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME "
			+ "AND P.ORDINAL_POSITION = F.POSITION_IN_UNIQUE_CONSTRAINT";

	/**
	 * PROCEDURE_TYPE is 2 (procedureReturnsResult) for a FUNCTION and 1 (procedureNoResult) for
	 * any other routine type. SPECIFIC_NAME tells overloads apart and is the last sort key.
	 */
	private static final String PROCEDURES = "SELECT ROUTINE_CATALOG PROCEDURE_CAT, ROUTINE_SCHEMA PROCEDURE_SCHEM, "
			+ "ROUTINE_NAME PROCEDURE_NAME, " + NUL + "RESERVED1, " + NUL + "RESERVED2, " + NUL + "RESERVED3, REMARKS, "
			+ "CAST(CASE ROUTINE_TYPE WHEN 'FUNCTION' THEN 2 ELSE 1 END AS SMALLINT) PROCEDURE_TYPE, SPECIFIC_NAME "
			+ "FROM INFORMATION_SCHEMA.ROUTINES";

	/**
	 * The column list getFunctions applies to PROCEDURES rows, renaming the columns and setting
	 * FUNCTION_TYPE to 1 (functionNoTable) on every row. query's WHERE still sees the inner
	 * PROCEDURE_* names, while its ORDER BY may use the renamed FUNCTION_* ones.
	 */
	private static final String FUNCTIONS = "PROCEDURE_CAT FUNCTION_CAT, PROCEDURE_SCHEM FUNCTION_SCHEM, "
			+ "PROCEDURE_NAME FUNCTION_NAME, REMARKS, CAST(1 AS SMALLINT) FUNCTION_TYPE, SPECIFIC_NAME";

	/** The parameters of the routines; COLUMN_TYPE holds the procedureColumn codes In 1, InOut 2, Out 4. */
	private static final String PROCEDURE_COLUMNS = "SELECT R.ROUTINE_CATALOG PROCEDURE_CAT, R.ROUTINE_SCHEMA PROCEDURE_SCHEM, "
			+ "R.ROUTINE_NAME PROCEDURE_NAME, P.PARAMETER_NAME COLUMN_NAME, "
			+ "CAST(CASE P.PARAMETER_MODE WHEN 'IN' THEN 1 WHEN 'INOUT' THEN 2 WHEN 'OUT' THEN 4 ELSE 0 END AS SMALLINT) COLUMN_TYPE, "
			+ "COALESCE(T.DATA_TYPE, 1111) DATA_TYPE, P.DATA_TYPE TYPE_NAME, "
			+ clip("COALESCE(P.CHARACTER_MAXIMUM_LENGTH, P.NUMERIC_PRECISION, T.PRECISION)") + "PRECISION, "
			+ clip("P.CHARACTER_OCTET_LENGTH") + "LENGTH, CAST(CASE WHEN P.NUMERIC_SCALE > 32767 THEN 32767 ELSE P.NUMERIC_SCALE END AS SMALLINT) SCALE, "
			+ "CAST(P.NUMERIC_PRECISION_RADIX AS SMALLINT) RADIX, CAST(2 AS SMALLINT) NULLABLE, R.REMARKS, "
			+ "P.PARAMETER_DEFAULT COLUMN_DEF, CAST(NULL AS INT) SQL_DATA_TYPE, CAST(NULL AS INT) SQL_DATETIME_SUB, "
			+ clip("P.CHARACTER_OCTET_LENGTH") + "CHAR_OCTET_LENGTH, P.ORDINAL_POSITION, '' IS_NULLABLE, R.SPECIFIC_NAME "
			+ "FROM INFORMATION_SCHEMA.ROUTINES R JOIN INFORMATION_SCHEMA.PARAMETERS P "
			+ "ON P.SPECIFIC_SCHEMA = R.SPECIFIC_SCHEMA AND P.SPECIFIC_NAME = R.SPECIFIC_NAME LEFT JOIN " + TYPES
			+ " ON T.TYPE_NAME = P.DATA_TYPE";

	/**
	 * The column list for getFunctionColumns over PROCEDURE_COLUMNS rows. Only an OUT parameter
	 * changes its code: procedureColumnOut 4 becomes functionColumnOut 3, because 4 means
	 * functionReturn among the function codes. IN 1, INOUT 2 and unknown 0 keep their codes.
	 */
	private static final String FUNCTION_COLUMNS = "PROCEDURE_CAT FUNCTION_CAT, PROCEDURE_SCHEM FUNCTION_SCHEM, "
			+ "PROCEDURE_NAME FUNCTION_NAME, COLUMN_NAME, CAST(CASE COLUMN_TYPE WHEN 4 THEN 3 ELSE COLUMN_TYPE END AS SMALLINT) "
			+ "COLUMN_TYPE, DATA_TYPE, TYPE_NAME, PRECISION, LENGTH, SCALE, RADIX, NULLABLE, REMARKS, CHAR_OCTET_LENGTH, "
			+ "ORDINAL_POSITION, IS_NULLABLE, SPECIFIC_NAME";

	private static final String TABLE_PRIVILEGES = "SELECT TABLE_CATALOG TABLE_CAT, TABLE_SCHEMA TABLE_SCHEM, TABLE_NAME, "
			+ "GRANTOR, GRANTEE, PRIVILEGE_TYPE PRIVILEGE, IS_GRANTABLE FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES";

	/**
	 * getColumnPrivileges matches catalog, schema and table by equality, and only COLUMN_NAME with
	 * LIKE.
	 */
	private static final String COLUMN_PRIVILEGES = "SELECT TABLE_CATALOG TABLE_CAT, TABLE_SCHEMA TABLE_SCHEM, TABLE_NAME, "
			+ "COLUMN_NAME, GRANTOR, GRANTEE, PRIVILEGE_TYPE PRIVILEGE, IS_GRANTABLE FROM INFORMATION_SCHEMA.COLUMN_PRIVILEGES";

	/**
	 * Holds only the connection; every answer is computed afresh on each call.
	 */
	public DmdbDatabaseMetaData(DmdbConnection conn) {
		connection = conn;
	}

	/**
	 * Runs "SELECT cols FROM (from) M WHERE ..." with every condition whose value is not null. Each
	 * condition is a pair: the text before its parameter marker ("TABLE_NAME LIKE") and its value; a
	 * String[] value becomes an IN list. The rows are fetched completely, so the result set outlives
	 * the statement.
	 */
	private ResultSet query(String cols, String from, String order, Object... cond) throws SQLException {
		// The fragment becomes the derived table M, so conditions and ORDER BY can name its JDBC
		// column aliases, and WHERE 1 = 1 lets every condition begin with AND. For example,
		// getSchemas(null, "S%") produces SELECT * FROM (SCHEMAS) M WHERE 1 = 1 AND TABLE_SCHEM
		// LIKE ? ORDER BY TABLE_CATALOG, TABLE_SCHEM, with the single argument "S%".
		StringBuilder sql = new StringBuilder("SELECT ").append(cols).append(" FROM (").append(from)
				.append(") M WHERE 1 = 1");
		ArrayList<String> args = new ArrayList<String>();
		// cond must hold name and value pairs, so its length must be even. A value that is not a
		// String[] must be a String or null, since it is cast to String.
		for (int i = 0; i < cond.length; i += 2) {
			if (cond[i + 1] instanceof String[]) {
				String[] list = (String[]) cond[i + 1];
				// The leading NULL keeps the list valid when the array is empty: IN (NULL) is
				// never true, so an empty array matches no rows, whereas a null array falls to the
				// next branch and drops the condition. For {"TABLE", "VIEW"} the text is
				// TABLE_TYPE IN (NULL, ?, ?).
				sql.append(" AND ").append(cond[i]).append(" IN (NULL");
				for (int j = 0; j < list.length; j++) {
					sql.append(", ?");
					args.add(list[j]);
				}
				sql.append(')');
			} else if (cond[i + 1] != null) {
				// Only null skips a condition. An empty string is bound like any other value, so a
				// catalog of "" keeps only rows whose catalog name is the empty string.
				sql.append(" AND ").append(cond[i]).append(" ?");
				args.add((String) cond[i + 1]);
			}
		}
		if (order != null)
			sql.append(" ORDER BY ").append(order);
		// The statement is forward-only and read-only, and it holds its cursor over commit, so a
		// commit on the connection does not close the returned rows.
		DmdbPreparedStatement stmt = (DmdbPreparedStatement) connection.prepareStatement(sql.toString(),
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
		try {
			// Arguments are bound as strings, in the order their markers were appended, IN-list
			// entries included.
			for (int i = 0; i < args.size(); i++)
				stmt.setString(i + 1, args.get(i));
			ResultSet rs = stmt.executeQuery2();
			// Detached, so closing the statement leaves the fetched rows open.
			stmt.currentRs = null;
			return rs;
		} finally {
			// The statement is closed on success and on failure alike.
			stmt.close();
		}
	}

	/** An empty result set with the given columns; a name followed by ":TYPE" has that SQL type, others are VARCHAR. */
	private ResultSet empty(String names) throws SQLException {
		// Each space-separated entry yields one typed NULL column: "SCOPE:SMALLINT" gives
		// CAST(NULL AS SMALLINT) SCOPE and "COLUMN_NAME" gives CAST(NULL AS VARCHAR) COLUMN_NAME.
		StringBuilder cols = new StringBuilder();
		String[] name = names.split(" ");
		for (int i = 0; i < name.length; i++) {
			int colon = name[i].indexOf(':');
			cols.append(i == 0 ? "" : ", ").append("CAST(NULL AS ")
					.append(colon < 0 ? "VARCHAR" : name[i].substring(colon + 1)).append(") ")
					.append(colon < 0 ? name[i] : name[i].substring(0, colon));
		}
		// The select list names no column of M, so the inner select only has to return no rows; no
		// condition or order is passed.
		return query(cols.toString(), CATALOGS + " WHERE 1 = 0", null);
	}

	/**
	 * Splits DATABASE_PRODUCT_VERSION at the dots and parses one part as an int; a version of the
	 * form 7.6.0 would give 7 for part 0 and 6 for part 1. A part that is not a plain integer
	 * throws NumberFormatException, and a missing part throws ArrayIndexOutOfBoundsException.
	 */
	private static int versionPart(int part) {
		return Integer.parseInt(DmdbType.DATABASE_PRODUCT_VERSION.split("\\.")[part]);
	}

	// ---------------------------------------------------------------- catalog calls

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
			throws SQLException {
		// The catalog is matched exactly and the schema and table names with LIKE. types is
		// matched as an IN list against the mapped TABLE_TYPE, so callers pass JDBC names such as
		// 'TABLE', not 'BASE TABLE'.
		return query("*", TABLES, "TABLE_TYPE, TABLE_CAT, TABLE_SCHEM, TABLE_NAME", "TABLE_CAT =", catalog,
				"TABLE_SCHEM LIKE", schemaPattern, "TABLE_NAME LIKE", tableNamePattern, "TABLE_TYPE", types);
	}

	public ResultSet getTableTypes() throws SQLException {
		// No condition pairs are passed, so all five types come back, sorted by name.
		return query("*", TABLE_TYPES, "TABLE_TYPE");
	}

	public ResultSet getSchemas() throws SQLException {
		// Both filters are null, so every schema of every catalog is listed.
		return getSchemas(null, null);
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		return query("*", SCHEMAS, "TABLE_CATALOG, TABLE_SCHEM", "TABLE_CATALOG =", catalog, "TABLE_SCHEM LIKE",
				schemaPattern);
	}

	public ResultSet getCatalogs() throws SQLException {
		return query("*", CATALOGS, "TABLE_CAT");
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		// Within each table the rows sort by ORDINAL_POSITION, so columns come out in declaration
		// order.
		return query("*", COLUMNS, "TABLE_CAT, TABLE_SCHEM, TABLE_NAME, ORDINAL_POSITION", "TABLE_CAT =", catalog,
				"TABLE_SCHEM LIKE", schemaPattern, "TABLE_NAME LIKE", tableNamePattern, "COLUMN_NAME LIKE",
				columnNamePattern);
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		// All three arguments are exact matches, not patterns; a null argument drops its filter.
		return query("*", PRIMARY_KEYS, "COLUMN_NAME", "TABLE_CAT =", catalog, "TABLE_SCHEM =", schema,
				"TABLE_NAME =", table);
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
			throws SQLException {
		// The filters use TABLE_CAT, TABLE_SCHEM and TABLE_NAME, and the order uses
		// ORDINAL_POSITION. BEST_ROW selects none of these, but M still carries all the COLUMNS
		// aliases.
		return query(BEST_ROW, BEST_ROW_FROM, "ORDINAL_POSITION", "TABLE_CAT =", catalog, "TABLE_SCHEM =", schema,
				"TABLE_NAME =", table);
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		// Always empty, typed to the getVersionColumns layout.
		return empty("SCOPE:SMALLINT COLUMN_NAME DATA_TYPE:INT TYPE_NAME COLUMN_SIZE:INT BUFFER_LENGTH:INT "
				+ "DECIMAL_DIGITS:SMALLINT PSEUDO_COLUMN:SMALLINT");
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
			throws SQLException {
		// With unique true, WHERE IS_UNIQUE is added to the inner select on the view's own column.
		// Rows sort by NON_UNIQUE, TYPE, INDEX_NAME and column position.
		return query("*", unique ? INDEX_INFO + " WHERE IS_UNIQUE" : INDEX_INFO,
				"NON_UNIQUE, TYPE, INDEX_NAME, ORDINAL_POSITION", "TABLE_CAT =", catalog, "TABLE_SCHEM =", schema,
				"TABLE_NAME =", table);
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		// The table is the foreign side: the keys this table declares, each column paired with the
		// one it references.
		return getCrossReference(null, null, null, catalog, schema, table);
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		// The table is the parent side: keys in other tables that reference this one.
		return getCrossReference(catalog, schema, table, null, null, null);
	}

	/**
	 * Each of the six arguments filters by equality only when it is not null, so this one query
	 * serves imported keys, exported keys and full cross references.
	 */
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
			String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		// Imported keys (only the foreign table given) are ordered by the primary key's table,
		// exported keys and cross references by the foreign key's table.
		String order = parentTable == null ? "PKTABLE_CAT, PKTABLE_SCHEM, PKTABLE_NAME, KEY_SEQ"
				: "FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME, KEY_SEQ";
		return query("*", KEYS, order, "PKTABLE_CAT =", parentCatalog, "PKTABLE_SCHEM =", parentSchema,
				"PKTABLE_NAME =", parentTable, "FKTABLE_CAT =", foreignCatalog, "FKTABLE_SCHEM =", foreignSchema,
				"FKTABLE_NAME =", foreignTable);
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
			throws SQLException {
		// Routines with the same name are kept apart by SPECIFIC_NAME, the last sort key.
		return query("*", PROCEDURES, "PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, SPECIFIC_NAME",
				"PROCEDURE_CAT =", catalog, "PROCEDURE_SCHEM LIKE", schemaPattern, "PROCEDURE_NAME LIKE",
				procedureNamePattern);
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
			String columnNamePattern) throws SQLException {
		// PRECISION here has no DIGITS step, so it takes the view's numeric precision as given.
		// SCALE is capped at 32767 to fit SMALLINT, NULLABLE is 2 (procedureNullableUnknown) on
		// every row, and IS_NULLABLE is the empty string. A routine without parameters yields no
		// row, because the join to PARAMETERS is an inner join.
		return query("*", PROCEDURE_COLUMNS, "PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, SPECIFIC_NAME, "
				+ "ORDINAL_POSITION", "PROCEDURE_CAT =", catalog, "PROCEDURE_SCHEM LIKE", schemaPattern,
				"PROCEDURE_NAME LIKE", procedureNamePattern, "COLUMN_NAME LIKE", columnNamePattern);
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
			throws SQLException {
		// The ROUTINE_TYPE test is appended to the inner PROCEDURES text, so M holds only
		// functions before the name filters apply.
		return query(FUNCTIONS, PROCEDURES + " WHERE ROUTINE_TYPE = 'FUNCTION'",
				"FUNCTION_CAT, FUNCTION_SCHEM, FUNCTION_NAME, SPECIFIC_NAME", "PROCEDURE_CAT =", catalog,
				"PROCEDURE_SCHEM LIKE", schemaPattern, "PROCEDURE_NAME LIKE", functionNamePattern);
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws SQLException {
		// R.ROUTINE_TYPE is qualified because PROCEDURE_COLUMNS joins ROUTINES as R with
		// PARAMETERS and the TYPES table.
		return query(FUNCTION_COLUMNS, PROCEDURE_COLUMNS + " WHERE R.ROUTINE_TYPE = 'FUNCTION'",
				"FUNCTION_CAT, FUNCTION_SCHEM, FUNCTION_NAME, SPECIFIC_NAME, ORDINAL_POSITION", "PROCEDURE_CAT =",
				catalog, "PROCEDURE_SCHEM LIKE", schemaPattern, "PROCEDURE_NAME LIKE", functionNamePattern,
				"COLUMN_NAME LIKE", columnNamePattern);
	}

	public ResultSet getTypeInfo() throws SQLException {
		// All 17 TYPES rows, ordered by their java.sql.Types code from -6 (TINYINT) up to 2005
		// (CLOB).
		return query("*", TYPE_INFO, "DATA_TYPE");
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException {
		// Privileges sort by table and then by privilege name.
		return query("*", TABLE_PRIVILEGES, "TABLE_CAT, TABLE_SCHEM, TABLE_NAME, PRIVILEGE", "TABLE_CAT =", catalog,
				"TABLE_SCHEM LIKE", schemaPattern, "TABLE_NAME LIKE", tableNamePattern);
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
			throws SQLException {
		// Sorted by column name, then by privilege.
		return query("*", COLUMN_PRIVILEGES, "COLUMN_NAME, PRIVILEGE", "TABLE_CAT =", catalog, "TABLE_SCHEM =",
				schema, "TABLE_NAME =", table, "COLUMN_NAME LIKE", columnNamePattern);
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
			throws SQLException {
		// An empty result typed to the getUDTs layout: DATA_TYPE is INT, BASE_TYPE is SMALLINT and
		// the other columns are VARCHAR.
		return empty("TYPE_CAT TYPE_SCHEM TYPE_NAME CLASS_NAME DATA_TYPE:INT REMARKS BASE_TYPE:SMALLINT");
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
			throws SQLException {
		return empty("TYPE_CAT TYPE_SCHEM TYPE_NAME SUPERTYPE_CAT SUPERTYPE_SCHEM SUPERTYPE_NAME");
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException {
		return empty("TABLE_CAT TABLE_SCHEM TABLE_NAME SUPERTABLE_NAME");
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
			String attributeNamePattern) throws SQLException {
		// An empty result typed to the getAttributes layout; entries marked INT or SMALLINT take
		// that type and the rest are VARCHAR.
		return empty("TYPE_CAT TYPE_SCHEM TYPE_NAME ATTR_NAME DATA_TYPE:INT ATTR_TYPE_NAME ATTR_SIZE:INT "
				+ "DECIMAL_DIGITS:INT NUM_PREC_RADIX:INT NULLABLE:INT REMARKS ATTR_DEF SQL_DATA_TYPE:INT "
				+ "SQL_DATETIME_SUB:INT CHAR_OCTET_LENGTH:INT ORDINAL_POSITION:INT IS_NULLABLE SCOPE_CATALOG "
				+ "SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE:SMALLINT");
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		return empty("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:INT COLUMN_SIZE:INT DECIMAL_DIGITS:INT "
				+ "NUM_PREC_RADIX:INT COLUMN_USAGE REMARKS CHAR_OCTET_LENGTH:INT IS_NULLABLE");
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		// An empty result: no client info properties are listed.
		return empty("NAME MAX_LEN:INT DEFAULT_VALUE DESCRIPTION");
	}

	// ---------------------------------------------------------------- product and driver

	public String getDatabaseProductName() throws SQLException {
		// A fixed product name. The version text comes from DmdbType, and versionPart parses the
		// major and minor numbers out of it.
		return "DMDB";
	}

	public String getDatabaseProductVersion() throws SQLException {
		return DmdbType.DATABASE_PRODUCT_VERSION;
	}

	public int getDatabaseMajorVersion() throws SQLException {
		return versionPart(0);
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return versionPart(1);
	}

	public String getDriverName() throws SQLException {
		return DmdbType.DRIVER_NAME;
	}

	public String getDriverVersion() throws SQLException {
		return DmdbType.VERSION;
	}

	public int getDriverMajorVersion() {
		// A new DmDriver is built on each call only to ask it for its version numbers.
		return new DmDriver().getMajorVersion();
	}

	public int getDriverMinorVersion() {
		return new DmDriver().getMinorVersion();
	}

	public int getJDBCMajorVersion() throws SQLException {
		return 3;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 0;
	}

	public Connection getConnection() throws SQLException {
		// The same DmdbConnection this object was built for.
		return connection;
	}

	public String getURL() throws SQLException {
		return connection.getURL();
	}

	public String getUserName() throws SQLException {
		return connection.getUserName();
	}

	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	// ---------------------------------------------------------------- names and limits

	public String getIdentifierQuoteString() throws SQLException {
		// Identifiers are quoted with a double quote.
		return "\"";
	}

	public String getSearchStringEscape() throws SQLException {
		// A single backslash; the Java literal escapes it.
		return "\\";
	}

	public String getExtraNameCharacters() throws SQLException {
		// This and the keyword and function lists below return empty strings, so nothing beyond
		// the standard is reported.
		return "";
	}

	public String getSQLKeywords() throws SQLException {
		return "";
	}

	public String getNumericFunctions() throws SQLException {
		return "";
	}

	public String getStringFunctions() throws SQLException {
		return "";
	}

	public String getSystemFunctions() throws SQLException {
		return "";
	}

	public String getTimeDateFunctions() throws SQLException {
		return "";
	}

	public String getSchemaTerm() throws SQLException {
		return "schema";
	}

	public String getProcedureTerm() throws SQLException {
		return "procedure";
	}

	public String getCatalogTerm() throws SQLException {
		// Catalogs are called databases. With isCatalogAtStart and the dot separator, a fully
		// qualified name reads catalog.schema.table.
		return "database";
	}

	public boolean isCatalogAtStart() throws SQLException {
		return true;
	}

	public String getCatalogSeparator() throws SQLException {
		return ".";
	}

	public int getMaxBinaryLiteralLength() throws SQLException {
		return DmdbType.MAX_STRING_LEN;
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return DmdbType.MAX_STRING_LEN;
	}

	public int getMaxColumnNameLength() throws SQLException {
		// Seven name limits come from Const.NAMELEN: column, cursor, schema, procedure, catalog,
		// table and user names.
		return Const.NAMELEN;
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		return Const.MAXCOLUMNSINGROUPBY;
	}

	public int getMaxColumnsInIndex() throws SQLException {
		// A result of 0 means that no limit is known; the other methods here returning 0 mean the
		// same.
		return 0;
	}

	public int getMaxColumnsInOrderBy() throws SQLException {
		return Const.MAXCOLUMNINORDERBY;
	}

	public int getMaxColumnsInSelect() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInTable() throws SQLException {
		return 0;
	}

	public int getMaxConnections() throws SQLException {
		return Const.MAX_CONNECT_NUM;
	}

	public int getMaxCursorNameLength() throws SQLException {
		return Const.NAMELEN;
	}

	public int getMaxIndexLength() throws SQLException {
		return 0;
	}

	public int getMaxSchemaNameLength() throws SQLException {
		return Const.NAMELEN;
	}

	public int getMaxProcedureNameLength() throws SQLException {
		return Const.NAMELEN;
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return Const.NAMELEN;
	}

	public int getMaxRowSize() throws SQLException {
		// Read from the connection's maxRowSize field on each call.
		return connection.maxRowSize;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return false;
	}

	public int getMaxStatementLength() throws SQLException {
		return 0;
	}

	public int getMaxStatements() throws SQLException {
		return Const.MAX_STMT_NUM;
	}

	public int getMaxTableNameLength() throws SQLException {
		return Const.NAMELEN;
	}

	public int getMaxTablesInSelect() throws SQLException {
		return 0;
	}

	public int getMaxUserNameLength() throws SQLException {
		return Const.NAMELEN;
	}

	// ---------------------------------------------------------------- identifiers and nulls

	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		// Unquoted identifiers are stored in upper case, so their mixed case is not kept.
		return false;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return true;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		// Quoted identifiers follow the connection's case sensitivity. With it on, this returns
		// true and storesMixedCaseQuotedIdentifiers returns false; with it off, the two answers
		// swap.
		return connection.getCaseSensitive();
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return !connection.getCaseSensitive();
	}

	public boolean nullsAreSortedHigh() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedLow() throws SQLException {
		// NULLs sort as the smallest value, rather than always first or always last.
		return true;
	}

	public boolean nullsAreSortedAtStart() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedAtEnd() throws SQLException {
		return false;
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		// An expression with a NULL operand yields NULL.
		return true;
	}

	public boolean usesLocalFiles() throws SQLException {
		return false;
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return false;
	}

	public boolean allProceduresAreCallable() throws SQLException {
		return true;
	}

	public boolean allTablesAreSelectable() throws SQLException {
		return true;
	}

	// ---------------------------------------------------------------- SQL support

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return true;
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return true;
	}

	public boolean supportsColumnAliasing() throws SQLException {
		return true;
	}

	public boolean supportsConvert() throws SQLException {
		// No CONVERT support is reported, for any pair of types.
		return false;
	}

	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		return false;
	}

	public boolean supportsTableCorrelationNames() throws SQLException {
		return true;
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return false;
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return true;
	}

	public boolean supportsOrderByUnrelated() throws SQLException {
		return true;
	}

	public boolean supportsGroupBy() throws SQLException {
		return true;
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		return true;
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return true;
	}

	public boolean supportsLikeEscapeClause() throws SQLException {
		return true;
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		// One execution may give several result sets, though supportsMultipleOpenResults reports
		// that only one is open at a time.
		return true;
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		return true;
	}

	public boolean supportsNonNullableColumns() throws SQLException {
		return true;
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return true;
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		return true;
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		// The core grammar and entry-level SQL-92 are claimed; the extended grammar and the
		// intermediate and full SQL-92 levels are not.
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return true;
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		return false;
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return true;
	}

	public boolean supportsOuterJoins() throws SQLException {
		return true;
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		return true;
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		return true;
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return true;
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return true;
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return true;
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return true;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return true;
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		// Catalog names may qualify names only in data manipulation; procedure calls and table,
		// index and privilege definitions take none.
		return true;
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsPositionedDelete() throws SQLException {
		return true;
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		return true;
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		return true;
	}

	public boolean supportsStoredProcedures() throws SQLException {
		return true;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return true;
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return true;
	}

	public boolean supportsUnion() throws SQLException {
		return true;
	}

	public boolean supportsUnionAll() throws SQLException {
		return true;
	}

	// ---------------------------------------------------------------- transactions and cursors

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		// Cursors stay open across a commit but not across a rollback, and statements stay open
		// across both.
		return true;
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return true;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return true;
	}

	public int getDefaultTransactionIsolation() throws SQLException {
		// READ_COMMITTED is reported as the default level.
		return Connection.TRANSACTION_READ_COMMITTED;
	}

	public boolean supportsTransactions() throws SQLException {
		return true;
	}

	/** The levels DmdbConnection.setTransactionIsolation sends to the server. */
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		// All four standard levels are accepted; TRANSACTION_NONE (0) and any other value are not.
		return level == Connection.TRANSACTION_READ_UNCOMMITTED || level == Connection.TRANSACTION_READ_COMMITTED
				|| level == Connection.TRANSACTION_REPEATABLE_READ || level == Connection.TRANSACTION_SERIALIZABLE;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		// This and dataDefinitionCausesTransactionCommit are opposites on the connection's DDL
		// autocommit setting. With it on, DDL commits the transaction and mixing DDL with DML in
		// one transaction is not reported.
		return !connection.getDDL_Autocommit();
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return false;
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return connection.getDDL_Autocommit();
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}

	/** Scroll-sensitive result sets are downgraded to scroll-insensitive with a warning. */
	public boolean supportsResultSetType(int type) throws SQLException {
		return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		// Both concurrencies are accepted for each accepted type; TYPE_SCROLL_SENSITIVE gives
		// false whatever the concurrency.
		return supportsResultSetType(type)
				&& (concurrency == ResultSet.CONCUR_READ_ONLY || concurrency == ResultSet.CONCUR_UPDATABLE);
	}

	/**
	 * None of the nine visibility and detection answers reports a change: own and others' updates,
	 * deletes and inserts are neither visible nor detected.
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean updatesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean deletesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean insertsAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean supportsBatchUpdates() throws SQLException {
		return true;
	}

	public boolean supportsSavepoints() throws SQLException {
		return true;
	}

	public boolean supportsNamedParameters() throws SQLException {
		return false;
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		// Generated keys can be requested, but generatedKeyAlwaysReturned reports that they may
		// not come back.
		return true;
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}

	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		// Both holdabilities are accepted, and getResultSetHoldability reports the connection's
		// current one.
		return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT || holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getResultSetHoldability() throws SQLException {
		return connection.getHoldability();
	}

	public int getSQLStateType() throws SQLException {
		// sqlStateSQL is the DatabaseMetaData constant for SQL-standard SQLSTATE codes.
		return sqlStateSQL;
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		// False reports that LOB changes are made to the value itself, not to a copy.
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException {
		// Statement pooling is reported only when the connection's pool size is above 0.
		return connection.getStmtPoolMaxSize() > 0;
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// An interface this object does not implement raises the driver's unsupported-feature
		// SQLException; otherwise this same object is returned, cast to it.
		if (!iface.isInstance(this))
			DBError.throwUnsupportedSQLException();
		return iface.cast(this);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
