/*
 * Stand-in database server, test code only (not part of the driver): one client connection, its
 * login session on the embedded H2 database and its statement handles. One method a command, as
 * DmdbCSI sends them; every SQL statement is run by H2.
 */
package standin;

import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import org.h2.jdbc.JdbcConnection;

final class Session implements Runnable {
	/** Rows of one reply at most, in bytes (the driver's row buffer, DmdbResultSetCache). */
	private static final int BATCH = 32768;
	private static final String[] ISOLATIONS = { "READ UNCOMMITTED", "READ COMMITTED", "REPEATABLE READ", "SERIALIZABLE" };
	private static final int[] JDBC_ISOLATIONS = { Connection.TRANSACTION_READ_UNCOMMITTED,
			Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE };

	/** Sessions by their H2 session, for the functions the driver calls (Functions). */
	static final Map<Object, Session> BY_H2 = new ConcurrentHashMap<>();

	final StandInServer server;
	private final Socket socket;
	private Connection h2;
	/** The connection's streams, plain, encrypted or TLS (Transport). */
	private Transport.Link link;
	private final Map<Integer, Stmt> stmts = new HashMap<>();
	private int nextHandle = 1;
	private final Lobs lobs = new Lobs();
	private final Bcp bcp = new Bcp();
	/** Set by DM_SET_SESSION_(DML_)AUTOCMT, applied when the statement is done. */
	Boolean autoCommit;
	/** Set by set_session_readonly: statements that change data are refused. */
	boolean readOnly;

	/** A statement handle. */
	private static final class Stmt {
		final int handle;
		String cursorName;
		PreparedStatement ps;
		int kind;
		int params;
		/** Column 1 of ps's result is the _ROWID_ the server added. */
		boolean rowidCol;
		/** Positioned UPDATE/DELETE: the statement whose current row it changes. */
		Stmt cursor;
		String insertTable;
		/** The columns of the insert's table whose values find its rows again (all but LOBs). */
		String[] keys;
		/** A call with OUT parameters (Call), else null. */
		Call call;
		/** The statements of the text still to run for MORE_RESULT. */
		final Deque<String> more = new ArrayDeque<>();
		/** The result: rows (rec4 records) and their rowids, or the update count and rowid. */
		Values.Desc[] cols;
		List<byte[]> rows;
		List<Long> rowids;
		long count;
		long rowid;

		Stmt(int handle) {
			this.handle = handle;
			cursorName = "DM_CURSOR_" + Integer.toUnsignedString(handle);
		}

