package dm6.jdbc.driver;

import dm6.jdbc.util.Convertion;

/**
 * The Field class for Dmdb. <br>
 */
public class DmdbField implements Cloneable {
	/**
	 * Each name below is kept as raw bytes plus a String decoded from them on first read, using
	 * serverEncoding. The lone String fields are set directly.
	 */
	private byte[] catalog = null; // 目录名，即Database名
	private String cataName = null;
	private byte[] schema = null; // 模式名
	private String schName = null;
	private byte[] table = null;
	private String tabName = null;
	private byte[] name = null; // 别名
	private String colName = null;
	private int jdbcSqlType = 0;
	private byte[] typeName = null; // 数据类型名称
	private String typeNameStr = null;
	private int cType = 0;
	/**
	 * DmdbInfo.getOutParamCount counts any value other than 0 as an out or inout parameter, so
	 * this default of 3 is counted.
	 */
	private short inOutType = 3;
	private int origIntervalScale = 0;
	private int lengthInBytes = 0; // 数据类型长度
	private int precision = 0; // 数据类型精度------------current precision
	/**
	 * Kept apart from precision. The two setters and getters never touch each other's value.
	 */
	private int jdbcPrec = 0;
	private int scale = 0; // current scale
	private boolean nullable = false;
	private boolean identity = false;
	private boolean isLob = false;

	// 以下属性用以更新
	private short dbid = 0;
	private int schid = 0;
	private int tabid = 0;
	private short colid = 0;
	private String baseCatalog = null; // 数据库名
	private String baseSchema = null; // 模式名
	private String baseTable = null; // 表名
	private String baseColumn = null; // 列名
	private String serverEncoding = null;

	/**
	 * Creates a field based on information fetched. <br>
	 * 
	 * @param conn 数据库连接
	 */
	public DmdbField(DmdbConnection conn) {
		// The encoding is read once here, and every later lazy decode in this field uses this
		// stored value.
		this.serverEncoding = conn.getServerEncoding();
	}

	/**
	 * Gets the stored field length in bytes. <br>
	 * 
	 * @return 字段的字节长度
	 */
	public final int getLengthInBytes() {
		return this.lengthInBytes;
	}

	public final void setJdbcSqlType(int type) {
		this.jdbcSqlType = type;
	}

	/**
	 * A len of 0 or less keeps the previous bytes, so a name that was never set still reads back
	 * as "". The bytes are copied, so the caller may reuse buf.
	 */
	public final void setTypeName(byte[] buf, int offset, int len) {
		if (len > 0) {
			this.typeName = new byte[len];
			System.arraycopy(buf, offset, typeName, 0, len);
		}
	}

	/**
	 * Obtain Data Type Name of the Field. <br>
	 * 
	 * @return 数据类型名称
	 */
	public final String getTypeName() {
		if (typeName == null)
			return "";
		// Decoded once and cached. Later calls return the cached string without decoding again.
		if (this.typeNameStr == null) {
			this.typeNameStr = Convertion.getString(typeName, 0, typeName.length, this.serverEncoding);
		}
		return this.typeNameStr;
	}

	/**
	 * Gets conversion-relative field type used for data conversion. <br>
	 * 
	 * @return 数据类型
	 */
	public final int getCType() {
		return this.cType;
	}

	public final void setCType(int type) {
		this.cType = type;
	}

	/**
	 * A name set here wins in getName over bytes given to setName2.
	 */
	public final void setName(String name) {
		colName = name;
	}

	/**
	 * Sets the raw name bytes of the Field. <br>
	 * 
	 * @param buf    源缓冲区
	 * @param offset 起始偏移
	 * @param len    长度
	 */
	public final void setName2(byte[] buf, int offset, int len) {
		// Same rule as setTypeName: a non-positive len leaves the stored bytes as they were.
		if (len > 0) {
			name = new byte[len];
			System.arraycopy(buf, offset, name, 0, len);
		}
	}

	/**
	 * Sets the byte length too, from the type set before: the stored length of a fixed-length type,
	 * else the precision.
	 */
	public final void setPrecision(int precision) {
		this.precision = precision;
		this.lengthInBytes = DmdbType.dtype_is_fixed_low(cType) ? DmdbType.dtype_get_internal_len_low(cType, precision)
				: precision;
	}

	public final void setJdbcPrecision(int precision) {
		this.jdbcPrec = precision;
	}

	public final void setScale(int scale) {
		this.scale = scale;
	}

	public final void setInOutType(short type) {
		this.inOutType = type;
	}

	public final void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public final void setIdentity(boolean identity) {
		this.identity = identity;
	}

	public final void setIsLob(boolean isLob) {
		this.isLob = isLob;
	}

	public final void setDbID(short dbid) {
		this.dbid = dbid;
	}

