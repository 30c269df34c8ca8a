/*
 * Stand-in database server, test code only (not part of the driver): XA branches (XA, 60,
 * DmdbCSI.xa_process and xa_recover) and the suspended transactions (SYNC_SUSP_TRX 108,
 * SYNC_HEUR_COMMIT 109, SYNC_HEUR_ROLLBACK 110, DmdbCSI.getSyncTrx, heurCommitSyncTrx and
 * heurRollbackSyncTrx). A branch is the H2 transaction of the
 * session that started it: prepare is H2's PREPARE COMMIT XA_<n>, the prepared branches are H2's
 * in-doubt transactions (INFORMATION_SCHEMA.IN_DOUBT), which answer recover and SYNC_SUSP_TRX
 * (trxid n), and COMMIT / ROLLBACK TRANSACTION XA_<n> end them.
 * What follows from H2: a session has one transaction, so it holds at most one branch that is not
 * prepared, and while it holds a prepared one it can read but not change data. No other session
 * may end a prepared transaction while the session that prepared it is open (that session's
 * transaction breaks), so such a branch is ended through that session; once it is closed,
 * through any session. A branch ended heuristically (heurCommit / heurRollback, or SYNC_HEUR_*)
 * is kept until forget, and commit or rollback of it answers XA_HEURCOM or XA_HEURRB.
 */
