/*
 * Answers JDBC result-set metadata queries from an array of column descriptors. Column numbers are
 * 1-based, and most methods pass them to checkIndex before any lookup. Most answers come straight
 * from the matching DmdbColumn, while type and class names fall back to helpers inherited from
 * DmdbDataTypeMetaData. A supplied statement's connection fills in missing schema and catalog
 * names and runs the catalog query through which isAutoIncrement loads the identity seed and
 * increment. Writability depends only on the concurrency given to the constructor.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 实现ResultSetMetaData接口
 * 
 */
public class DmdbResultSetMetaData extends DmdbDataTypeMetaData implements
		ResultSetMetaData {
	DmdbStatement stmt = null;
	DmdbColumn[] columnsInfo = null;
	 /**
	  * The one-argument constructor leaves this at 0, which is neither CONCUR_READ_ONLY nor
	  * CONCUR_UPDATABLE, so isReadOnly, isWritable and isDefinitelyWritable all return false.
	  */
	 int concurrency;
	
	private int seed; // 自增初始值
	private int increment; // 自增步长

	/**
	 * 构造ResultSetMetaData
	 * 
	 * @param columnsInfo
	 */
	public DmdbResultSetMetaData(DmdbColumn[] columnsInfo) {
		this.stmt = null;
		this.columnsInfo = columnsInfo;
	}

	/**
	 * 构造ResultSetMetaData
	 * 
	 * @param stmt
	 * @param columnsInfo
	 * @param concurrency
	 */
	public DmdbResultSetMetaData(DmdbStatement stmt, DmdbColumn[] columnsInfo, int concurrency) {
		this.stmt = stmt;
		this.columnsInfo = columnsInfo;
		this.concurrency = concurrency;
	}
	/**
	 * 返回ResultSet中包含的列数
	 * 
	 */
	public int getColumnCount() throws SQLException {
		return columnsInfo.length;
	}

	/**
	 * 指示指定列中的值是否是自动递增的
	 * 
	 */
	public boolean isAutoIncrement(int column) throws SQLException {
		checkIndex(column);
		// Only identity columns start the lookup, and the identity flag is returned whether or not
		// the lookup succeeds.
		boolean identity = this.columnsInfo[column - 1].getIdentity();
		if (identity) {
			// The catalog is quoted as an identifier with its double quotes doubled; schema, table
			// and column go in as literals with single quotes doubled, and a null name becomes the
			// text null.
			String cata = "\"" + String.valueOf(columnsInfo[column - 1].getCatalog()).replace("\"", "\"\"") + "\"";
			String sch = String.valueOf(columnsInfo[column - 1].getSchema()).replace("'", "''");
			String tab = String.valueOf(columnsInfo[column - 1].getTable()).replace("'", "''");
			String col = String.valueOf(columnsInfo[column - 1].getName()).replace("'", "''");

			// Finds this column's identity row by resolving the schema, then the table, then the
			// column through the catalog's system tables.
			String sql = "SELECT \"I_SEED\", \"I_INCREMENT\" FROM " + cata
					+ ".SYSDBA.SYSIDENTITY AA " + "WHERE AA.ID = "
					+ "(SELECT ID FROM " + cata
					+ ".SYSDBA.SYSTABLES WHERE NAME = '" + tab + "' AND "
					+ "SCHID = (SELECT SCHID FROM " + cata
					+ ".SYSDBA.SYSSCHEMAS WHERE NAME = '" + sch + "')) "
					+ "AND AA.COLID = " + "(SELECT COLID FROM " + cata
					+ ".SYSDBA.SYSCOLUMNS WHERE ID = AA.ID AND NAME = '" + col
					+ "')";

			DmdbStatement stmt = null;
			DmdbResultSet rs = null;
			try {
				// Goes through this.stmt's connection, so this path relies on metadata built with
				// a statement.
				stmt = (DmdbStatement) this.stmt.connection.createStatement(
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
						ResultSet.HOLD_CURSORS_OVER_COMMIT);
				rs = (DmdbResultSet) stmt.executeQuery(sql, 1);
				stmt.close();
			} catch (SQLException e) {
				if (stmt != null)
					stmt.close();
			}
			// Without a result row, seed and increment keep 0 or the values from an earlier
			// identity column.
			if (rs != null && rs.next()) {
				this.seed = rs.getInt(1);
				this.increment = rs.getInt(2);
				rs.close();
				stmt.close();
			}

		}
		return identity;
	}

	/**
	 * Meaningful only after isAutoIncrement has returned true for the column of interest.
	 */
	protected int getSeed() {
		return this.seed;
	}

	protected int getIncrement() {
		return this.increment;
	}

	/**
	 * 指示列中的字符类型是否区分大小写，而且可对它进行字母大小写比较
	 * 
	 */
	public boolean isCaseSensitive(int column) throws SQLException {
		checkIndex(column);
		int t = this.getColumnType(column);
		boolean isCaseSensitive;
		// Only the character types give true; every other type, listed or not, gives false.
		switch (t) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			isCaseSensitive = true;
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.BIT:
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.BOOLEAN:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.LONGVARBINARY:
		case Types.BLOB:
		case Types.CLOB:
			isCaseSensitive = false;
			break;
		default:
			isCaseSensitive = false;
			break;

		}

		return isCaseSensitive;
	}

	/**
	 * 指示是否可以在 where 子句中使用指定的列
	 * 
	 */
	public boolean isSearchable(int column) throws SQLException {
		checkIndex(column);
		int t = this.getColumnType(column);
		// LOB, binary and LONGVARCHAR columns are reported as unusable in WHERE; every other type
		// is usable.
		switch (t) {
		case Types.CLOB:
		case Types.BLOB:
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
			return false;
		default:
			break;
		}
		return true;
	}

	/**
	 * 指示指定列中的值是否是一个 Currency 值
	 * 
	 */
	public boolean isCurrency(int column) throws SQLException {
		// DECIMAL(19,4) 视为货币类型
		int t = this.getColumnType(column);		
		if (t == Types.DECIMAL) {
			int p = this.getPrecision(column);
			int s = this.getScale(column);
			if(p == 19 && s == 4)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * 从指定表的列中获取某列的值的可否为空
	 * 
	 */
	public int isNullable(int column) throws SQLException {
		checkIndex(column);
		// columnNullableUnknown is never returned here, because the stored flag is a boolean.
		return (this.columnsInfo[column - 1].getNullable() ? this.columnNullable
				: this.columnNoNulls);
	}

	/**
	 * These hold the same values as the ResultSetMetaData constants of the same names.
	 */
	int columnNoNulls = 0;
	int columnNullable = 1;
	int columnNullableUnknown = 2;

	/**
	 * 指示指定列中的值是否为带符号数
	 * 
	 */
	public boolean isSigned(int column) throws SQLException {
		checkIndex(column);
		int t = this.getColumnType(column);

		return signed(t);
	}

	/**
	 * 返回指定列的最大显示宽度
	 * 
	 */
	public int getColumnDisplaySize(int column) throws SQLException {
		checkIndex(column);
		// Same JDBC precision that getPrecision returns.
		return this.columnsInfo[column - 1].getJdbcPrecision();
	}

	/**
	 * 包含适合打印和显示的指定表的指定列的首选名称
	 * 
	 */
	public String getColumnLabel(int column) throws SQLException {
		checkIndex(column);
		return this.columnsInfo[column - 1].getName();
	}

	/**
	 * 返回指定表的指定列的名称
	 * 
	 */
	public String getColumnName(int column) throws SQLException {
		// Label and name are both the stored column name.
		return getColumnLabel(column);
	}

	/**
	 * 包含适合返回指定表的指定列中的模式名称
	 * 
	 */
	public String getSchemaName(int column) throws SQLException {
		checkIndex(column);
		String s = this.columnsInfo[column - 1].getSchema();
		// A null or empty schema falls back to the connection's user name, and to an empty string
		// when there is no statement.
		if (s != null && s.length() > 0)
			return s;
		if (this.stmt != null) {
			return this.stmt.connection.getUserName();
		}
		return "";
	}

	/**
	 * 返回指定表的指定列的十进制位数
	 * 
	 */
	public int getPrecision(int column) throws SQLException {
		checkIndex(column);
		return this.columnsInfo[column - 1].getJdbcPrecision();
	}

	/**
	 * 返回指定表的指定列的小数位数
	 * 
	 */
	public int getScale(int column) throws SQLException {
		checkIndex(column);
		return this.columnsInfo[column - 1].getScale();
	}

	/**
	 * 从其中取出了指定列的表的名称
	 * 
	 */
	public String getTableName(int column) throws SQLException {
		checkIndex(column);
		return this.columnsInfo[column - 1].getTable();
	}

	/**
	 * 返回指定表的指定列的规范且区分大小写的表的 catalog 名称
	 * 
	 */
	public String getCatalogName(int column) throws SQLException {
		checkIndex(column);
		String s = this.columnsInfo[column - 1].getCatalog();

		// A blank catalog counts as missing, and one that is present is returned trimmed.
		if (s != null && s.trim().length() > 0)
			return s.trim();

		if (this.stmt != null) {
			return this.stmt.connection.getCatalog();
		}
		return "";
	}

	/**
	 * 取出指定表的指定列的 SQL 类型
	 * 
	 */
	public int getColumnType(int column) throws SQLException {
		checkIndex(column);
		return this.columnsInfo[column - 1].getJdbcSqlType();
	}

	/**
	 * 检索用于此 ResultSet 对象中指定列的 DBMS 特定类型名称
	 * 
	 */
	public String getColumnTypeName(int column) throws SQLException {
		checkIndex(column);
		String typeName = this.columnsInfo[column - 1].getTypeName();
		// Without a stored type name, one is built from the internal type, the JDBC type and the
		// original interval scale.
		if (typeName == null || typeName.equals(""))
		{
			int dataType = this.columnsInfo[column - 1].getCType();
			int jdbcType = this.columnsInfo[column - 1].getJdbcSqlType();
			int scale = this.columnsInfo[column - 1].getOrigIntervalScale();
			typeName = getTypeName(dataType,jdbcType,scale);
		}
		return typeName;
	}

	/**
	 * 指示指定的列是否明确不可写入
	 * 
	 */
	public boolean isReadOnly(int column) throws SQLException {
		checkIndex(column);
		if(this.concurrency == ResultSet.CONCUR_READ_ONLY)
			return true;
		return false;
	}

	/**
	 * 指示对指定列进行的写入操作是否会成功
	 * 
	 */
	public boolean isWritable(int column) throws SQLException {
		checkIndex(column);
		if(this.concurrency == ResultSet.CONCUR_UPDATABLE)
			return true;
		return false;
	}

	/**
	 * 指示在指定的列中进行写入操作是否能够保证写入成功
	 * 
	 */
	public boolean isDefinitelyWritable(int column) throws SQLException {
		checkIndex(column);
		if(this.concurrency == ResultSet.CONCUR_UPDATABLE)
			return true;
		return false;
	}

	/**
	 * 返回用于从 ResultSet.get&lt;type&gt; 方法获取指定列中的值的 Java 类的完全限定名称
	 * 
	 */
	public String getColumnClassName(int column) throws SQLException {
		checkIndex(column);
		int t = this.columnsInfo[column - 1].getJdbcSqlType();

		return getClassName(t);
	}

	void checkIndex(int i) throws SQLException {
		if (i < 1 || i > getColumnCount())
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_SEQUENCE_NUMBER);
	}

}
