/*
 * Stand-in database server, test code only (not part of the driver): bulk copy into one table
 * (DmdbCSI's SET_BCP, BCP_INSERT and CLR_BCP, DmdbBcp). SET_BCP names the table and its flags,
 * BCP_INSERT brings a stream of rows cut into messages at any byte (each field an i32 length, -1
 * for NULL, then the bytes as DmdbSetValue encodes a parameter of the column's type, a LOB without
 * its 5-byte head), and CLR_BCP ends the load. Rows are inserted as soon as they are complete, in
 * the session's transaction.
 * Identity flag 1 keeps the values sent for an identity column, 0 lets H2 generate them.
 * Check-constraint flag 0: H2 cannot switch CHECK constraints off, so the table's are dropped for
 * the load and put back, unchecked, at CLR_BCP, when a row fails, or when the session ends (all
 * DDL, which commits in H2; an unfinished load is rolled back first when the session ends).
 */
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Bcp {
	private PreparedStatement insert;
	private Values.Desc[] cols;
	/** The bytes of a row not yet complete. */
	private byte[] rest = new byte[0];
	/** The ADD CONSTRAINT statements that put back the checks dropped for the load. */
	private final List<String> checks = new ArrayList<>();

	/** SET_BCP, BCP_INSERT or CLR_BCP. */
	Wire.Reply command(Wire.Request q, Connection h2) throws SQLException {
		if (q.code() == 47)
			set(q, h2);
		else if (q.code() == 48)
			try {
				insert(q);
			} catch (SQLException e) { // a failed row ends the load
				end(h2);
				throw e;
			}
		else
			clear(q, h2);
		return new Wire.Reply(q.stmtId(), q.code());
	}

	/** catalog, schema, table, identity flag, check-constraint flag. */
	private void set(Wire.Request q, Connection h2) throws SQLException {
		clear(q, h2);
		String table = q.str32() + "." + q.str32() + "." + q.str32();
		boolean identity = q.i32() != 0;
		boolean check = q.i32() != 0;
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		String schema, name;
		try (PreparedStatement ps = h2.prepareStatement("SELECT * FROM " + table)) {
			ResultSetMetaData md = ps.getMetaData();
			cols = Values.columns(md, 1);
			for (int i = 1; i <= md.getColumnCount(); i++) {
				names.append(i > 1 ? ", " : "").append(Sql.quote(md.getColumnName(i)));
				marks.append(i > 1 ? ", ?" : "?");
			}
			schema = md.getSchemaName(1);
			name = md.getTableName(1);
		}
		String target = Sql.quote(schema) + "." + Sql.quote(name);
		insert = h2.prepareStatement("INSERT INTO " + target + " (" + names + ") OVERRIDING "
				+ (identity ? "SYSTEM" : "USER") + " VALUE VALUES (" + marks + ")");
		if (check)
			return;
		List<String> drops = new ArrayList<>();
		try (PreparedStatement ps = h2.prepareStatement("SELECT C.CONSTRAINT_NAME, C.CHECK_CLAUSE"
				+ " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS T JOIN INFORMATION_SCHEMA.CHECK_CONSTRAINTS C"
				+ " ON C.CONSTRAINT_SCHEMA = T.CONSTRAINT_SCHEMA AND C.CONSTRAINT_NAME = T.CONSTRAINT_NAME"
				+ " WHERE T.CONSTRAINT_TYPE = 'CHECK' AND T.TABLE_SCHEMA = ? AND T.TABLE_NAME = ?")) {
			ps.setString(1, schema);
			ps.setString(2, name);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					drops.add("ALTER TABLE " + target + " DROP CONSTRAINT " + Sql.quote(rs.getString(1)));
					checks.add("ALTER TABLE " + target + " ADD CONSTRAINT " + Sql.quote(rs.getString(1)) + " CHECK ("
							+ rs.getString(2) + ") NOCHECK");
				}
			}
		}
		try (Statement s = h2.createStatement()) {
			for (String sql : drops)
				s.execute(sql);
		}
	}

	/** Appends the message to the unfinished row and inserts every row now complete. */
	private void insert(Wire.Request q) throws SQLException {
		if (insert == null)
			throw new SQLException("BCP_INSERT without SET_BCP", "HY010");
		byte[] b = Arrays.copyOf(rest, rest.length + q.len());
		System.arraycopy(q.buf, Wire.HEAD, b, rest.length, q.len());
		int done = 0;
		rows: while (true) {
			int p = done;
			for (int i = 0; i < cols.length; i++) {
				if (p + 4 > b.length)
					break rows;
				int n = Wire.getInt(b, p);
				p += 4;
				if (n > b.length - p)
					break rows;
				bind(i + 1, cols[i], n < 0 ? null : Arrays.copyOfRange(b, p, p + n));
				p += Math.max(n, 0);
			}
			insert.executeUpdate();
			done = p;
		}
		rest = Arrays.copyOfRange(b, done, b.length);
	}

	/** Binds field v (null: NULL) as Values.bind reads a parameter, a LOB with the head it lacks here. */
	private void bind(int index, Values.Desc d, byte[] v) throws SQLException {
		boolean lob = d.type == Values.BLOB || d.type == Values.TEXT;
		Wire.Reply p = new Wire.Reply(0, 0).i32(d.type).i32(d.prec).i32(d.scale);
		if (v == null)
			p.i32(-2);
		else if (lob)
			p.i32(v.length + 5).le(1, 1).i32(v.length).bytes(v);
		else
			p.i32(v.length).bytes(v);
		Values.bind(new Wire.Request(p.buf), insert, index);
	}

	/** CLR_BCP (SQLCODE field: commit first when not 0), or the start of a new load. */
	private void clear(Wire.Request q, Connection h2) throws SQLException {
		if (q.code() == 49 && q.sqlcode() != 0)
			h2.commit();
		end(h2);
	}

	/** Ends the load: the checks dropped for it are put back. */
	private void end(Connection h2) throws SQLException {
		if (insert != null)
			insert.close();
		insert = null;
		rest = new byte[0];
		try (Statement s = h2.createStatement()) {
			for (String sql : checks)
				s.execute(sql);
		} finally {
			checks.clear();
		}
	}

	/** The session ends: a load with its checks dropped is rolled back, as closing does, and ended. */
	void close(Connection h2) throws SQLException {
		if (!checks.isEmpty()) {
			h2.rollback();
			end(h2);
		}
	}
}
