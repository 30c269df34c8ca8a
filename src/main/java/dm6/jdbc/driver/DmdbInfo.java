package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.Const;

/**
 * Information from database after a SQL statement execution. <br>
 */
public class DmdbInfo implements Cloneable {
	private DmdbColumn[] columnsInfo = null; // 列信息
	private DmdbParameter[] paramsInfo = null; // 参数信息
	private long rowCount = 0; // 影响的行数或记录集中的行数
	private byte[] rowid;
	private boolean hasResultSet = false;
	private boolean updatable = false;

	private String PrintMsg = null;

	private int refHandle; // 引用句柄
	private int sqlcode = 0;

	// 后台返回语句类型
	private int retStmtType = -1;

	// 是否可以缓存，false :代表不能缓存//默认为true
	private boolean canCache = true;

	public final void setColumnsInfo(DmdbColumn[] arr) {
		this.columnsInfo = arr;
	}

	/**
	 * 返回存有列信息的数组对象
	 * 
	 * @return 列信息
	 */
	public final DmdbColumn[] getColumnsInfo() {
		return this.columnsInfo;
	}

	/**
	 * Saves all input/output parameters' metadata info. <br>
	 * 
	 * @param arr 存有参数信息的数组对象
	 */
	public final void setParamsInfo(DmdbParameter[] arr) {
		this.paramsInfo = arr;
	}

	/**
	 * Obtain a reference to all input/output parameters' metadata info. <br>
	 * 
	 * @return 参数信息
	 */
	public final DmdbParameter[] getParamsInfo() {
		return this.paramsInfo;
	}

	/**
	 * Returns column number. <br>
	 * 
	 * @return 列数
	 */
	public final int getColumnCount() {
		// A null array counts as zero columns, and the same holds for parameters below.
		return this.columnsInfo == null ? 0 : this.columnsInfo.length;
	}

	/**
	 * Returns parameter number. <br>
	 * 
	 * @return 参数数目
	 */
	public final int getParameterCount() {
		return this.paramsInfo == null ? 0 : this.paramsInfo.length;
	}

	/**
	 * Returns the out/inout parameters' number. <br>
	 * 
	 * @return out/inout parameters' number
	 *
	 */
	public final int getOutParamCount() {
		int count = 0;
		// The loop bound goes through getParameterCount, so a null paramsInfo gives 0 instead of
		// throwing. Every parameter whose inOutType is not 0 is counted.
		for (int i = 0; i < getParameterCount(); i++)
			if (this.paramsInfo[i].getInOutType() != Const.DM_PARA_IO_IN)
				count++;
		return count;
	}

	/**
	 * Sets row count. <br>
	 * 
	 * @param result DML statement executed, update count; DQL
	 *               statement,returns total row count in the result set; Calling
	 *               method or procedure; returns 0.
	 */
	public final void setRowCount(long result) {
		this.rowCount = result;
	}

	/**
	 * Returns row count. <br>
	 * 
	 * @return 当SQL语句执行时，影响到的记录的行数
	 */
	public final long getRowCount() {
		return this.rowCount;
	}

	public final boolean getHasResultSet() {
		return this.hasResultSet;
	}

	public final void setHasResultSet(boolean result) {
		this.hasResultSet = result;
	}

	public final void setRowId(byte[] rowid) {
		this.rowid = rowid;
	}

	public final byte[] getRowId() {
		return this.rowid;
	}

	// 设置PrintMsg信息
	public final void setPrintMsg(String msg) {
		this.PrintMsg = msg;
	}

	public final String getPrintMsg() {
		return this.PrintMsg;
	}

	public final void setRefHandle(int handle) {
		this.refHandle = handle;
	}

	public final int getRefHandle() {
		return this.refHandle;
	}

	public final void setSQLCode(int code) {
		this.sqlcode = code;
	}

	public final int getSQLCode() {
		return this.sqlcode;
	}

	public final boolean getUpdatable() {
		return this.updatable;
	}

	public final void setUpdatable(boolean val) {
		this.updatable = val;
	}

	/**
	 * Returns ret stmt Type. <br>
	 * 
	 * @return 服务端返回的语句类型
	 */
	public final int getRetStmtType() {
		return retStmtType;
	}

	/**
	 * set Return StmtType. <br>
	 * 
	 * @param stmtType 返回的语句类型
	 * 
	 */
	public final void setRetStmtType(int stmtType) {
		this.retStmtType = stmtType;

	}

	/**
	 * set if RetStmtType is typeQuery? <br>
	 * 
	 * @return boolean true :，Query false :非Query
	 */
	public final boolean isRetStmtTypeQuery() {
		// Only these three codes are treated as queries. Every other value, including the default
		// -1, returns false.
		if (retStmtType == Const.RET_DML_CALL || retStmtType == Const.RET_DML_SELECT
				|| retStmtType == Const.RET_DML_CURSOR_OPEN) {
			return true;
		}
		return false;

	}

	/**
	 * Set Can Cache. <br>
	 * 是否缓存
	 * 
	 * @param val 是否缓存
	 */
	public final void setCanCache(boolean val) {
		this.canCache = val;
	}

	/**
	 * Returns get Can Cache val. <br>
	 * 
	 * @return boolean true 可缓存 false 不可缓存
	 */
	public final boolean getCanCache() {
		return canCache;
	}

	@Override
	public final Object clone() {
		DmdbInfo dbInfo = null;
		try {
			// The clone is deep: each array is copied and each element is replaced by its own
			// clone(). A null element would throw NullPointerException. PrintMsg and the scalar
			// fields are shared or copied as they are.
			dbInfo = (DmdbInfo) super.clone();
			if (this.columnsInfo != null) {
				dbInfo.columnsInfo = this.columnsInfo.clone();
				for (int i = 0; i < this.columnsInfo.length; i++) {
					dbInfo.columnsInfo[i] = (DmdbColumn) this.columnsInfo[i].clone();
				}
			}
			if (this.paramsInfo != null) {
				dbInfo.paramsInfo = this.paramsInfo.clone();
				for (int i = 0; i < this.paramsInfo.length; i++)
					dbInfo.paramsInfo[i] = (DmdbParameter) this.paramsInfo[i].clone();
			}
			if (this.rowid != null)
				dbInfo.rowid = this.rowid.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return dbInfo;
	}
}
