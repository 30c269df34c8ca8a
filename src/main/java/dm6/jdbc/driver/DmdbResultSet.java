/*
 * Implements a JDBC ResultSet over rows a DmdbStatement receives from the server. Every cursor
 * move goes through moveTo, which either repositions inside the DmdbResultSetCache window or has
 * statement.m_csi fetch a new window starting at the target row. Getters take the current row's
 * raw bytes through getByteArrayValue and decode them with DmdbGetValue, using each column's
 * DmdbColumn metadata. Updates are staged per column in updValues through DmdbSetValue, then
 * turned into INSERT, UPDATE or DELETE SQL against the row's table and run by a prepared statement
 * on the same connection, with rows matched by rowid. A complete result whose SQL is registered
 * can also be stored in DmdbCachedResultSet as a clone that has no statement.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;
import dm6.jdbc.util.StringUtil;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * Cursor over the rows of one result. rsCache holds the rows [startRow, startRow + rsCache.rownum)
 * (0-based absolute numbers); other rows are fetched from the server by their absolute number.
 * currentRow is -1 before the first row and the row count after the last. rowCount is
 * Long.MAX_VALUE while the server has not told it.
 */
public class DmdbResultSet implements ResultSet, Cloneable {
	/**
	 * Owning statement; it is null in a clone, which is why getMetaData and getCursorName test it
	 * before use.
	 */
	DmdbStatement statement = null;
	DmdbInfo dbInfo = null;
	/**
	 * The statement's own cache object, which a FETCH refills in place, so only the window
	 * [startRow, startRow + rownum) is readable at a time.
	 */
	DmdbResultSetCache rsCache = null;
	/**
	 * Descriptors in select-list order, where slot i is 1-based column i + 1; its length also
	 * sizes updValues.
	 */
	DmdbColumn[] cols = new DmdbColumn[0];
	DmdbGetValue getValue = null;
	DmdbSetValue setValue = null;
	long startRow = 0L;
	long rowCount = 0L;
	long currentRow = -1L;
	/**
	 * Cap taken from the statement; 0, or a value not below rowCount, leaves the row count
	 * uncapped, as limit() shows.
	 */
	int maxRows = 0;
	/**
	 * TYPE_FORWARD_ONLY makes every move except next() fail in checkScroll.
	 */
	int type = TYPE_FORWARD_ONLY;
	/**
	 * init can lower this to read-only, and a clone is always read-only; checkUpdatable tests it
	 * on the update paths.
	 */
	int concurrency = CONCUR_READ_ONLY;
	int holdability = HOLD_CURSORS_OVER_COMMIT;
	int fetchDirection = FETCH_FORWARD;
	int fetchSize = 0;
	/**
	 * Copied from the connection; it decides whether findColumn compares labels with
	 * equalsIgnoreCase.
	 */
	boolean ignoreCase = false;
	boolean closed = false;
	/**
	 * Set by value() on each indexed getter, so wasNull() reports the last value read; moves and
	 * updates leave it unchanged.
	 */
	boolean wasNullFlag = false;
	/**
	 * Only init adds a warning here, when an updatable request is downgraded.
	 */
	SQLWarning warnings = null;

	// Pending values of updateXxx, one per column; null where the column was not updated.
	DmdbParamValue[] updValues = new DmdbParamValue[0];
	/**
	 * True from moveToInsertRow until moveToCurrentRow or any cursor move. While it is set,
	 * checkRow rejects getters and updColumn accepts columns without a current row.
	 */
	boolean onInsertRow = false;
	/**
	 * Holds the insert row's staged values for insertRow; a clone gets a fresh one.
	 */
	DmdbRowSetInsCache insCache = new DmdbRowSetInsCache();

	/**
	 * An empty result set, for a prepared query that produced none.
	 */
	public DmdbResultSet() {
	}

	/**
	 * The statement's current result set. The cache is the statement's, already holding the
	 * first batch of rows.
	 */
	public DmdbResultSet(DmdbResultSetCache c, DmdbInfo i) throws SQLException {
		// init must run first, because putCache reads the statement, dbInfo and row counts that
		// init sets.
		init(c, i);
		putCache();
	}