		void close() {
			rows = null;
			rowids = null;
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				// H2 closes it with the connection anyway
			}
			ps = null;
		}
	}

	Session(StandInServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	@Override
	public void run() {
		try (Socket s = socket) {
			link = server.transport.link(s);
			Wire.Request q;
			while ((q = link.read()) != null) {
				Wire.Reply r;
				try {
					r = dispatch(q);
				} catch (SQLException e) {
					r = error(q, e);
				} catch (RuntimeException e) {
					r = error(q, new SQLException(String.valueOf(e), "HY000", e));
				}
				if (r != null)
					link.send(r);
				Alarms.failed(this, r);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			close();
		}
	}

	synchronized void close() { // by the session's thread and by StandInServer.close at once
		try {
			socket.close();
			Alarms.stop(this);
			if (h2 != null && !h2.isClosed()) {
				BY_H2.remove(h2.unwrap(JdbcConnection.class).getSession());
				bcp.close(h2);
				h2.close();
			}
		} catch (IOException | SQLException e) {
			// closing anyway
		}
	}

	private Wire.Reply dispatch(Wire.Request q) throws SQLException {
		int code = q.code();
		if (h2 == null && code != 200 && code != 1)
			throw new SQLException("not logged in", "08003");
		switch (code) {
		case 200:
			return startup(q);
		case 1:
			return login(q);
		case 0: // IS_SERVER_ACTIVE
		case 209: // SET_APP_NAME
			return ok(q);
		case 210: // SET_COMPRESS: compressed requests are inflated whatever the flag (Transport)
			if (q.len() < 4)
				throw new SQLException("SET_COMPRESS without its flag", "08P01");
			return ok(q);
		case 106:
			return checkTransaction(q);
		case 3:
			return allocate(q);
		case 4:
			return free(q);
		case 17:
			return closeCursor(q);
		case 46:
			return prepareEx(q);
		case 6:
			return execute(q);
		case 7:
			return fetch(q);
		case 28:
			return rowCount(q);
		case 44:
			return moreResult(q);
		case 8:
			h2.commit();
			return ok(q);
		case 9:
			h2.rollback();
			return ok(q);
		case 5:
			return explain(q);
		case 50:
			return resetSession(q);
		case 22:
			return Alarms.start(this, link, q);
		case 23: // PLAN_ADD_ERRCODES and PLAN_DEL_ERRCODES take no reply
		case 24:
			Alarms.codes(this, q);
			return null;
		case 60:
			return Xa.process(this, h2, q);
		case 108:
		case 109:
		case 110:
			return Xa.sync(this, h2, q);
		case 27:
			return setCursorName(q);
		case 14: // PUT_DATA, CREATE_BLOB and the LOB locator commands
		case 16:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
			return lobs.command(q, h2, stmts.containsKey(q.stmtId()) ? stmts.get(q.stmtId()).call : null);
		case 15: // GET_DATA
			return Call.getData(q, stmt(q).call);
		case 47: // SET_BCP, BCP_INSERT, CLR_BCP
		case 48:
		case 49:
			return bcp.command(q, h2);
		default:
			throw new SQLException("command " + code + " is not supported by the stand-in server", "0A000");
		}
	}

	private static Wire.Reply ok(Wire.Request q) {
		return new Wire.Reply(q.stmtId(), q.code());
	}

	/** A failure: a negative code and the message (DmMsg.getErrorInfo). */
	private static Wire.Reply error(Wire.Request q, SQLException e) {
		return ok(q).sqlcode(code(e)).info(String.valueOf(e.getMessage()));
	}

	/** A negative code the driver maps back to the SQLState class of H2's error. */
	static int code(SQLException e) {
		String state = e.getSQLState() == null ? "" : e.getSQLState();
		switch (state.length() < 2 ? "" : state.substring(0, 2)) {
		case "28":
			return -1200;
		case "42":
			return -600;
		case "23":
			return -3100;
		case "25":
			return -1100;
		case "3D":
			return -1000;
		case "08":
			return -3800;
		case "22":
			return state.equals("22012") ? -2503 : state.equals("22001") ? -2508 : -2500;
		default:
			return -2500;
		}
	}

	/** STARTUP: the transport offer (neg_ret), version, UTF-8 (DmdbCSI.startupServer). */
	private Wire.Reply startup(Wire.Request q) throws SQLException {
		return link.offer(q, ok(q).info("").i32(link.negotiation()).i32(0).str32("6.0.2.81")).i32(1);
	}

	/** LOGIN: the user and password open the H2 session (DmdbCSI.login). */
	private Wire.Reply login(Wire.Request q) throws SQLException {
		q.i32();
		int isolation = q.i32();
		String user = q.str32();
		String password = q.str32();
		Connection c = user.startsWith("///") ? Kerberos.login(server, q, user) : server.connect(user, password);
		try {
			c.setSchema(c.getMetaData().getUserName());
		} catch (SQLException e) {
			// no schema of the user's name: PUBLIC
		}
		try (Statement s = c.createStatement()) {
			s.execute("SET SCHEMA_SEARCH_PATH " + Sql.quote(c.getSchema()) + ", SYSDBA");
		}
		if (isolation >= 0 && isolation < 4)
			c.setTransactionIsolation(JDBC_ISOLATIONS[isolation]);
		h2 = c;
		BY_H2.put(c.unwrap(JdbcConnection.class).getSession(), this);
		int level = 0;
		while (level < 3 && JDBC_ISOLATIONS[level] != c.getTransactionIsolation())
			level++;
		Wire.Reply r = ok(q).info("").i32(32767).i32(0).i32(1).i32(0).i32(level).str32(server.dbName);
		return r.i32(1).i32(1).i32(0).str32("").str32("").i32(0).i32(0).i32(0).i32(0).i32(0).i32(0);
	}

	/** RESET_SESS: a pooled connection is handed out again (DmdbCSI.resetPooledConnection). */
	private Wire.Reply resetSession(Wire.Request q) throws SQLException {
		int isolation = q.i32();
		String database = q.str32();
		q.i32();
		boolean on = q.i32() == 1;
		if (!database.isBlank() && !database.equalsIgnoreCase(server.dbName))
			throw new SQLException("database " + database + " not found", "3D000");
		h2.rollback();
		h2.setAutoCommit(on);
		if (isolation >= 0 && isolation < 4)
			h2.setTransactionIsolation(JDBC_ISOLATIONS[isolation]);
		readOnly = false;
		return ok(q);
	}

	/** CHK_TRX: whether the session has uncommitted changes. */
	private Wire.Reply checkTransaction(Wire.Request q) throws SQLException {
		return ok(q).i32(uncommitted(h2) ? 1 : 0);
	}

	static boolean uncommitted(Connection h2) throws SQLException {
		try (Statement s = h2.createStatement(); ResultSet rs = s.executeQuery(
				"SELECT CONTAINS_UNCOMMITTED FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID = SESSION_ID()")) {
			return rs.next() && rs.getBoolean(1);
		}
	}

	private Wire.Reply allocate(Wire.Request q) {
		Stmt st = new Stmt(nextHandle++);
		stmts.put(st.handle, st);
		return new Wire.Reply(st.handle, q.code());
	}

	private Stmt stmt(Wire.Request q) throws SQLException {
		Stmt st = stmts.get(q.stmtId());
		if (st == null)
			throw new SQLException("invalid statement handle " + q.stmtId(), "HY000");
		return st;
	}

	private Wire.Reply free(Wire.Request q) throws SQLException {
		stmt(q).close();
		stmts.remove(q.stmtId());
		return ok(q);
	}

	private Wire.Reply closeCursor(Wire.Request q) throws SQLException {
		Stmt st = stmt(q);
		st.rows = null;
		st.rowids = null;
		return ok(q);
	}

	private Wire.Reply setCursorName(Wire.Request q) throws SQLException {
		stmt(q).cursorName = q.strNTS();
		return ok(q);
	}

	/**
	 * PREPARE_EX: prepare only (descriptors), or run directly; a text of several statements runs
	 * its first one here and the others on MORE_RESULT (DmdbCSI.prepareSQL).
	 */
	private Wire.Reply prepareEx(Wire.Request q) throws SQLException {
		Stmt st = stmt(q);
		String sql = q.strNTS();
		st.more.clear();
		st.rows = null;
		if (q.execDirect()) {
			List<String> parts = Sql.split(sql);
			if (parts.isEmpty())
				throw new SQLException("empty statement", "42000");
			st.more.addAll(parts.subList(1, parts.size()));
			return direct(q, st, parts.get(0));
		}
		if ((st.call = Call.prepare(h2, sql)) != null)
			return st.call.describe(st.handle);
		prepare(st, sql);
		Wire.Reply r = new Wire.Reply(st.cursor != null ? st.cursor.handle : st.handle, st.kind).paraNum(st.params);
		for (Values.Desc p : Values.params(st.ps.getParameterMetaData(), st.params))
			p.put(r);
		ResultSetMetaData md = st.ps.getMetaData();
		if (md != null)
			columns(r, Values.columns(md, st.rowidCol ? 2 : 1), st.rowidCol);
		return r;
	}

	/** Runs one statement of a direct text and replies with its result. */
	private Wire.Reply direct(Wire.Request q, Stmt st, String sql) throws SQLException {
		Matcher m = Sql.SET_DATABASE.matcher(sql);
		if (m.matches()) {
			if (!m.group(1).equalsIgnoreCase(server.dbName))
				throw new SQLException("database " + m.group(1) + " not found", "3D000");
			return new Wire.Reply(st.handle, 152).sqlcode(200);
		}
		m = Sql.SET_ISOLATION.matcher(sql);
		if (m.matches()) {
			int level = List.of(ISOLATIONS).indexOf(m.group(1).toUpperCase(Locale.ROOT).replaceAll("\\s+", " "));
			h2.setTransactionIsolation(JDBC_ISOLATIONS[level]);
			return new Wire.Reply(st.handle, 150).colNum(level);
		}
		prepare(st, sql);
		if (st.cursor != null) // positioned: the client sends the cursor's row in an EXECUTE
			return new Wire.Reply(st.cursor.handle, st.kind).sqlcode(107);
		run(st, 0);
		return result(st);
	}

	/**
	 * Prepares sql in H2: rowid as _ROWID_, WHERE CURRENT OF as a rowid parameter, and the rowid
	 * as an added first column of a query over one table (then its rows are updatable).
	 */
	private void prepare(Stmt st, String sql) throws SQLException {
		st.close();
		sql = Sql.rowid(sql);
		st.cursor = null;
		Matcher m = Sql.CURRENT_OF.matcher(sql);
		if (m.find()) {
			String name = m.group(1) != null ? m.group(1) : m.group(2);
			for (Stmt s : stmts.values())
				if (s.cursorName.equalsIgnoreCase(name) && s.rowids != null)
					st.cursor = s;
			if (st.cursor == null)
				throw new SQLException("cursor " + name + " is not open", "34000");
			sql = sql.substring(0, m.start()) + "WHERE _ROWID_ = ?";
		}
		st.ps = h2.prepareStatement(sql);
		ResultSetMetaData md = st.ps.getMetaData();
		st.rowidCol = false;
		if (md != null && oneTable(md) && Sql.SELECT.matcher(sql).find() && !Sql.NOT_ONE_TABLE.matcher(sql).find()) {
			try {
				PreparedStatement p = h2.prepareStatement(Sql.SELECT.matcher(sql).replaceFirst("$0_ROWID_, "));
				st.ps.close();
				st.ps = p;
				st.rowidCol = true;
			} catch (SQLException e) {
				// no _ROWID_ there (a view, say): not updatable
			}
		}
		st.kind = md == null ? Sql.kind(sql) : Sql.kind(sql) == 162 ? 162 : 160;
		if (st.cursor != null)
			st.kind = st.kind == 158 ? 201 : 200;
		st.params = st.ps.getParameterMetaData().getParameterCount() - (st.cursor != null ? 1 : 0);
		m = Sql.INSERT_INTO.matcher(sql);
		st.insertTable = st.kind == 157 && m.find() ? m.group(1) : null;
		if (st.insertTable == null)
			return;
		List<String> keys = new ArrayList<>();
		try (PreparedStatement p = h2.prepareStatement("SELECT * FROM " + st.insertTable)) {
			ResultSetMetaData t = p.getMetaData();
			for (int i = 1; i <= t.getColumnCount(); i++)
				if (t.getColumnType(i) != Types.BLOB && t.getColumnType(i) != Types.CLOB)
					keys.add(t.getColumnName(i));
		}
		st.keys = keys.toArray(new String[0]);
		st.ps.close();
		st.ps = h2.prepareStatement(sql, st.keys);
	}

	private static boolean oneTable(ResultSetMetaData md) throws SQLException {
		for (int i = 1; i <= md.getColumnCount(); i++)
			if (md.getTableName(i).isEmpty() || !md.getTableName(i).equals(md.getTableName(1))
					|| !md.getSchemaName(i).equals(md.getSchemaName(1)))
				return false;
		return true;
	}

	/** Runs the prepared statement with its parameters bound; curPos is a positioned row (1-based). */
	private void run(Stmt st, long curPos) throws SQLException {
		st.rows = null;
		st.rowids = null;
		st.count = 0;
		st.rowid = -1;
		if (readOnly && !Sql.readsOnly(st.kind))
			throw new SQLException("the session is read-only", "25006");
		try {
			if (st.cursor != null) {
				List<Long> ids = st.cursor.rowids;
				if (ids == null || curPos < 1 || curPos > ids.size())
					throw new SQLException("cursor " + st.cursor.cursorName + " is not on a row", "24000");
				st.ps.setLong(st.params + 1, ids.get((int) curPos - 1));
			}
			if (st.ps.execute()) {
				try (ResultSet rs = st.ps.getResultSet()) {
					int first = st.rowidCol ? 2 : 1;
					st.cols = Values.columns(rs.getMetaData(), first);
					st.rows = new ArrayList<>();
					st.rowids = new ArrayList<>();
					while (rs.next()) {
						long id = st.rowidCol ? rs.getLong(1) : 0;
						st.rowids.add(id);
						st.rows.add(Values.row(rs, st.cols, first, id));
					}
				}
			} else {
				st.count = st.ps.getUpdateCount();
				if (st.insertTable != null && st.count > 0)
					st.rowid = lastRowid(st);
			}
		} finally {
			applyAutoCommit();
		}
	}

	/**
	 * The rowid of the last row an INSERT added: the row with its values, which H2 hands back as
	 * generated keys; of rows alike in all of them, the newest.
	 */
	private long lastRowid(Stmt st) throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT MAX(_ROWID_) FROM " + st.insertTable + " WHERE 1 = 1");
		List<Object> values = new ArrayList<>();
		try (ResultSet rs = st.ps.getGeneratedKeys()) {
			while (rs.next()) {
				values.clear();
				for (int i = 1; i <= st.keys.length; i++)
					values.add(rs.getObject(i));
			}
		}
		for (String key : st.keys)
			sql.append(" AND ").append(Sql.quote(key)).append(" IS NOT DISTINCT FROM ?");
		try (PreparedStatement ps = h2.prepareStatement(sql.toString())) {
			for (int i = 0; i < values.size(); i++)
				ps.setObject(i + 1, values.get(i));
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getLong(1) : -1;
			}
		}
	}

	private void applyAutoCommit() throws SQLException {
		if (autoCommit != null) {
			h2.setAutoCommit(autoCommit);
			autoCommit = null;
		}
	}

	/** Column descriptors and the updatable byte (DmdbCSI.getColDesc). */
	private static void columns(Wire.Reply r, Values.Desc[] cols, boolean updatable) {
		r.colNum(cols.length);
		for (Values.Desc c : cols)
			c.put(r);
		r.le(updatable ? 1 : 0, 1);
	}

	/**
	 * The reply to a statement run: the update count (and an INSERT's rowid in CURPOS, bytes 2-3
	 * the high i16, bytes 4-7 the low i32), or the columns and the first rows (DmdbCSI.prepareSQL).
	 */
	private Wire.Reply result(Stmt st) {
		Wire.Reply r = new Wire.Reply(st.handle, st.kind);
		if (st.rows == null)
			return st.rowid < 0 ? r.rowNum(st.count) : r.rowNum(st.count).at(32, st.rowid >> 32, 2).at(34, st.rowid, 4);
		columns(r.rowNum(st.rows.size()), st.cols, st.rowidCol);
		int off = r.pos;
		int n = rows(r, st, 0);
		return r.at(30, n, 4).at(34, off, 2).at(36, n == st.rows.size() ? 1 : 0, 2);
	}

	/** Appends the rows from index from that fit in one batch; returns how many. */
	private static int rows(Wire.Reply r, Stmt st, int from) {
		int size = 0;
		int n = from;
		while (n < st.rows.size() && size + st.rows.get(n).length <= BATCH) {
			size += st.rows.get(n).length;
			r.bytes(st.rows.get(n++));
		}
		return n - from;
	}

	/** EXECUTE: parameters of one run, or ROWNUM rows of them for a batch (DmdbCSI.setParasMsg). */
	private Wire.Reply execute(Wire.Request q) throws SQLException {
		Stmt st = stmt(q);
		if (st.call != null)
			return st.call.execute(q, h2);
		if (st.ps == null)
			throw new SQLException("statement is not prepared", "HY010");
		if (q.rowNum() <= 1) {
			for (int i = 0; i < st.params; i++)
				if (!lobs.bind(q, st.ps, i))
					Values.bind(q, st.ps, i + 1);
			run(st, q.curPos());
			return result(st);
		}
		if (readOnly && !Sql.readsOnly(st.kind))
			throw new SQLException("the session is read-only", "25006");
		int[] counts;
		try {
			for (long k = 0; k < q.rowNum(); k++) {
				for (int i = 0; i < st.params; i++)
					Values.bind(q, st.ps, i + 1);
				st.ps.addBatch();
			}
			counts = st.ps.executeBatch();
		} finally {
			st.ps.clearBatch();
			applyAutoCommit();
		}
		Wire.Reply r = ok(q).info("").i32(counts.length);
		for (int c : counts)
			r.le(c, 8);
		return r;
	}

	/** FETCH: the rows from CURPOS (0-based) on; sqlcode 100 once the last one is sent. */
	private Wire.Reply fetch(Wire.Request q) throws SQLException {
		Stmt st = stmt(q);
		Wire.Reply r = ok(q);
		if (st.rows == null)
			return r.sqlcode(100);
		int from = (int) Math.min(Math.max(q.curPos(), 0), st.rows.size());
		int n = rows(r, st, from);
		r.rowNum(n);
		return from + n == st.rows.size() ? r.sqlcode(100) : r;
	}

	private Wire.Reply rowCount(Wire.Request q) throws SQLException {
		Stmt st = stmt(q);
		return ok(q).rowNum(st.rows == null ? 0 : st.rows.size());
	}

	/** MORE_RESULT: the next statement of the text, or sqlcode 111 when there is none. */
	private Wire.Reply moreResult(Wire.Request q) throws SQLException {
		Stmt st = stmt(q);
		st.rows = null;
		if (st.more.isEmpty())
			return ok(q).sqlcode(111);
		return direct(q, st, st.more.poll());
	}

	/** PREPARE (only "EXPLAIN ..."): the plan as the fifth string of the info block. */
	private Wire.Reply explain(Wire.Request q) throws SQLException {
		StringBuilder plan = new StringBuilder();
		try (Statement s = h2.createStatement(); ResultSet rs = s.executeQuery(Sql.rowid(q.strNTS()))) {
			while (rs.next())
				plan.append(plan.length() > 0 ? "\n" : "").append(rs.getString(1));
		}
		return ok(q).info(plan.toString());
	}
}