	public final void setBaseCatalog(String catalog) {
		this.baseCatalog = catalog;
	}

	public final void setSchemaID(int schid) {
		this.schid = schid;
	}

	public final void setBaseSchema(String schema) {
		this.baseSchema = schema;
	}

	public final void setTableID(int tabid) {
		this.tabid = tabid;
	}

	public final void setBaseTable(String table) {
		this.baseTable = table;
	}

	public final void setColID(short colid) {
		this.colid = colid;
	}

	public final void setBaseColumn(String column) {
		this.baseColumn = column;
	}

	/**
	 * Order matters: the direct colName comes first, then the decoded bytes, then "" when neither
	 * was set.
	 */
	public final String getName() {
		if (colName != null)
			return colName;
		if (name == null)
			return "";
		colName = Convertion.getString(name, 0, name.length, this.serverEncoding);
		return colName;
	}

	public final int getJdbcSqlType() {
		return this.jdbcSqlType;
	}

	/**
	 * Gets the field precision. <br>
	 * 
	 * @return 数据类型精度
	 */
	public final int getPrecision() {
		return this.precision;
	}

	public final int getJdbcPrecision() {
		return this.jdbcPrec;
	}

	/**
	 * Gets the field scale. <br>
	 * 
	 * @return 数据类型标度
	 */
	public final int getScale() {
		return this.scale;
	}

	/**
	 * Gets the parameter in/out type. <br>
	 * 
	 * @return 输入输出类型
	 */
	public final short getInOutType() {
		return this.inOutType;
	}

	public final boolean getNullable() {
		return this.nullable;
	}

	public final boolean getIdentity() {
		return this.identity;
	}

	public final boolean getIsLob() {
		return this.isLob;
	}

	public final short getDbID() {
		return this.dbid;
	}

	public final String getBaseCatalog() {
		return this.baseCatalog;
	}

	public final int getSchemaID() {
		return this.schid;
	}

	public final String getBaseSchema() {
		return this.baseSchema;
	}

	public final int getTableID() {
		return this.tabid;
	}

	public final String getBaseTable() {
		return this.baseTable;
	}

	public final short getColID() {
		return this.colid;
	}

	public final String getBaseColumn() {
		return this.baseColumn;
	}

	public final int getOrigIntervalScale() {
		return this.origIntervalScale;
	}

	public final void setOrigIntervalScale(int scale) {
		this.origIntervalScale = scale;
	}

	public final void setCatalog(byte[] buf, int offset, int len) {
		if (len > 0) {
			this.catalog = new byte[len];
			System.arraycopy(buf, offset, catalog, 0, len);
		}
	}

	public final void setSchema(byte[] buf, int offset, int len) {
		if (len > 0) {
			this.schema = new byte[len];
			System.arraycopy(buf, offset, schema, 0, len);
		}
	}

	public final void setTable(byte[] buf, int offset, int len) {
		if (len > 0) {
			this.table = new byte[len];
			System.arraycopy(buf, offset, table, 0, len);
		}
	}

	/**
	 * Obtain Name of the database of the Field. <br>
	 * 
	 * @return 返回字段所属的数据库名称
	 */
	public final String getCatalog() {
		// Same lazy pattern as getTypeName. No bytes gives "", and the decoded string is cached
		// after the first call.
		if (catalog == null)
			return "";
		if (cataName == null)
			cataName = Convertion.getString(catalog, 0, catalog.length, this.serverEncoding);
		return cataName;
	}

	/**
	 * Obtain Name of schema of the Field. <br>
	 * 
	 * @return 返回字段所属的模式名称
	 */
	public final String getSchema() {
		if (schema == null)
			return "";
		if (schName == null)
			schName = Convertion.getString(schema, 0, schema.length, this.serverEncoding);
		return schName;
	}

	/**
	 * Obtain Name of table of the Field. <br>
	 * 
	 * @return 返回字段所属的表名称
	 */
	public final String getTable() {
		if (table == null)
			return "";
		if (tabName == null)
			tabName = Convertion.getString(table, 0, table.length, this.serverEncoding);
		return tabName;
	}

	@Override
	public Object clone() {
		DmdbField fld = null;
		try {
			// The byte arrays are copied so the two fields share no mutable state. The cached
			// Strings are shared as they are. Since the class implements Cloneable the catch
			// should not run, but if it did, null would be returned.
			fld = (DmdbField) super.clone();
			if (this.catalog != null)
				fld.catalog = this.catalog.clone();
			if (this.schema != null)
				fld.schema = this.schema.clone();
			if (this.table != null)
				fld.table = this.table.clone();
			if (this.name != null)
				fld.name = this.name.clone();
			if (this.typeName != null)
				fld.typeName = this.typeName.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return fld;
	}
}
