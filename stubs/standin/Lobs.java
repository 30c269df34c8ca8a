/*
 * Stand-in database server, test code only (not part of the driver): LOB values kept out of the
 * row and read or written by locator, and LOB parameters sent apart from their EXECUTE
 * (DmdbCSI.createBlob, putData and the LOB methods from blob_text_truncate on; DmdbLob.getIds).
 *
 * In-row limit: a BLOB or CLOB value of a table row longer than 8000 bytes (a CLOB counted in
 * UTF-8) goes out of the row as the 21-byte locator; shorter values, and the values of queries
 * whose rows carry no rowid (a join, say), stay in the row.
 * Locator (the server's own encoding): dbid 0; tabid the number this server gives the table;
 * rowid H2's _ROWID_ of the row (bytes 11..18 big-endian); colid the number it gives the column
 * within the table. Table LOB columns also carry these ids and their base names in the column
 * descriptor (DmdbCSI.getColDesc), for the in-row values of updatable result sets.
 * The LOB commands read the value of that row and column from H2 and write it back. TEXT commands
 * count characters (Java chars) as the driver's DmdbClob does: start positions and lengths in
 * characters, byte_pos ignored, byte_off = 1-based byte position after the text sent; a
 * BLOB command on a CLOB column counts the bytes of its UTF-8 text.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Lobs {
	/** Values longer than this many bytes go out of the row. */
	static final int IN_ROW_LIMIT = 8000;

	/** Tables by tabid - 1, for every server of the JVM. */
	private static final List<Table> TABLES = new ArrayList<>();

	private static final class Table {
		final int id;
		final String catalog, schema, name;
		/** LOB columns by colid - 1. */
		final List<Column> cols = new ArrayList<>();

		Table(int id, String catalog, String schema, String name) {
			this.id = id;
			this.catalog = catalog;
			this.schema = schema;
			this.name = name;
		}
	}

	/** A LOB column of a table. */
	static final class Column {
		final Table table;
		final int colid;
		final String name;
		final boolean text;

		Column(Table table, int colid, String name, boolean text) {
			this.table = table;
			this.colid = colid;
			this.name = name;
			this.text = text;
		}

		/** The LOB part of the column descriptor: dbid, schema id, tabid, colid, base names. */
		void put(Wire.Reply r) {
			r.le(0, 2).i32(0).i32(table.id).le(colid, 2);
			for (String s : new String[] { table.catalog, table.schema, table.name, name }) {
				byte[] b = Values.utf8(s);
				r.le(b.length, 2).bytes(b);
			}
		}
	}

	/** Streamed parameter values being received, by statement handle and parameter index. */
	private final Map<Long, ByteArrayOutputStream> params = new HashMap<>();

	/** The column c of md if it is a BLOB/CLOB column of a table (then marked LOB, flag 2), else null. */
	static synchronized Column column(Values.Desc d, ResultSetMetaData md, int c) throws SQLException {
		if (d.type != Values.BLOB && d.type != Values.TEXT || md.getTableName(c).isEmpty())
			return null;
		Table t = null;
		for (Table x : TABLES)
			if (x.catalog.equals(md.getCatalogName(c)) && x.schema.equals(md.getSchemaName(c)) && x.name.equals(md.getTableName(c)))
				t = x;
		if (t == null)
			TABLES.add(t = new Table(TABLES.size() + 1, md.getCatalogName(c), md.getSchemaName(c), md.getTableName(c)));
		d.flags |= 2;
		for (Column col : t.cols)
			if (col.name.equals(md.getColumnName(c)))
				return col;
		Column col = new Column(t, t.cols.size() + 1, md.getColumnName(c), d.type == Values.TEXT);
		t.cols.add(col);
		return col;
	}

	/** An in-row LOB value v of a row with this rowid, or its locator when it is too long for the row. */
	static byte[] offRow(byte[] v, Values.Desc d, long rowid) {
		if (v == null || d.lob == null || rowid <= 0 || v.length - 5 <= IN_ROW_LIMIT)
			return v;
		return locator(Wire.getInt(v, 1), d.lob.table.id, rowid, d.lob.colid);
	}

	/** The 21-byte locator: 2, the i32 length, dbid 0, tabid, the rowid big-endian, colid. */
	static byte[] locator(int length, int tabid, long rowid, int colid) {
		byte[] b = new byte[21];
		b[0] = 2;
		Wire.setLE(b, 1, length, 4);
		Wire.setLE(b, 7, tabid, 4);
		for (int i = 0; i < 8; i++)
			b[11 + i] = (byte) (rowid >> (56 - 8 * i));
		Wire.setLE(b, 19, colid, 2);
		return b;
	}

	private static long key(int handle, int index) {
		return (long) handle << 16 | index;
	}

	/**
	 * Binds parameter index (0-based) of an EXECUTE when its value came apart (LOB type, data
	 * length 0, after CREATE_BLOB and PUT_DATA); false leaves the parameter to Values.bind.
	 */
	boolean bind(Wire.Request q, PreparedStatement ps, int index) throws SQLException {
		int type = Wire.getInt(q.buf, q.pos);
		ByteArrayOutputStream data = params.get(key(q.stmtId(), index));
		if (data == null || type != Values.BLOB && type != Values.TEXT || Wire.getInt(q.buf, q.pos + 12) != 0)
			return false;
		params.remove(key(q.stmtId(), index));
		q.pos += 16;
		if (type == Values.BLOB)
			ps.setBytes(index + 1, data.toByteArray());
		else
			ps.setString(index + 1, data.toString(StandardCharsets.UTF_8));
		return true;
	}

	/** CREATE_BLOB, PUT_DATA and the LOB locator commands 52-59; call is the statement's (Call). */
	Wire.Reply command(Wire.Request q, Connection h2, Call call) throws SQLException {
		Wire.Reply r = new Wire.Reply(q.stmtId(), q.code());
		if (q.code() == 16) {
			params.put(key(q.stmtId(), q.i16()), new ByteArrayOutputStream());
			return r;
		}
		if (q.code() == 14) { // index, isOver, chunk length + 5, 1, chunk length, chunk
			ByteArrayOutputStream data = params.get(key(q.stmtId(), q.i16()));
			q.i8();
			q.i32();
			q.i8();
			byte[] chunk = q.bytes(q.i32());
			if (data == null)
				throw new SQLException("PUT_DATA without CREATE_BLOB", "HY010");
			data.writeBytes(chunk);
			return r;
		}
		q.i16();
		int tabid = q.i32();
		long rowid = (long) q.i32() << 32 | q.i32() & 0xffffffffL;
		int colid = q.i16();
		// tabid 0: a LOB OUT value of the call, the rowid its number
		Column col = tabid == 0 ? null : locate(tabid, colid);
		String table = col == null ? null : Sql.quote(col.table.schema) + "." + Sql.quote(col.table.name);
		Object old = col == null ? Call.lob(call, rowid) : read(h2, col, table, rowid);
		boolean clob = col == null ? old instanceof String : col.text;
		String text = clob ? (old == null ? "" : (String) old) : null;
		byte[] bytes = clob ? Values.utf8(text) : old == null ? new byte[0] : (byte[]) old;
		Object value;
		switch (q.code()) {
		case 58: // BLOB_GET_LEN_NEW
			return r.i32(bytes.length);
		case 53: // TEXT_GET_LEN_NEW
			return r.i32(text.length());
		case 59: { // BLOB_GET_SUB_STR_NEW: start_pos, length
			int from = Math.min(start(q.i32(), Integer.MAX_VALUE), bytes.length);
			byte[] part = Arrays.copyOfRange(bytes, from, from + Math.max(0, Math.min(q.i32(), bytes.length - from)));
			return r.i32(part.length).bytes(part);
		}
		case 54: { // TEXT_GET_SUB_STR_NEW: start_pos, byte_pos, length
			int from = Math.min(start(q.i32(), Integer.MAX_VALUE), text.length());
			q.i32();
			int end = from + Math.max(0, Math.min(q.i32(), text.length() - from));
			if (end > from + 1 && end < text.length() && Character.isHighSurrogate(text.charAt(end - 1)))
				end--; // a surrogate pair stays in one piece
			byte[] part = Values.utf8(text.substring(from, end));
			return r.i32(part.length).i32(end - from).i32(Values.utf8(text.substring(0, end)).length + 1).bytes(part);
		}
		case 52: { // BLOB_SET_BYTES_NEW: start_pos, len, bytes
			int from = start(q.i32(), bytes.length);
			byte[] data = q.bytes(q.i32());
			byte[] v = Arrays.copyOf(bytes, Math.max(bytes.length, from + data.length));
			System.arraycopy(data, 0, v, from, data.length);
			value = clob ? new String(v, StandardCharsets.UTF_8) : v;
			r.i32(data.length);
			break;
		}
		case 55: { // TEXT_SET_STR_NEW: start_pos, len, bytes
			int from = start(q.i32(), text.length());
			byte[] data = q.bytes(q.i32());
			String s = new String(data, StandardCharsets.UTF_8);
			value = text.substring(0, from) + s + text.substring(Math.min(text.length(), from + s.length()));
			r.i32(data.length).i32(s.length()).i32(0);
			break;
		}
		case 56: // BLOB_TRUNCATE_NEW, TEXT_TRUNCATE_NEW: the new length
		case 57: {
			int len = q.i32();
			if (len > (clob ? text.length() : bytes.length))
				throw new SQLException("truncate to " + len + " past the end of the LOB", "22011");
			value = clob ? text.substring(0, len) : Arrays.copyOf(bytes, len);
			r.i32(len);
			break;
		}
		default:
			throw new SQLException("command " + q.code() + " is not supported by the stand-in server", "0A000");
		}
		if (col == null) {
			call.lobs.set((int) rowid, value);
			return r;
		}
		try (PreparedStatement ps = h2.prepareStatement("UPDATE " + table + " SET " + Sql.quote(col.name) + " = ? WHERE _ROWID_ = ?")) {
			ps.setObject(1, value);
			ps.setLong(2, rowid);
			ps.executeUpdate();
		}
		return r;
	}

	/** The value of the LOB column col in the row of table with this rowid: a String for a CLOB. */
	private static Object read(Connection h2, Column col, String table, long rowid) throws SQLException {
		try (PreparedStatement ps = h2.prepareStatement("SELECT " + Sql.quote(col.name) + " FROM " + table + " WHERE _ROWID_ = ?")) {
			ps.setLong(1, rowid);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next())
					throw new SQLException("the row of the LOB is gone", "24000");
				return col.text ? rs.getString(1) : rs.getBytes(1);
			}
		}
	}

	/** The 0-based start of a 1-based position up to length + 1 (a read past the end gets nothing). */
	private static int start(int pos, int length) throws SQLException {
		if (pos < 1 || pos - 1 > length)
			throw new SQLException("LOB position " + pos + " outside 1.." + (length + 1), "22011");
		return pos - 1;
	}

	private static synchronized Column locate(int tabid, int colid) throws SQLException {
		if (tabid < 1 || tabid > TABLES.size() || colid < 1 || colid > TABLES.get(tabid - 1).cols.size())
			throw new SQLException("no LOB column " + tabid + "." + colid, "42S22");
		return TABLES.get(tabid - 1).cols.get(colid - 1);
	}
}
