package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.DBError;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Type helpers shared by DmdbResultSetMetaData and DmdbParameterMetaData, and their
 * java.sql.Wrapper methods.
 */
public abstract class DmdbDataTypeMetaData {

	/**
	 * True for the numeric types, which are all signed; the server's TINYINT is too.
	 */
	boolean signed(int jdbcType) {
		switch (jdbcType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The type name for a column or parameter the server sent none for. Where one server type
	 * stands for two names, jdbcType chooses between them as DmdbType.CTypeToJdbcType set it.
	 */
	String getTypeName(int cType, int jdbcType, int intervalScale) {
		switch (cType) {
		case DmdbType.DATA_CHAR:
			return "CHAR";
		case DmdbType.DATA_VARCHAR2:
			return "VARCHAR2";
		case DmdbType.DATA_VARCHAR:
			return "VARCHAR";
		case DmdbType.DATA_BIT:
			return (jdbcType == Types.BOOLEAN) ? "BOOLEAN" : "BIT";
		case DmdbType.DATA_VARBIT:
			return "VARBIT";
		case DmdbType.DATA_TINYINT:
			return "TINYINT";
		case DmdbType.DATA_SMALLINT:
			return "SMALLINT";
		case DmdbType.DATA_INT:
			return "INTEGER";
		case DmdbType.DATA_INT64:
			return "BIGINT";
		case DmdbType.DATA_DEC:
		case DmdbType.DATA_DEC_INT64:
			return (jdbcType == Types.NUMERIC) ? "NUMERIC" : "DECIMAL";
		case DmdbType.DATA_FLOAT:
			return "REAL";
		case DmdbType.DATA_DOUBLE:
			return (jdbcType == Types.FLOAT) ? "FLOAT" : "DOUBLE";
		case DmdbType.DATA_BLOB:
			return (jdbcType == Types.BLOB) ? "BLOB" : "IMAGE";
		case DmdbType.DATA_BOOLEAN:
			return "BOOLEAN";
		case DmdbType.DATA_DATE:
			return "DATE";
		case DmdbType.DATA_TIME:
			return "TIME";
		case DmdbType.DATA_DATETIME:
			return "DATETIME";
		case DmdbType.DATA_BINARY:
			return "BINARY";
		case DmdbType.DATA_VARBINARY:
			return "VARBINARY";
		case DmdbType.DATA_TEXT:
			return (jdbcType == Types.CLOB) ? "CLOB" : "TEXT";
		case DmdbType.DATA_INTERVAL_YM:
		case DmdbType.DATA_INTERVAL_DT:
			return DmdbType.interval_dtype_to_name(intervalScale);
		case DmdbType.DATA_NULL:
			return "NULL";
		default:
			return "";
		}
	}

	/**
	 * The class of the object DmdbGetValue.getObject returns for jdbcType.
	 */
	String getClassName(int jdbcType) {
		switch (jdbcType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return "java.math.BigDecimal";
		case Types.REAL:
			return "java.lang.Float";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return "java.lang.String";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return "[B";
		case Types.BLOB:
			return "java.sql.Blob";
		case Types.CLOB:
			return "java.sql.Clob";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		default:
			// JAVA_OBJECT holds either interval class, which jdbcType cannot tell apart.
			return "java.lang.Object";
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (!iface.isInstance(this))
			DBError.throwUnsupportedSQLException();
		return iface.cast(this);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
