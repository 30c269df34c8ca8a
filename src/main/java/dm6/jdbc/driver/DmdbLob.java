/*
 * Holds a LOB column value taken from a result set, a callable statement or a rowset, together
 * with the ids that locate it in the database. value is the stored form: a flag byte, then a
 * 4-byte length at offset 1. An in-row value has its data from offset 5, while an off-row value
 * carries locator ids that getIds reads into the fields. Constructors that take a statement call
 * getIds at once, so value must already hold at least its flag byte.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.util.Convertion;

import java.sql.SQLException;

public class DmdbLob implements Cloneable {
	DmdbStatement statement; // 创建当前LOB的语句句柄
	short dbid; // 数据库id
	int schid; // 模式号
	int tabid; // 表号
	int rowid_high; // 行号
	int rowid_low;
	short colid; // 列号
	short colIndex; // 当前列在结果集中的索引
	byte[] value; // LOB的存储形式
	boolean fromRowSetFlag = false; // 是否从rowset来的
	boolean isUpdated = false;
	long curPos = -1;

	/**
	 * With no statement, getIds is never run and getLobLen reads the length from value.
	 */
	public DmdbLob(byte[] buf) {
		value = buf;
		fromRowSetFlag = true;
		statement = null;
	}

	protected DmdbLob(DmdbCallableStatement cstmt, int columnIndex, byte[] buf) throws SQLException {
		statement = cstmt;
		colIndex = (short) columnIndex;
		this.value = buf;
		getIds();
	}

	/**
	 * 构造函数. <br>
	 * 
	 * @param stmt               创建LOB的语句句柄
	 * @param columnIndex        列索引号
	 * @param curPos             当前Lob在结果集中的位置
	 * @exception SQLException 发生异常
	 */
	public DmdbLob(DmdbStatement stmt, int columnIndex, long curPos) throws SQLException {
		statement = stmt;
		colIndex = (short) columnIndex;
		this.curPos = curPos;
		value = ((DmdbResultSet) statement.getResultSet()).getByteArrayValue(colIndex);
		getIds();
	}

	/**
	 * For an off-row value, dbid is read at offset 5, tabid at 7 and colid at 19. The 8 bytes at
	 * offsets 11 to 18 are reversed and then split into rowid_high and rowid_low.
	 */
	protected void getIds() throws SQLException {
		// 首字节为2表示值不在行内
		if (value[0] == Const.FLD_TEXT_OFF_ROW) {
			byte[] rowidBytes = new byte[8];
			dbid = Convertion.getShort(value, 5);
			tabid = Convertion.getInt(value, 7);
			for (int i = 0; i < 8; i++)
				rowidBytes[i] = value[18 - i];
			rowid_high = Convertion.getInt(rowidBytes, 4); // 取高位
			rowid_low = Convertion.getInt(rowidBytes, 0); // 取低位
			colid = Convertion.getShort(value, 19);
		} else
			// 值在行内
		{
			// An in-row value has no locator, so the ids are set only for an updatable result set.
			// They come from its current row id and from the metadata of column colIndex, which is
			// 1-based.
			if (statement.dbInfo.getUpdatable()) {
				rowid_high = ((DmdbResultSet) statement.getResultSet()).getRowidHigh();
				rowid_low = ((DmdbResultSet) statement.getResultSet()).getRowidLow();
				dbid = statement.dbInfo.getColumnsInfo()[colIndex - 1].getDbID();
				tabid = statement.dbInfo.getColumnsInfo()[colIndex - 1].getTableID();
				colid = statement.dbInfo.getColumnsInfo()[colIndex - 1].getColID();
			}
		}
	}

	protected boolean isValueInRow() {
		if (value[0] == Const.FLD_TEXT_OFF_ROW) {
			return false;
		} else
			return true;
	}

	/**
	 * Falls back to the stored length whenever there is no statement or dbInfo to consult, as for
	 * rowset data or a clone.
	 */
	protected int getLobLen() {
		// 从rowset来的数据
		if (fromRowSetFlag)
			return Convertion.getInt(value, 1);

		if (statement == null)
			return Convertion.getInt(value, 1);

		if (statement.dbInfo == null)
			return Convertion.getInt(value, 1);

		// 可更新结果集中已更新的LOB长度未知
		if (!fromRowSetFlag && statement.dbInfo.getUpdatable() && isUpdated) {
			return -1;
		} else
			return Convertion.getInt(value, 1);
	}

	protected byte[] getValueInRow() throws SQLException {
		if (!isValueInRow())
			return null;
		// Example: a value made of a flag byte, the length 3 and 3 data bytes yields those 3
		// bytes, copied from offset 5.
		int len = Convertion.getInt(value, 1);
		byte[] val = new byte[len];
		System.arraycopy(value, 5, val, 0, len);
		return val;
	}

	@Override
	public Object clone() {
		DmdbLob lob = null;
		try {
			lob = (DmdbLob) super.clone();
			// The clone is detached from the statement and gets its own copy of value, so
			// getLobLen on it returns the stored length.
			lob.statement = null;
			if (this.value != null)
				lob.value = this.value.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return lob;
	}
}
