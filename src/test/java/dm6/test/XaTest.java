/*
 * Drives XA branches through prepare, one-phase and two-phase commit, rollback, recovery,
 * heuristic outcomes and error codes, and checks how prepared branches appear to a plain
 * connection as suspended synchronous transactions. Each test takes fresh Xids from xid() and
 * opens work with branch(), which returns an XA connection whose branch is ended but not prepared.
 * seen() checks results on a separate connection, so a row shows only once its branch is
 * committed. table() creates XA_T once, before any test, and every test inserts its own IDs.
 * xaFails compares only XAException.errorCode.
 */
package dm6.test;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import dm6.jdbc.driver.DmdbConnection;
import dm6.jdbc.driver.DmdbSynchronizeTrx;
import dm6.jdbc.xa.DmdbXAConnection;
import dm6.jdbc.xa.DmdbXAResource;
import dm6.jdbc.xa.DmdbXid;

/** XA branches and the suspended synchronous transactions, through DmdbXAConnection / DmdbXAResource. */
class XaTest {
	/**
	 * Counter behind xid(); each call increments it first, so each Xid of the run gets its own
	 * global id "gN" and qualifier {1, N}.
	 */
	private static int ids;

	@BeforeAll
	static void table() throws SQLException {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			s.execute("create table XA_T (ID int)");
		}
	}

	static Xid xid() throws XAException {
		// The DmdbXid constructor validates its arguments; errorCodesOfTheServerAndOfTheResource
		// shows it rejects a 65-byte global id with XAER_NOTA.
		return new DmdbXid(0x4a, ("g" + ++ids).getBytes(), new byte[] { 1, (byte) ids });
	}

	/** A branch on a fresh XA connection: start, insert id, end. */
	static DmdbXAConnection branch(Xid xid, int id) throws Exception {
		// The caller owns the returned XA connection and has to close it.
		DmdbXAConnection xc = new DmdbXAConnection(StandIn.connect());
		XAResource xa = xc.getXAResource();
		xa.start(xid, XAResource.TMNOFLAGS);
		try (Statement s = xc.getConnection().createStatement()) {
			s.executeUpdate("insert into XA_T values (" + id + ")");
		}
		// Ended with TMSUCCESS and not prepared, so the caller can still choose prepare, one-phase
		// commit or rollback.
		xa.end(xid, XAResource.TMSUCCESS);
		return xc;
	}

	static boolean seen(int id) throws SQLException {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select count(*) from XA_T where ID = " + id)) {
			rs.next();
			return rs.getInt(1) == 1;
		}
	}

	static boolean listed(Xid[] xids, Xid xid) {
		// recover can return null, as after an ended scan, so null is treated as an empty list;
		// Xids are compared field by field.
		for (Xid x : xids == null ? new Xid[0] : xids)
			if (x.getFormatId() == xid.getFormatId() && Arrays.equals(x.getGlobalTransactionId(), xid.getGlobalTransactionId())
					&& Arrays.equals(x.getBranchQualifier(), xid.getBranchQualifier()))
				return true;
		return false;
	}

	static void xaFails(int code, Executable e) {
		assertEquals(code, assertThrows(XAException.class, e).errorCode);
	}

	@Test
	void twoPhaseCommitAndRecoverAfterTheSessionIsGone() throws Exception {
		Xid a = xid(), b = xid();
		DmdbXAConnection xc = branch(a, 1);
		XAResource xa = xc.getXAResource();
		// XA_OK means the branch changed data; row 1 stays invisible until commit.
		assertEquals(XAResource.XA_OK, xa.prepare(a));
		assertFalse(seen(1));
		// A single call with both scan flags returns all prepared branches at once.
		assertTrue(listed(xa.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN), a));
		xa.commit(a, false);
		assertTrue(seen(1));
		assertFalse(listed(xa.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN), a));

		// prepared, then its connection closes: another connection finds it and rolls it back
		DmdbXAConnection gone = branch(b, 2);
		assertEquals(XAResource.XA_OK, gone.getXAResource().prepare(b));
		gone.close();
		// A branch prepared on a connection that has since closed is still listed by another
		// resource's scan.
		assertTrue(listed(xa.recover(XAResource.TMSTARTRSCAN), b));
		assertNull(xa.recover(XAResource.TMENDRSCAN)); // the scan had ended
		// The prepared branch can be rolled back through a resource that never started it.
		xa.rollback(b);
		assertFalse(seen(2));
		assertFalse(listed(xa.recover(XAResource.TMSTARTRSCAN), b));
		xc.close();
	}

	@Test
	void onePhaseCommitRollbackAndReadOnlyBranch() throws Exception {
		Xid a = xid(), b = xid(), c = xid();
		DmdbXAConnection xc = branch(a, 3);
		XAResource xa = xc.getXAResource();
		// One-phase commit applies to an ended, unprepared branch without a prepare step.
		xa.commit(a, true);
		assertTrue(seen(3));
		xa.start(b, XAResource.TMNOFLAGS);
		xc.getConnection().createStatement().executeUpdate("insert into XA_T values (4)");
		// Suspend and resume keep one branch, so the later rollback undoes row 4.
		xa.end(b, XAResource.TMSUSPEND);
		xa.start(b, XAResource.TMRESUME);
		xa.end(b, XAResource.TMSUCCESS);
		xa.rollback(b);
		assertFalse(seen(4));
		xa.start(c, XAResource.TMNOFLAGS);
		xa.end(c, XAResource.TMSUCCESS);
		// Branch c ran no statements between start and end, so prepare reports XA_RDONLY.
		assertEquals(XAResource.XA_RDONLY, xa.prepare(c));
		xaFails(XAException.XAER_NOTA, () -> xa.commit(c, false)); // a read-only branch is over
		xc.close();
	}

	@Test
	void heuristicOutcomesAreReportedUntilForgotten() throws Exception {
		Xid a = xid(), b = xid();
		DmdbXAConnection xc = branch(a, 5);
		// The cast gives access to heurCommit and heurRollback, which XAResource lacks.
		DmdbXAResource xa = (DmdbXAResource) xc.getXAResource();
		xa.prepare(a);
		// After heurCommit row 5 is visible, but the branch is remembered: commit reports
		// XA_HEURCOM until forget drops it, after which it is unknown.
		xa.heurCommit(a);
		assertTrue(seen(5));
		xaFails(XAException.XA_HEURCOM, () -> xa.commit(a, false));
		xa.forget(a);
		xaFails(XAException.XAER_NOTA, () -> xa.commit(a, false));

		DmdbXAConnection other = branch(b, 6);
		other.getXAResource().prepare(b);
		xa.heurRollback(b); // through another session than the one that prepared it
		assertFalse(seen(6));
		// Rolling back a heuristically rolled-back branch reports XA_HEURRB, not success.
		xaFails(XAException.XA_HEURRB, () -> xa.rollback(b));
		other.close();
		xc.close();
	}

	@Test
	void errorCodesOfTheServerAndOfTheResource() throws Exception {
		Xid a = xid(), b = xid();
		DmdbXAConnection xc = new DmdbXAConnection(StandIn.connect());
		XAResource xa = xc.getXAResource();
		xa.start(a, XAResource.TMNOFLAGS);
		// Starting an Xid that is already active gives XAER_DUPID.
		xaFails(XAException.XAER_DUPID, () -> xa.start(a, XAResource.TMNOFLAGS));
		xaFails(XAException.XAER_PROTO, () -> xa.prepare(a)); // not ended yet
		xaFails(XAException.XAER_NOTA, () -> xa.end(b, XAResource.TMSUCCESS));
		// TMFAIL marks the branch rollback-only, so prepare fails with XA_RBROLLBACK.
		xa.end(a, XAResource.TMFAIL);
		xaFails(XAException.XA_RBROLLBACK, () -> xa.prepare(a));
		// checked by the resource before anything is sent
		xaFails(XAException.XAER_INVAL, () -> xa.start(b, XAResource.TMSUCCESS));
		xaFails(XAException.XAER_INVAL, () -> xa.end(b, XAResource.TMNOFLAGS));
		xaFails(XAException.XAER_INVAL, () -> xa.recover(XAResource.TMONEPHASE));
		xaFails(XAException.XAER_INVAL, () -> xa.commit(null, true));
		xaFails(XAException.XAER_NOTA, () -> new DmdbXid(1, new byte[65], null));
		xc.close();
	}

	@Test
	void aClosedConnectionFailsEveryStep() throws Exception {
		Xid a = xid();
		DmdbXAConnection xc = new DmdbXAConnection(StandIn.connect());
		DmdbXAResource xa = (DmdbXAResource) xc.getXAResource();
		xc.close();
		// After close, getConnection gives null and every call on the kept resource fails with
		// XAER_RMERR, the heuristic ones included.
		assertNull(xc.getConnection());
		xaFails(XAException.XAER_RMERR, () -> xa.start(a, XAResource.TMNOFLAGS));
		xaFails(XAException.XAER_RMERR, () -> xa.end(a, XAResource.TMSUCCESS));
		xaFails(XAException.XAER_RMERR, () -> xa.prepare(a));
		xaFails(XAException.XAER_RMERR, () -> xa.commit(a, false));
		xaFails(XAException.XAER_RMERR, () -> xa.rollback(a));
		xaFails(XAException.XAER_RMERR, () -> xa.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN));
		xaFails(XAException.XAER_RMERR, () -> xa.forget(a));
		xaFails(XAException.XAER_RMERR, () -> xa.heurCommit(a));
		xaFails(XAException.XAER_RMERR, () -> xa.heurRollback(a));
	}

	@Test
	void suspendedTransactionsAreTheInDoubtOnes() throws Exception {
		Xid a = xid(), b = xid();
		// Both connections stay open, holding their prepared branches, until the end of the test.
		DmdbXAConnection xa = branch(a, 7), xb = branch(b, 8);
		xa.getXAResource().prepare(a);
		xb.getXAResource().prepare(b);
		try (Connection c = StandIn.connect()) {
			DmdbConnection dc = (DmdbConnection) c;
			// A plain connection lists the prepared branches as suspended transactions, each
			// identified by its db magic and trxid.
			DmdbSynchronizeTrx[] trx = dc.getSyncTrx();
			assertEquals(2, trx.length);
			dc.heurCommitSyncTrx(trx[0].getDbMagic(), trx[0].getTrxid());
			dc.heurRollbackSyncTrx(trx[1].getDbMagic(), trx[1].getTrxid());
			assertEquals(0, dc.getSyncTrx().length);
			// Which entry belongs to which branch is not fixed, so the test checks only that
			// exactly one of rows 7 and 8 was committed.
			assertTrue(seen(7) != seen(8));
			// A transaction that has already been resolved cannot be resolved again; the repeat
			// throws SQLException.
			assertThrows(SQLException.class, () -> dc.heurCommitSyncTrx(trx[0].getDbMagic(), trx[0].getTrxid()));
		}
		xa.close();
		xb.close();
	}
}
