/*
 * Maps each XAResource operation onto one xa_process or xa_recover call on the wrapped
 * connection's getCSI() object, tagged with a Const.XA_TYPE code. Arguments are checked first: a
 * null xid or an unsupported flag gives XAER_INVAL. XAExceptions from the call pass through
 * unchanged, while any other exception, including a ClassCastException when conn is not a
 * DmdbConnection, becomes XAER_RMERR with the original as cause. recover relies on xa_recover,
 * which is handed this resource, to set the public recoverd flag when a scan has finished.
 */
package dm6.jdbc.xa;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.driver.DmdbConnection;

import java.sql.Connection;
import java.util.ArrayList;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class DmdbXAResource implements XAResource {
	

	Connection conn;

	/**
	 * Timeout in seconds, default 60; it is only stored and reported, never sent to the server by
	 * these methods.
	 */
	int m_timeout;

	/**
	 * Cleared when a scan starts; the recover paths stop fetching once it is true.
	 */
	public boolean recoverd = false;

	public DmdbXAResource() {
		conn = null;
		m_timeout = 60;
	}

	
	public DmdbXAResource(Connection conn) {
		this.conn = conn;
		m_timeout = 60;
	}
	
	public Connection getConnection(){
		return conn;
	}
	
	public void commit(Xid xid, boolean onePhase) throws XAException {
		// onePhase picks TMONEPHASE, letting the commit go ahead without an earlier prepare.
		int xaProcFlag = (onePhase) ? TMONEPHASE : TMNOFLAGS;

		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		}
		try {

			// conn must be a DmdbConnection; if the cast or call fails with anything but
			// XAException, XAER_RMERR is thrown.
			DmdbConnection dmConn = (DmdbConnection) conn;			
			dmConn.getCSI().xa_process(
					Const.XA_TYPE_COMMIT, xid, xaProcFlag);
			
		} catch (XAException xaexp) {
			throw (xaexp);
		} catch (Exception exp) {
			throw (XAException) new XAException(XAException.XAER_RMERR).initCause(exp);
		}

	}

	public void end(Xid xid, int flag) throws XAException {
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		}

		// Only these three single flags are accepted; any combination is rejected.
		if (flag != TMSUSPEND && flag != TMFAIL && flag != TMSUCCESS) {
			throw new XAException(XAException.XAER_INVAL);
		}

		try {

			DmdbConnection dmConn = (DmdbConnection) conn;
			dmConn.getCSI().xa_process(Const.XA_TYPE_END, xid,
					flag);
		} catch (XAException xaexp) {
			throw (xaexp);
		} catch (Exception exp) {
			throw (XAException) new XAException(XAException.XAER_RMERR).initCause(exp);
		}
	}

	public void forget(Xid xid) throws XAException {
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		}

		try {
			DmdbConnection dmConn = (DmdbConnection) conn;
			dmConn.getCSI().xa_process(
					Const.XA_TYPE_FORGET, xid, TMNOFLAGS);
		} catch (XAException xaexp) {
			throw (xaexp);
		} catch (Exception exp) {
			throw (XAException) new XAException(XAException.XAER_RMERR).initCause(exp);
		}
	}

	public int getTransactionTimeout() throws XAException {
		return m_timeout;
	}

	public boolean isSameRM(XAResource xares) throws XAException {
		// Two resources count as the same manager if they wrap the same connection object or
		// connections with equal getURL values; a resource of another class, or one with no
		// connection, gives false.
		Connection vXAConn = null;
		if (xares instanceof DmdbXAResource) {
			vXAConn = ((DmdbXAResource) xares).getConnection();
			if (vXAConn == null) {
				return false;
			}

			String otherUrl = ((DmdbConnection) vXAConn).getURL();
			if (vXAConn.equals(this.conn)
					|| otherUrl.equals(((DmdbConnection) this.conn).getURL())) {
				return true;
			}

			return false;
		}
		return false;
	}

	public int prepare(Xid xid) throws XAException {
		int retcode = 0;
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		}

		try {

			DmdbConnection dmConn = (DmdbConnection) conn;
			retcode = dmConn.getCSI().xa_process(
					Const.XA_TYPE_PREPARE, xid, TMNOFLAGS);
			// Only XA_OK and XA_RDONLY pass; any other code raises an XAException with no error
			// code, which the next catch rethrows unchanged.
			if (retcode != XAResource.XA_OK && retcode != XAResource.XA_RDONLY) {
				throw new XAException();
			}

		} catch (XAException xaexp) {
			throw (xaexp);
		} catch (Exception exp) {
			throw (XAException) new XAException(XAException.XAER_RMERR).initCause(exp);
		}
		return retcode;

	}

	public Xid[] recover(int flag) throws XAException {
		ArrayList rec_xids = new ArrayList();
		Xid[] xids = null;
		Xid[] tmp = null;

		// Accepts TMNOFLAGS, TMSTARTRSCAN, TMENDRSCAN, or both scan flags together.
		if (flag != TMSTARTRSCAN && flag != TMENDRSCAN && flag != TMNOFLAGS
				&& flag != (TMSTARTRSCAN | TMENDRSCAN)) {
			throw new XAException(XAException.XAER_INVAL);
		}

		try {
			// With both flags the whole scan runs in one call: a TMSTARTRSCAN batch, then
			// TMNOFLAGS batches appended until recoverd turns true, all returned as one array.
			if (flag == (TMSTARTRSCAN | TMENDRSCAN)) {
				recoverd = false;

				tmp = ((DmdbConnection) conn).getCSI().xa_recover(this,
						TMSTARTRSCAN);

				// If the first batch already finished the scan, it is returned alone.
				if (recoverd)
					return tmp;

				for (int i = 0; i < tmp.length; i++) {
					rec_xids.add(tmp[i]);

				}

				do {
					tmp = ((DmdbConnection) conn).getCSI().xa_recover(this,
							TMNOFLAGS);

					for (int i = 0; i < tmp.length; i++) {
						rec_xids.add(tmp[i]);

					}

				} while (!recoverd);

				xids = new Xid[rec_xids.size()];

				xids = (Xid[]) rec_xids.toArray(xids);

				return xids;

			} else if (flag == TMSTARTRSCAN) {

				// Starting a new scan clears the flag so later continuing or ending calls fetch
				// again.
				recoverd = false;

				xids = ((DmdbConnection) conn).getCSI().xa_recover(this,
						TMSTARTRSCAN);

				return xids;

			} else if (flag == TMNOFLAGS) {
				// Once the scan has finished, continuing and ending calls return null rather than
				// an empty array.
				if (recoverd)
					return null;
				xids = ((DmdbConnection) conn).getCSI().xa_recover(this,
						TMNOFLAGS);

				return xids;
			} else {
				if (recoverd)
					return null;
				xids = ((DmdbConnection) conn).getCSI().xa_recover(this,
						TMENDRSCAN);

				return xids;
			}
		} catch (XAException xaexp) {
			throw (xaexp);
		} catch (Exception exp) {
			throw (XAException) new XAException(XAException.XAER_RMERR).initCause(exp);
		}

	}

	public void rollback(Xid xid) throws XAException {
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		}

		try {

			DmdbConnection dmConn = (DmdbConnection) conn;
			dmConn.getCSI().xa_process(
					Const.XA_TYPE_ROLLBACK, xid, TMNOFLAGS);
		} catch (XAException xaexp) {
			throw (xaexp);
		} catch (Exception exp) {
			throw (XAException) new XAException(XAException.XAER_RMERR).initCause(exp);
		}

	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		// Zero is accepted; only negative values are rejected.
		if (seconds < 0) {
			throw new XAException(XAException.XAER_INVAL);
		}

		m_timeout = seconds;

		return true;

	}

	public void start(Xid xid, int flag) throws XAException {
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		}

		// TMNOFLAGS begins a new branch, while TMJOIN and TMRESUME reattach to an existing one.
		if (flag != TMNOFLAGS && flag != TMJOIN && flag != TMRESUME) {
			throw new XAException(XAException.XAER_INVAL);
		}

		try {

			DmdbConnection dmConn = (DmdbConnection) conn;
			dmConn.getCSI().xa_process(
					Const.XA_TYPE_START, xid, flag);
		}

		catch (XAException xaexp) {
			throw (xaexp);
		} catch (Exception exp) {
			throw (XAException) new XAException(XAException.XAER_RMERR).initCause(exp);
		}

	}

	/**
	 * Extra operation beyond XAResource, with the same null check and exception mapping as commit.
	 */
	public void heurCommit(Xid xid) throws XAException {
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		}

		try {

			DmdbConnection dmConn = (DmdbConnection) conn;
			dmConn.getCSI().xa_process(
					Const.XA_TYPE_HEURCOM, xid, TMNOFLAGS);
		} catch (XAException xaexp) {
			throw (xaexp);
		} catch (Exception exp) {
			throw (XAException) new XAException(XAException.XAER_RMERR).initCause(exp);
		}
	}

	/**
	 * Heuristic counterpart of rollback, sending XA_TYPE_HEURRB.
	 */
	public void heurRollback(Xid xid) throws XAException {
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		}

		try {

			DmdbConnection dmConn = (DmdbConnection) conn;
			dmConn.getCSI().xa_process(
					Const.XA_TYPE_HEURRB, xid, TMNOFLAGS);
		} catch (XAException xaexp) {
			throw (xaexp);
		} catch (Exception exp) {
			throw (XAException) new XAException(XAException.XAER_RMERR).initCause(exp);
		}
	}
}