	/**
	 * With fetchAll every row is read here, from row 0, so that the result set needs neither the
	 * statement nor its cache once the caller closes the statement.
	 */
	public DmdbResultSet(DmdbResultSetCache c, DmdbInfo i, boolean fetchAll)
			throws SQLException {
		init(c, i);
		if (fetchAll) {
			statement.m_csi.fetch(statement, 0L, true, this);
			// Resetting the window and count to what the cache now holds lets putCache below see a
			// complete result: reading 37 rows gives startRow 0, rowCount 37 and rownum 37.
			startRow = 0L;
			rowCount = rsCache.rownum;
		}
		putCache();
	}

	private void init(DmdbResultSetCache c, DmdbInfo i) throws SQLException {
		// All cursor settings below are copied from the statement at this moment, so later changes
		// to the statement do not reach this result set.
		statement = c.statement;
		dbInfo = i;
		rsCache = c;
		cols = i.getColumnsInfo();
		// Long.MAX_VALUE here means the count is not known yet; count() or an empty FETCH in
		// moveTo fills it in later.
		rowCount = i.getRowCount();
		maxRows = statement.maxRows;
		type = statement.resultSetType;
		holdability = statement.resultSetHoldability;
		fetchDirection = statement.fetch_direction;
		fetchSize = statement.row_prefetch;
		ignoreCase = statement.connection.getIgnoreCase();
		concurrency = statement.resultSetConcurrency;
		// If an updatable cursor is asked for on a result the server marks as not updatable, the
		// cursor is downgraded with a warning instead of failing the query.
		if (concurrency == CONCUR_UPDATABLE && !i.getUpdatable()) {
			concurrency = CONCUR_READ_ONLY;
			warnings = DBError.addSQLWarning(warnings, ErrorDefinition.ECJDBC_INVALID_RESULTSET_TYPE);
		}
		String enc = statement.connection.getServerEncoding();
		// Both converters take the connection's server encoding for character data. The decoder
		// also gets the statement and its row-set flag.
		getValue = new DmdbGetValue(enc, statement, statement.fromRowSetFlag);
		setValue = new DmdbSetValue(enc);
		// One pending slot per column, all null at first, meaning nothing is staged.
		updValues = new DmdbParamValue[cols.length];
	}

	/**
	 * A result set holding all its rows whose SQL is listed in conf.txt goes into the result-set
	 * cache as a clone, keyed by the SQL and the parameter values.
	 */
	private void putCache() {
		// Every condition must hold: caching is enabled, the SQL is registered, the server allows
		// caching, and the window covers all rows, starting at 0 with rownum at least a known
		// rowCount. With rowCount 40, a 40-row window from 0 is stored; a 20-row window or an
		// unknown count is not.
		if (DmdbConnection.maxCachedResultSet > 0 && statement.originalSql != null
				&& DmdbConnection.sqlMap.containsKey(statement.originalSql)
				&& dbInfo.getCanCache() && startRow == 0L
				&& rowCount != Long.MAX_VALUE && rsCache.rownum >= rowCount) {
			// A clone is stored so the cached copy has its own position and buffer, and is not
			// affected when this cursor moves or the statement fetches again.
			DmdbCachedResultSet.putResultSet(statement.originalSql,
					statement.getParams(), (DmdbResultSet) clone());
		}
	}

	/**
	 * A self-contained copy: its own dbInfo and row buffer, no statement, positioned before the
	 * first row. LOBs are read from the row bytes.
	 */
	public Object clone() {
		DmdbResultSet rs = null;
		try {
			// super.clone copies every field, including startRow and rowCount, so the clone's
			// window matches its buffer. Fields that would still be shared or tied to the
			// statement are replaced below.
			rs = (DmdbResultSet) super.clone();
			if (dbInfo != null) {
				rs.dbInfo = (DmdbInfo) dbInfo.clone();
				rs.cols = rs.dbInfo.getColumnsInfo();
			}
			if (rsCache != null) {
				// The cache is replaced by its clone and pointed at the clone's own descriptors
				// through setCols.
				rs.rsCache = (DmdbResultSetCache) rsCache.clone();
				rs.rsCache.setCols(rs.cols);
			}
			if (getValue != null)
				rs.getValue = new DmdbGetValue(getValue.serverEncoding, null, true);
			rs.statement = null;
			rs.currentRow = -1L;
			// Update SQL is run through statement.connection in execute(), and the clone has no
			// statement, so it is forced to read-only.
			rs.concurrency = CONCUR_READ_ONLY;
			rs.closed = false;
			rs.wasNullFlag = false;
			rs.warnings = null;
			rs.updValues = new DmdbParamValue[rs.cols.length];
			rs.onInsertRow = false;
			rs.insCache = new DmdbRowSetInsCache();
		} catch (CloneNotSupportedException e) {
			// Not reached in practice, since the class implements Cloneable; if it were, null
			// would be returned.
			e.printStackTrace();
		}
		return rs;
	}

