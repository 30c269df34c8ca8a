/*
 * Caches rows inserted through a row set as lists of parameter values, each paired with a copy of
 * its per-field updated flags, and moves a cursor over them. currentRow is 0-based, with -1 before
 * the first row and the cache size after the last row. insRowAt records the index the next insRow
 * will take, provided setInsRowAt is called first.
 */
package dm6.jdbc.driver;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Insert缓存 Insert时，需要将插入行的值保存起来。
 * 
 * 
 */
public class DmdbRowSetInsCache {
	ArrayList row;
	ArrayList insCache = new ArrayList();// 将参数存储，生成数组
	ArrayList ifUpdated = new ArrayList();// 存储每个字段是否update

	ArrayList Lengths = new ArrayList();
	int currentRow = -1;
	int insRowAt = -1;

	// 将一行插入值及各字段的更新标志加入缓存
	void insRow(DmdbParamValue[] params, boolean[] updatedParam,
			Vector lengths) {
		// The list holds the same DmdbParamValue references as params; only the flags are copied
		// into a new array.
		this.row = new ArrayList(params.length);
		boolean[] ifUpd = new boolean[updatedParam.length];
		int i;
		for (i = 0; i < params.length; i++) {
			this.row.add(i, params[i]);
		}
		for (i = 0; i < updatedParam.length; i++) {
			ifUpd[i] = updatedParam[i];
		}
		insCache.add(this.row);
		ifUpdated.add(ifUpd);
	}

	/**
	 * 获取一行数组值
	 * 
	 * @param rowId
	 */
	ArrayList getOneRow(int rowId) {
		return (ArrayList) insCache.get(rowId);
	}

	/**
	 * 获取某行的某个字段值
	 * 
	 * @param fieldNum
	 */
	DmdbParamValue getField(int fieldNum) {
		// fieldNum is 1-based, and row is reused as scratch and left pointing at the row that was
		// read.
		this.row = (ArrayList) this.insCache.get(this.currentRow);
		return (DmdbParamValue) this.row.get(fieldNum - 1);
	}

	/**
	 * 获取insRow行的某个字段值
	 * 
	 * @param fieldNum
	 */
	DmdbParamValue getInsField(int fieldNum) {
		this.row = (ArrayList) this.insCache.get(this.insRowAt);
		return (DmdbParamValue) this.row.get(fieldNum - 1);
	}

	/**
	 * 将行定位为 CachedRowSet 对象中的第一行
	 */
	boolean first() {
		if (this.insCache.size() < 1)
			return false;
		this.currentRow = 0;
		return true;
	}

	/**
	 * 将行定位为 CachedRowSet 对象中的最后一行
	 */
	boolean last() {
		if (this.insCache.size() < 1)
			return false;
		this.currentRow = this.insCache.size() - 1;
		return true;
	}

	/**
	 * 将游标向前移动一行
	 */
	boolean next() {
		if (this.insCache.size() < 1)
			return false;
		if (this.currentRow == -1) {// 当RowSet有数据的时候，在before
									// first位置使用next的时候，必须跳到第一行
			this.currentRow++;
			return true;
		} else if (this.currentRow < this.insCache.size()) {
			// From row k the cursor moves to k+1, and it returns false when that passes the last
			// row, leaving the cursor after the last row.
			this.currentRow++;
			if (this.currentRow == this.insCache.size())
				return false;
			else
				return true;
		}
		return false;
	}

	/**
	 * 将游标移动到当前位置之前的一行
	 */
	boolean previous() {
		if (this.currentRow > 0) {
			this.currentRow--;
			if (this.currentRow == -1)
				return false;
			return true;
		} else
			return false;
	}

	/**
	 * 将行定位为 CachedRowSet 对象中的一个指定行，即新的行号
	 * 
	 * @param rows
	 */
	boolean absolute(int rows) {
		// rows is 1-based: with 3 rows, absolute(2) sets currentRow 1, and absolute(5) sets 3 and
		// returns false. A negative value returns false and 0 returns true, both without moving.
		if (this.insCache.size() == 0) {
			this.currentRow = -1;
			return false;
		} else if (rows < 0)
			return false;
		else if (rows > 0) {
			if (rows > this.insCache.size()) {
				this.currentRow = this.insCache.size();
				return false;
			}
			this.currentRow = rows - 1;
		}
		return true;
	}

	/**
	 * 获取当前行号
	 */
	int getRow() {
		if (this.insCache.size() == 0 || this.currentRow == -1
				|| this.currentRow >= this.insCache.size())
			return 0;
		return this.currentRow + 1;
	}

	public int getRowNum() {
		return this.insCache.size();
	}

	public void setInsRowAt() {
		// Example: with 2 cached rows this sets 2, the index insRow gives the next row, and
		// getInsField reads it once it is added.
		this.insRowAt = this.insCache.size();
	}

	public void resetInsRowAt() {
		this.insRowAt = -1;
	}

	public int getInsRowAt() {
		return this.insRowAt;
	}
}