package standin;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Xa {
	private static final Map<StandInServer, Xa> SERVERS = new ConcurrentHashMap<>();
	/** Replies as the driver maps them (CSI xa_process): sqlcode < 0 is code + 3850, 304..400 is code - 300. */
	private static final int RMERR = -3853, NOTA = -3854, INVAL = -3855, PROTO = -3856, DUPID = -3858;
	private static final int RDONLY = 303, HEURRB = 306, HEURCOM = 307, RBROLLBACK = 400;
	private static final int TMNOFLAGS = 0, TMFAIL = 0x20000000, TMONEPHASE = 0x40000000;
	private static final int ACTIVE = 1, IDLE = 2, FAILED = 3, PREPARED = 4;

	private static final class Branch {
		final int n;
		final int format;
		final byte[] gtrid, bqual;
		final Session owner;
		final Connection h2;
		int state = ACTIVE;
		/** HEURCOM or HEURRB once ended heuristically. */
		int heuristic;

		Branch(int n, int format, byte[] gtrid, byte[] bqual, Session owner, Connection h2) {
			this.n = n;
			this.format = format;
			this.gtrid = gtrid;
			this.bqual = bqual;
			this.owner = owner;
			this.h2 = h2;
		}
	}

	private final Map<String, Branch> branches = new HashMap<>();
	private int next = 1;

	private Xa() {
	}

	/** XA: one operation on a branch, or recover. */
	static Wire.Reply process(Session s, Connection h2, Wire.Request q) {
		int type = q.i32();
		int format = q.i32();
		int glen = q.i32();
		int blen = q.i32();
		byte[] ids = q.bytes(128);
		int flags = q.i32();
		Wire.Reply r = new Wire.Reply(q.stmtId(), q.code());
		Xa xa = SERVERS.computeIfAbsent(s.server, k -> new Xa());
		int code;
		try {
			synchronized (xa) {
				if (type == 6)
					return xa.recover(h2, r);
				if (glen < 0 || glen > 64 || blen < 0 || blen > 64)
					code = INVAL;
				else
					code = xa.run(type, format, Arrays.copyOf(ids, glen), Arrays.copyOfRange(ids, 64, 64 + blen), flags, s, h2);
			}
		} catch (SQLException e) {
			return r.sqlcode(RMERR).info(String.valueOf(e.getMessage()));
		}
		return code < 0 ? r.sqlcode(code).info("XA error " + (code + 3850)) : r.sqlcode(code);
	}

	private int run(int type, int format, byte[] gtrid, byte[] bqual, int flags, Session s, Connection h2) throws SQLException {
		String key = format + "/" + HexFormat.of().formatHex(gtrid) + "/" + HexFormat.of().formatHex(bqual);
		Branch b = branches.get(key);
		if (b != null && b.heuristic == 0 && b.state != PREPARED && b.h2.isClosed()) {
			branches.remove(key); // its session is gone and H2 rolled it back
			b = null;
		}
		if (type == 1 && flags == TMNOFLAGS) {
			if (b != null)
				return DUPID;
			for (Branch o : branches.values())
				if (o.owner == s && o.state != PREPARED && o.heuristic == 0)
					return PROTO; // the session's H2 transaction is that branch
			branches.put(key, new Branch(next++, format, gtrid, bqual, s, h2));
			return 0;
		}
		if (b == null)
			return type >= 1 && type <= 9 ? NOTA : INVAL;
		if (b.heuristic != 0 && type != 7)
			return type == 4 || type == 5 ? b.heuristic : PROTO;
		switch (type) {
		case 1: // start with TMJOIN / TMRESUME: the session's own ended branch
			if (b.owner != s || b.state != IDLE)
				return PROTO;
			b.state = ACTIVE;
			return 0;
		case 2: // end
			if (b.owner != s || b.state != ACTIVE)
				return PROTO;
			if (flags == TMFAIL) {
				b.h2.rollback();
				b.state = FAILED;
			} else {
				b.state = IDLE;
			}
			return 0;
		case 3: // prepare
			if (b.state == FAILED) {
				branches.remove(key);
				return RBROLLBACK;
			}
			if (b.state != IDLE)
				return PROTO;
			if (!Session.uncommitted(b.h2)) {
				b.h2.commit();
				branches.remove(key);
				return RDONLY;
			}
			execute(b.h2, "PREPARE COMMIT XA_" + b.n);
			b.state = PREPARED;
			return 0;
		case 4: // commit
			if (b.state == FAILED) {
				branches.remove(key);
				return RBROLLBACK;
			}
			if (b.state != ((flags & TMONEPHASE) != 0 ? IDLE : PREPARED))
				return PROTO;
			end(b, true, h2);
			branches.remove(key);
			return 0;
		case 5: // rollback
			if (b.state == ACTIVE)
				return PROTO;
			end(b, false, h2);
			branches.remove(key);
			return 0;
		case 7: // forget
			if (b.heuristic == 0)
				return PROTO;
			branches.remove(key);
			return 0;
		case 8: // heuristic commit
		case 9: // heuristic rollback
			if (b.state != PREPARED)
				return PROTO;
			end(b, type == 8, h2);
			b.heuristic = type == 8 ? HEURCOM : HEURRB;
			return 0;
		default:
			return INVAL;
		}
	}

	/** Commits or rolls back the branch: a prepared one through its own session while that is open. */
	private static void end(Branch b, boolean commit, Connection h2) throws SQLException {
		if (b.state == PREPARED)
			execute(b.h2.isClosed() ? h2 : b.h2, (commit ? "COMMIT" : "ROLLBACK") + " TRANSACTION XA_" + b.n);
		else if (commit)
			b.h2.commit();
		else
			b.h2.rollback();
	}

	private static void execute(Connection h2, String sql) throws SQLException {
		try (Statement st = h2.createStatement()) {
			st.execute(sql);
		}
	}

	/** The numbers n of H2's in-doubt transactions XA_<n>. */
	private static List<Integer> inDoubt(Connection h2) throws SQLException {
		List<Integer> ns = new ArrayList<>();
		try (Statement st = h2.createStatement();
				ResultSet rs = st.executeQuery("SELECT TRANSACTION_NAME FROM INFORMATION_SCHEMA.IN_DOUBT")) {
			while (rs.next())
				if (rs.getString(1).matches("XA_\\d+"))
					ns.add(Integer.valueOf(rs.getString(1).substring(3)));
		}
		return ns;
	}

	private Branch prepared(int n) {
		for (Branch b : branches.values())
			if (b.n == n && b.state == PREPARED && b.heuristic == 0)
				return b;
		return null;
	}

	/** Recover: every prepared branch in one reply, the scan finished (ifEnd 1). */
	private Wire.Reply recover(Connection h2, Wire.Reply r) throws SQLException {
		List<Branch> found = new ArrayList<>();
		for (int n : inDoubt(h2))
			if (prepared(n) != null)
				found.add(prepared(n));
		r.info("").le(1, 1).rowNum(found.size());
		for (Branch b : found)
			r.i32(b.format).i32(b.gtrid.length).i32(b.bqual.length).bytes(Arrays.copyOf(b.gtrid, 64)).bytes(Arrays.copyOf(b.bqual, 64));
		return r;
	}

	/**
	 * SYNC_SUSP_TRX: the in-doubt transactions as {dbMagic, trxid, dbMagic, trxid, state 1}, the
	 * database magic being the hash of the database name; SYNC_HEUR_COMMIT / _ROLLBACK end one.
	 */
	static Wire.Reply sync(Session s, Connection h2, Wire.Request q) throws SQLException {
		Xa xa = SERVERS.computeIfAbsent(s.server, k -> new Xa());
		int magic = s.server.dbName.hashCode();
		Wire.Reply r = new Wire.Reply(q.stmtId(), q.code());
		synchronized (xa) {
			List<Integer> ns = inDoubt(h2);
			if (q.code() == 108) {
				r.rowNum(ns.size());
				for (int n : ns)
					r.i32(magic).i32(n).i32(magic).i32(n).i32(1);
				return r;
			}
			int dbMagic = q.i32();
			int trxid = q.i32();
			if (dbMagic != magic || !ns.contains(trxid))
				throw new SQLException("no suspended transaction " + trxid + " in database " + dbMagic, "HY000");
			Branch b = xa.prepared(trxid);
			boolean commit = q.code() == 109;
			if (b != null) {
				end(b, commit, h2);
				b.heuristic = commit ? HEURCOM : HEURRB;
			} else {
				execute(h2, (commit ? "COMMIT" : "ROLLBACK") + " TRANSACTION XA_" + trxid);
			}
			return r;
		}
	}
}