	private void checkClosed() throws SQLException {
		if (closed)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_RESULTSET_CLOSED);
	}

	private void checkScroll() throws SQLException {
		checkClosed();
		// Every move except next() comes through here, so a forward-only cursor can only advance.
		if (type == TYPE_FORWARD_ONLY)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_FORWORD_ONLY_RESULTSET);
	}

	private void checkRow() throws SQLException {
		// A getter or a positioned update needs a real row: not the insert row, not before the
		// first row (currentRow -1), and not after the last (currentRow >= limit()).
		if (onInsertRow || currentRow < 0 || currentRow >= limit())
			DBError.throwSQLException(ErrorDefinition.ECJDBC_EMPTY_RESULTSET);
	}

	private void checkUpdatable() throws SQLException {
		checkClosed();
		if (concurrency != CONCUR_UPDATABLE)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_RESULTSET_IS_READ_ONLY);
	}

	/**
	 * Rows the cursor may reach: the row count cut to maxRows.
	 */
	private long limit() {
		// With maxRows 10 and 25 rows the limit is 10; with maxRows 0 it is 25. When the count is
		// unknown (Long.MAX_VALUE) and maxRows is 0, the limit stays Long.MAX_VALUE, so next()
		// keeps going until a FETCH comes back empty.
		return (maxRows > 0 && maxRows < rowCount) ? maxRows : rowCount;
	}

	/**
	 * As limit(), asking the server for the row count while it is unknown.
	 */
	private long count() throws SQLException {
		// Only the first call, made while the count is unknown, costs a server round trip. last(),
		// afterLast(), negative absolute(), isBeforeFirst and isLast depend on it.
		if (rowCount == Long.MAX_VALUE)
			rowCount = statement.m_csi.getRowCount(statement);
		return limit();
	}

	/**
	 * Moves to the 0-based absolute row, from the cache when it holds the row and otherwise by a
	 * FETCH starting at that row. Past either end the cursor stays before the first or after the
	 * last row and false is returned.
	 */
	private boolean moveTo(long row) throws SQLException {
		// Every move leaves the insert row and drops staged updates, even a move that ends off the
		// rows.
		onInsertRow = false;
		clearUpdates();
		// Negative targets, such as previous() from the first row or absolute(0), leave the cursor
		// before the first row.
		if (row < 0) {
			currentRow = -1L;
			return false;
		}
		// With limit 25, a target of 25 or more leaves currentRow at 25, which isAfterLast and
		// getCurrentRowNum read as after the last row.
		if (row >= limit()) {
			currentRow = limit();
			return false;
		}
		// Outside the window the buffer is refilled starting at the target, so the target becomes
		// cache row 0.
		if (row < startRow || row >= startRow + rsCache.rownum) {
			statement.m_csi.fetch(statement, row, false, this);
			startRow = row;
			// An empty refill means the rows end exactly at the target, so rowCount is learned
			// here and the cursor sits after the last row. For example, with an unknown count and
			// 120 rows, next() from row 119 fetches from 120, gets nothing and sets rowCount to
			// 120.
			if (rsCache.rownum == 0) {
				rowCount = row;
				currentRow = row;
				return false;
			}
		}
		// Within the same window, next() only advances the cache's own cursor. The currentRow >=
		// startRow test catches a fresh refill: after fetching from row 150, currentRow 149 lies
		// before the new window, so absolute(150 - 150) = 0 positions the cache instead. Moving
		// from before the first row takes the absolute path in the same way.
		if (row == currentRow + 1 && currentRow >= startRow)
			rsCache.next();
		else
			rsCache.absolute((int) (row - startRow));
		currentRow = row;
		return true;
	}

	private void clearUpdates() {
		Arrays.fill(updValues, null);
	}

	/**
	 * 1-based number of the current row, 0 when there is none; the position a positioned
	 * UPDATE/DELETE sends.
	 */
	public long getCurrentRowNum() {
		// Row 0 reports 1. Before the first row, or after the last (for example currentRow 25 with
		// limit 25), it reports 0.
		return (currentRow >= 0 && currentRow < limit()) ? currentRow + 1 : 0L;
	}

	/**
	 * Raw bytes of the 1-based column in the current row; null is SQL NULL. For LOBs these are the
	 * descriptor bytes.
	 */
	public byte[] getByteArrayValue(int columnIndex) throws SQLException {
		checkClosed();
		// The column index is checked before the row, so a bad index reports an invalid sequence
		// number even when the cursor is off the rows.
		if (columnIndex < 1 || columnIndex > cols.length)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_SEQUENCE_NUMBER);
		checkRow();
		// moveTo has already positioned the cache on currentRow; the cache takes a 0-based column
		// index.
		return rsCache.getBytes((short) (columnIndex - 1));
	}

	/**
	 * Halves of the current row's rowid as read from the cache; execute() joins them into the
	 * BIGINT bound in WHERE ROWID = ?.
	 */
	public int getRowidHigh() {
		return rsCache.rec4_get_rowid_high();
	}

	public int getRowidLow() {
		return rsCache.rec4_get_rowid_low();
	}

	/**
	 * First step of every indexed getter. It records NULL for wasNull() before any decoding, so
	 * the flag is set even if decoding later throws.
	 */
	private byte[] value(int columnIndex) throws SQLException {
		byte[] val = getByteArrayValue(columnIndex);
		wasNullFlag = (val == null);
		return val;
	}

	public boolean next() throws SQLException {
		checkClosed();
		// Works on every cursor type. From after the last row it asks for limit() + 1, which
		// moveTo clamps back to limit(), and it returns false.
		return moveTo(currentRow + 1);
	}

	public boolean previous() throws SQLException {
		checkScroll();
		// From before the first row, currentRow -1 gives -2, which moveTo again treats as before
		// the first row.
		return moveTo(currentRow - 1);
	}

	public boolean first() throws SQLException {
		checkScroll();
		return moveTo(0L);
	}

	public boolean last() throws SQLException {
		checkScroll();
		// count() resolves an unknown row count first. With no rows this becomes moveTo(-1), which
		// returns false and stays before the first row.
		return moveTo(count() - 1);
	}

	public void beforeFirst() throws SQLException {
		checkScroll();
		moveTo(-1L);
	}

	public void afterLast() throws SQLException {
		checkScroll();
		// Moving to count() always lands after the last row, and staged updates are dropped on the
		// way, as with every move.
		moveTo(count());
	}

	/**
	 * row is 1-based; a negative row counts back from the last, 0 moves before the first row.
	 */
	public boolean absolute(int row) throws SQLException {
		checkScroll();
		// With 25 rows, absolute(3) goes to 0-based row 2, absolute(-1) to row 24 (the last), and
		// absolute(-30) to -5, which means before the first row.
		return moveTo(row > 0 ? row - 1L : (row < 0 ? count() + row : -1L));
	}

	public boolean relative(int rows) throws SQLException {
		checkScroll();
		// The offset applies to currentRow as stored: from before the first row (-1), relative(1)
		// reaches row 0; from after the last row, relative(-1) reaches the last row.
		return moveTo(currentRow + rows);
	}

	public boolean isBeforeFirst() throws SQLException {
		checkClosed();
		// False for an empty result, as JDBC requires; it may ask the server for the count.
		return currentRow < 0 && count() > 0;
	}

	public boolean isAfterLast() throws SQLException {
		checkClosed();
		// currentRow reaches limit() only by moving past the end, so this is true there and false
		// for an empty result.
		return currentRow >= 0 && currentRow >= limit() && limit() > 0;
	}

	public boolean isFirst() throws SQLException {
		checkClosed();
		return currentRow == 0 && limit() > 0;
	}

	public boolean isLast() throws SQLException {
		checkClosed();
		// Needs the exact count, so it may cost a server round trip while the count is unknown.
		return currentRow >= 0 && currentRow == count() - 1;
	}

	public int getRow() throws SQLException {
		checkClosed();
		// Narrowed to int because the JDBC method returns int.
		return (int) getCurrentRowNum();
	}

	public void close() throws SQLException {
		// The cache may already hold the statement's next result, so it is left as it is.
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public boolean wasNull() throws SQLException {
		return wasNullFlag;
	}

	/**
	 * Linear search in select-list order that returns the first match, so with duplicate labels
	 * the leftmost column wins; labels are compared with getName().
	 */
	public int findColumn(String columnLabel) throws SQLException {
		checkClosed();
		for (int i = 0; i < cols.length; i++) {
			String name = cols[i].getName();
			if (ignoreCase ? name.equalsIgnoreCase(columnLabel) : name.equals(columnLabel))
				return i + 1;
		}
		DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_COLUMN_NAME);
		return 0;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		checkClosed();
		// A clone has no statement, so its metadata comes from the column descriptors alone.
		if (statement == null)
			return new DmdbResultSetMetaData(cols);
		return new DmdbResultSetMetaData(statement, cols, concurrency);
	}

	public Statement getStatement() throws SQLException {
		return statement;
	}

	public SQLWarning getWarnings() throws SQLException {
		checkClosed();
		return warnings;
	}

	public void clearWarnings() throws SQLException {
		warnings = null;
	}

	public String getCursorName() throws SQLException {
		// A clone has no statement whose cursor name it could report.
		if (statement == null)
			DBError.throwUnsupportedSQLException();
		return statement.cursorName;
	}

	public int getType() throws SQLException {
		return type;
	}

	public int getConcurrency() throws SQLException {
		return concurrency;
	}

	public int getHoldability() throws SQLException {
		return holdability;
	}

	public void setFetchDirection(int direction) throws SQLException {
		checkClosed();
		// Only the three JDBC direction constants are accepted; the value is stored and returned
		// by getFetchDirection.
		if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_CURSOR_MOVE_DIRECTION);
		fetchDirection = direction;
	}

	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	public void setFetchSize(int rows) throws SQLException {
		checkClosed();
		// Zero is accepted; only negative sizes are rejected.
		if (rows < 0)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_PARAMETER_VALUE);
		fetchSize = rows;
	}

	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped; asking for a type it does not implement is
		// unsupported.
		if (!iface.isInstance(this))
			DBError.throwUnsupportedSQLException();
		return iface.cast(this);
	}

	// getters by index: the raw row value decoded by DmdbGetValue with the column's metadata

	public String getString(int columnIndex) throws SQLException {
		// value() checks the index and the row before cols[columnIndex - 1] is read, so an index
		// outside 1..cols.length fails there and never reaches the array. The same holds for every
		// indexed getter.
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		// Each decoder call gets the 1-based index plus the column's JDBC type, C type, precision
		// and scale; SQL NULL returns null without decoding.
		return val == null ? null : getValue.getString(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		// NULL reads as false here and as 0 in the numeric getters below, as JDBC requires;
		// wasNull() tells NULL apart from a real zero.
		return val == null ? false : getValue.getBoolean(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public byte getByte(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? 0 : getValue.getByte(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public short getShort(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? 0 : getValue.getShort(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public int getInt(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? 0 : getValue.getInt(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public long getLong(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? 0L : getValue.getLong(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public float getFloat(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? 0F : getValue.getFloat(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public double getDouble(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? 0D : getValue.getDouble(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? null : getValue.getBigDecimal(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		BigDecimal d = getBigDecimal(columnIndex);
		// Rounds half up to the requested scale: 2.345 with scale 2 gives 2.35, and -2.345 gives
		// -2.35, because a tie rounds away from zero.
		return d == null ? null : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? null : getValue.getBytes(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public Date getDate(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? null : getValue.getDate(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public Time getTime(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? null : getValue.getTime(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? null : getValue.getTimestamp(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? null : getValue.getAsciiStream(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? null : getValue.getUnicodeStream(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? null : getValue.getBinaryStream(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public Object getObject(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? null : getValue.getObject(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? null : getValue.getCharacterStream(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? null : getValue.getBlob(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public Clob getClob(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		DmdbColumn c = cols[columnIndex - 1];
		return val == null ? null : getValue.getClob(columnIndex, val, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return getDate(columnIndex);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return getTime(columnIndex);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return getTimestamp(columnIndex);
	}

	public String getNString(int columnIndex) throws SQLException {
		// National-character getters use the same decoding as the plain character getters.
		return getString(columnIndex);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public Ref getRef(int columnIndex) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public Array getArray(int columnIndex) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public URL getURL(int columnIndex) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	// getters by label

	public String getString(String columnLabel) throws SQLException {
		// Label getters resolve the label with findColumn on every call, so an unknown label fails
		// before any row check.
		return getString(findColumn(columnLabel));
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return getAsciiStream(findColumn(columnLabel));
	}

	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return getUnicodeStream(findColumn(columnLabel));
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return getBinaryStream(findColumn(columnLabel));
	}

	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return getDate(findColumn(columnLabel), cal);
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return getTime(findColumn(columnLabel), cal);
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnLabel), cal);
	}

	public String getNString(String columnLabel) throws SQLException {
		return getNString(findColumn(columnLabel));
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getNCharacterStream(findColumn(columnLabel));
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		return getObject(findColumn(columnLabel), map);
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}

	public Ref getRef(String columnLabel) throws SQLException {
		return getRef(findColumn(columnLabel));
	}

	public Array getArray(String columnLabel) throws SQLException {
		return getArray(findColumn(columnLabel));
	}

	public URL getURL(String columnLabel) throws SQLException {
		return getURL(findColumn(columnLabel));
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		return getRowId(findColumn(columnLabel));
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		return getNClob(findColumn(columnLabel));
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return getSQLXML(findColumn(columnLabel));
	}

	// updatable result sets

	public boolean rowUpdated() throws SQLException {
		checkClosed();
		return false;
	}

	public boolean rowInserted() throws SQLException {
		checkClosed();
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		checkClosed();
		return false;
	}

	public void refreshRow() throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	public void cancelRowUpdates() throws SQLException {
		// Drops staged values only; nothing reaches the server before updateRow or insertRow, so
		// there is nothing else to undo.
		checkUpdatable();
		clearUpdates();
	}

	public void moveToInsertRow() throws SQLException {
		checkUpdatable();
		// Values staged for the current row are dropped so they are not carried into the insert.
		clearUpdates();
		onInsertRow = true;
	}

	public void moveToCurrentRow() throws SQLException {
		checkUpdatable();
		// Values staged on the insert row are discarded. moveToInsertRow never changed currentRow,
		// so the cursor is back on the row it left.
		clearUpdates();
		onInsertRow = false;
	}

	/**
	 * Checks the column and the row, and gives the column a new pending value for DmdbSetValue
	 * to fill.
	 */
	private DmdbColumn updColumn(int columnIndex) throws SQLException {
		// Read-only is reported before a bad index or a missing row.
		checkUpdatable();
		if (columnIndex < 1 || columnIndex > cols.length)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_SEQUENCE_NUMBER);
		// The insert row has no current row to check; otherwise the cursor must be on a real row.
		if (!onInsertRow)
			checkRow();
		// Each call creates a fresh slot, so a second update of the same column replaces the
		// first.
		updValues[columnIndex - 1] = new DmdbParamValue(setValue.serverEncoding);
		return cols[columnIndex - 1];
	}

	private boolean[] updatedFlags() {
		boolean[] upd = new boolean[updValues.length];
		for (int i = 0; i < upd.length; i++)
			upd[i] = updValues[i] != null && updValues[i].getInDataBound();
		return upd;
	}

	private static String quote(String name) {
		// Delimits the name after escaping it with StringUtil.getEscObjName, so names with spaces
		// or mixed case go into the SQL as quoted identifiers.
		return "\"" + StringUtil.getEscObjName(name) + "\"";
	}

	private String columnName(int columnIndex) {
		DmdbColumn c = cols[columnIndex - 1];
		// LOB columns use their base column name, which matches tableName(), since that also uses
		// base names for LOBs.
		return quote(c.getIsLob() ? c.getBaseColumn() : c.getName());
	}

	/**
	 * The row's table from the column descriptors; LOB columns carry it as base names.
	 */
	private String tableName() {
		// The first column with a non-empty table decides the name. Schema S and table T give
		// "S"."T"; with no schema the result is just "T"; if no column has a table, the result is
		// an empty string.
		for (int i = 0; i < cols.length; i++) {
			DmdbColumn c = cols[i];
			String tab = c.getIsLob() ? c.getBaseTable() : c.getTable();
			String sch = c.getIsLob() ? c.getBaseSchema() : c.getSchema();
			if (tab != null && tab.length() > 0)
				return (sch == null || sch.length() == 0 ? "" : quote(sch) + ".") + quote(tab);
		}
		return "";
	}

	/**
	 * Runs new SQL on the row's table through a prepared statement of the same connection, with
	 * the values bound as they are and, when asked, the current row's rowid as the last parameter.
	 * The rowid goes as a BIGINT made of its high and low halves.
	 */
	private void execute(String sql, ArrayList values, boolean rowid) throws SQLException {
		// A new prepared statement is made on the owning statement's connection for each call, and
		// it is closed in finally even if binding or executeUpdate throws.
		DmdbPreparedStatement ps = (DmdbPreparedStatement) statement.connection.prepareStatement(sql);
		try {
			// Values bind to parameters 1..n in list order, which is the order the columns were
			// appended to the SQL; the rowid, when asked for, takes n + 1.
			for (int i = 0; i < values.size(); i++)
				ps.setParamValue(i + 1, (DmdbParamValue) values.get(i));
			if (rowid)
				ps.setLong(values.size() + 1, ((long) getRowidHigh() << 32) | (getRowidLow() & 0xFFFFFFFFL));
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	public void insertRow() throws SQLException {
		// Only valid while on the insert row; the staged values go through insCache, and the flags
		// read back from it choose the columns.
		checkUpdatable();
		if (!onInsertRow)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_RESULTSET_NOT_IN_INSERT_STATUS);
		insCache.setInsRowAt();
		// insRow stores the staged values and their flags in insCache, and the flags are read back
		// from ifUpdated at getInsRowAt(), the slot set just before.
		insCache.insRow(updValues, updatedFlags(), new Vector());
		boolean[] upd = (boolean[]) insCache.ifUpdated.get(insCache.getInsRowAt());
		StringBuffer names = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		ArrayList values = new ArrayList();
		// Only updated columns are listed: staging columns 1 and 3 of (A, B, C) on table T gives
		// INSERT INTO "T" ("A", "C") VALUES (?, ?), with values in that order. Here i is 1-based,
		// as passed to getInsField.
		for (int i = 1; i <= cols.length; i++) {
			if (upd[i - 1]) {
				String sep = values.isEmpty() ? "" : ", ";
				names.append(sep).append(columnName(i));
				marks.append(sep).append("?");
				values.add(insCache.getInsField(i));
			}
		}
		execute("INSERT INTO " + tableName() + " (" + names + ") VALUES (" + marks + ")", values, false);
		// After a successful insert the slot is released and staged values are cleared, while
		// onInsertRow stays set so another row can be staged right away. If execute throws,
		// neither happens and the values remain staged.
		insCache.resetInsRowAt();
		clearUpdates();
	}

	public void updateRow() throws SQLException {
		checkUpdatable();
		// Needs a real current row, because its rowid picks the target row.
		checkRow();
		// The staged values are wrapped with the flags from updatedFlags(); getIfUpdated takes a
		// 1-based index.
		DmdbUpdatedRow row = new DmdbUpdatedRow(updValues, new Vector(), updatedFlags());
		StringBuffer sql = new StringBuffer("UPDATE ").append(tableName()).append(" SET ");
		ArrayList values = new ArrayList();
		for (int i = 1; i <= cols.length; i++) {
			// Staging B and C on table T gives UPDATE "T" SET "B" = ?, "C" = ? WHERE ROWID = ?,
			// with the rowid bound as the third parameter.
			if (row.getIfUpdated(i)) {
				sql.append(values.isEmpty() ? "" : ", ").append(columnName(i)).append(" = ?");
				values.add(row.updParams[i - 1]);
			}
		}
		// When nothing is staged, no statement is sent.
		if (!values.isEmpty())
			execute(sql.append(" WHERE ROWID = ?").toString(), values, true);
		// Cleared only after success; a failed update keeps the staged values for another try or
		// for cancelRowUpdates.
		clearUpdates();
	}

	public void deleteRow() throws SQLException {
		checkUpdatable();
		checkRow();
		// There are no values, so the rowid becomes parameter 1.
		execute("DELETE FROM " + tableName() + " WHERE ROWID = ?", new ArrayList(), true);
	}

	// updaters by index: the value is built with DmdbSetValue from the column's metadata

	public void updateNull(int columnIndex) throws SQLException {
		// updColumn creates the slot first, so setNull always writes into a fresh value.
		updColumn(columnIndex);
		setValue.setNull(updValues[columnIndex - 1]);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		// Every indexed updater has the same shape: updColumn validates and creates the slot, then
		// DmdbSetValue converts x for the column's JDBC type, C type, precision and scale.
		setValue.setBoolean(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setByte(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setShort(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setInt(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setLong(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setFloat(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setDouble(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setBigDecimal(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setString(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setBytes(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setDate(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setTime(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setTimestamp(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setAsciiStream(updValues[columnIndex - 1], x, length, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setBinaryStream(updValues[columnIndex - 1], x, length, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setCharacterStream(updValues[columnIndex - 1], x, length, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setObject(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	/**
	 * The column's own scale is used, as for every other value.
	 */
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setBlob(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		DmdbColumn c = updColumn(columnIndex);
		setValue.setClob(updValues[columnIndex - 1], x, c.getJdbcSqlType(), c.getCType(), c.getPrecision(), c.getScale());
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		updateString(columnIndex, x);
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		updateClob(columnIndex, x);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		updateAsciiStream(columnIndex, x, (int) length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		updateBinaryStream(columnIndex, x, (int) length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, (int) length);
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, (int) length);
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		// Blob and Clob content given as a stream is staged as binary or character stream data of
		// the given length.
		updateBinaryStream(columnIndex, x, (int) length);
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, (int) length);
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, (int) length);
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		// Stream updaters without a length are unsupported; the forms that take a length work.
		DBError.throwUnsupportedSQLException();
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	// updaters by label

	public void updateNull(String columnLabel) throws SQLException {
		// Label updaters resolve the label with findColumn first, so an unknown label fails before
		// the read-only check in updColumn.
		updateNull(findColumn(columnLabel));
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		updateBoolean(findColumn(columnLabel), x);
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		updateByte(findColumn(columnLabel), x);
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		updateShort(findColumn(columnLabel), x);
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		updateInt(findColumn(columnLabel), x);
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		updateLong(findColumn(columnLabel), x);
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		updateFloat(findColumn(columnLabel), x);
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		updateDouble(findColumn(columnLabel), x);
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		updateBigDecimal(findColumn(columnLabel), x);
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		updateString(findColumn(columnLabel), x);
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		updateBytes(findColumn(columnLabel), x);
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		updateDate(findColumn(columnLabel), x);
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		updateTime(findColumn(columnLabel), x);
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		updateTimestamp(findColumn(columnLabel), x);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x, length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x, length);
	}

	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x, length);
	}

	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		updateObject(findColumn(columnLabel), x, scaleOrLength);
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		updateObject(findColumn(columnLabel), x);
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		updateBlob(findColumn(columnLabel), x);
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		updateClob(findColumn(columnLabel), x);
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		updateNString(findColumn(columnLabel), x);
	}

	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		updateNClob(findColumn(columnLabel), x);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x, length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x, length);
	}

	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x, length);
	}

	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		updateNCharacterStream(findColumn(columnLabel), x, length);
	}

	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		updateBlob(findColumn(columnLabel), x, length);
	}

	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		updateClob(findColumn(columnLabel), x, length);
	}

	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		updateNClob(findColumn(columnLabel), x, length);
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x);
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x);
	}

	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x);
	}

	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		updateNCharacterStream(findColumn(columnLabel), x);
	}

	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		updateBlob(findColumn(columnLabel), x);
	}

	public void updateClob(String columnLabel, Reader x) throws SQLException {
		updateClob(findColumn(columnLabel), x);
	}

	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		updateNClob(findColumn(columnLabel), x);
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		updateRef(findColumn(columnLabel), x);
	}

	public void updateArray(String columnLabel, Array x) throws SQLException {
		updateArray(findColumn(columnLabel), x);
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		updateRowId(findColumn(columnLabel), x);
	}

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		updateSQLXML(findColumn(columnLabel), x);
	}
}
