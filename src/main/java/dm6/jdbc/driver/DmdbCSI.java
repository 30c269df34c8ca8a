/*
 * Speaks the client side of the server's binary message protocol for one connection. The
 * constructor tries each configured host in turn, runs the startup exchange that negotiates
 * encryption and checks the server version, then logs in. Nearly every later call fills the one
 * shared request message, sends it through the DbAccess link and reads one reply. It then checks
 * the reply's CRC and SQLCODE and unpacks header fields or the body into statements, descriptors,
 * result caches or large-object values. On most calls an I/O failure first tries to fail over to
 * the other of two hosts and then throws, so callers see either a switched-connection error or a
 * communication error. Most methods are synchronized on this object because they all write the
 * same msg buffer.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.AuthInfo;
import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.DbAccess;
import dm6.jdbc.dbaccess.DmMsg;
import dm6.jdbc.dbaccess.ErrorDefinition;
import dm6.jdbc.dbaccess.ssl.MakeSSLSocket;
import dm6.jdbc.util.Convertion;
import dm6.jdbc.util.JVMUtil;
import dm6.jdbc.util.StringUtil;
import dm6.jdbc.xa.DmdbXAResource;
import dm6.jdbc.xa.DmdbXid;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class DmdbCSI {
	/**
	 * Connection this link serves. Its auto-commit state, encoding and host list steer every
	 * request, and login writes negotiated values back into it. close sets it to null.
	 */
	private DmdbConnection connect = null;
	/**
	 * Transport to the current host. It is replaced on each host attempt and by switchServer, and
	 * close sets it to null.
	 */
	private DbAccess dbaccess = null;
	/**
	 * The constructor sets this to true while it is still connecting and to false only after a
	 * login succeeds; close sets it back to true.
	 */
	private boolean isClosed = false;
	/**
	 * Version string from the startup reply. login returns it and switchServer refreshes it.
	 */
	private String dbVersion;
	/**
	 * Single request buffer reused by nearly every call. Header values that one call sets, such as
	 * the exec-direct flag or the statement id, remain in place for the next call unless that call
	 * sets them again.
	 */
	private DmMsg msg = null;
	/**
	 * Server series number from the startup reply, exposed through getGlobalServerSeries.
	 */
	private int global_server_series = 0;
	/**
	 * Login password, kept so the Kerberos feeder thread and a failover login can send it again.
	 */
	private String password = "";
	/**
	 * Host in use after a failover. It is null until switchServer first fills it from the
	 * connection.
	 */
	private String hostName = null;
	/**
	 * True while switchServer closes the old statements, so a nested failover attempt returns
	 * false at once.
	 */
	private boolean switching = false;

	/**
	 * Tries the configured hosts in list order until one completes both startup and login. An
	 * SQLException closes that link and moves on to the next host; an IOException also moves on,
	 * but without closing the link. Only the last host's exception is rethrown. With hosts A and
	 * B, a refused login on A followed by a network error on B surfaces the network error.
	 */
	DmdbCSI(DmdbConnection conn, String user, String passwd, String catalog)
			throws IOException, SQLException {
		String connectedUser = user;
		AuthInfo clientAuthInfo = null;
		// Stays marked closed until a login succeeds, so a half-built object reports itself
		// closed.
		isClosed = true;
		connect = conn;
		password = passwd;
		msg = new DmMsg();
		int i = 0;
		int num = connect.getHosts().size();
		while (i < num) {
			try {
				DmdbConnection.Host host = (DmdbConnection.Host) connect
						.getHosts().get(i);
				String server = host.server;
				String port = host.port;
				// Each attempt opens a fresh link using the connection's variable-length flag and
				// socket timeout.
				dbaccess = new DbAccess(server, port,
						connect.getVarLenFlag(), connect.getSocketTimeout());
				dbaccess.setIfCompress(connect.getIfCompress());
				// Records the host being tried. If every host fails, it is left pointing at the
				// last host attempted.
				connect.host = server;

				// Startup must run first because it negotiates the encryption and the server
				// encoding. login then uses that encoding for the user and the catalog.
				startupServer();
				// A user name that starts with three slashes selects Kerberos. The thread below is
				// named after the whole user string and writes only the part after the slashes.
				if (user.length() > 2 && user.startsWith("///")) {
					// Feeds the user named by the thread and the password to the
					// authentication prompt through a piped System.in.
					InputStream sysin = System.in;
					PipedOutputStream pos = new PipedOutputStream();
					PipedInputStream pis = new PipedInputStream(pos);
					System.setIn(pis);
					Thread krbThread = new Thread() {
						public void run() {
							try {
								// The thread name holds the user string set before start.
								// substring(3) drops the slashes, so "///svc" yields "svc".
								String name = getName();
								String user = name.substring(3);
								String passwd = password;
								pos.write(new StringBuilder(String.valueOf(user))
										.append("\r\n").toString().getBytes());
								pos.flush();
								// The first pause separates the user line from the password line.
								// The second delays putting the original System.in back by four
								// more seconds.
								Thread.sleep(2000);
								pos.write(new StringBuilder(String.valueOf(passwd))
										.append("\r\n").toString().getBytes());
								pos.flush();
								Thread.sleep(4000);
								System.setIn(sysin);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					// The name must be set before start, because run reads it to recover the user.
					krbThread.setName(user);
					krbThread.start();
					// Runs the Kerberos exchange while the thread feeds the prompt. A null result
					// makes this host attempt fail with a communication error.
					clientAuthInfo = dbaccess.getAuthInfo(Const.KERBEROS_AUTH);
					if (clientAuthInfo == null) {
						DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
					}
					// The server receives "///" followed by the principal name that authentication
					// reports, not the name the caller passed.
					connectedUser = new StringBuilder("///").append(
							clientAuthInfo.getUserName()).toString();
				}
				// login returns the version that the startup reply stored in dbVersion.
				dbVersion = login(connectedUser, passwd, catalog,
						clientAuthInfo);

				break;
			} catch (SQLException sqlEx) {
				// The failed link is closed and dropped so that the next host starts with a new
				// one.
				if (dbaccess != null) {
					dbaccess.close();
				}
				dbaccess = null;
				isClosed = true;
				// With three hosts, failures at indexes 0 and 1 move on to the next host, and a
				// failure at index 2 is rethrown.
				if (i < num - 1) {
					i++;
					continue;
				}
				throw sqlEx;
			} catch (IOException e) {
				if (i < num - 1) {
					i++;
					continue;
				}
				throw e;
			}
		}

		// Reached only after a successful login, so dbaccess holds the working link here.
		connect.setNetworkPacketSize(dbaccess.getNetPacketSize());
		isClosed = false;
	}

	private void startupServer() throws IOException, SQLException {
		DmMsg recvMsg = null;
		int cipherType = -1;
		byte[] serverPubKey = null;
		String cryptoName = null;

		// The auto-commit mask is added only when the connection is in auto-commit mode and the
		// server's flag is recorded. The same test comes before most commands in this class.
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_STARTUP | Const.MSG_AUTO_COMMIT_MSK);
		else {
			msg.setCmd(Const.CMD_STARTUP);
		}

		// Body layout: a zero int, the version length and text, then a client key of DH_KEY_LENGTH
		// bytes.
		int offset = Const.MSG_HEAD_SIZE;
		msg.setInt(0, offset);
		offset += 4;

		int tmpLen = DmdbType.VERSION.getBytes().length;

		msg.setInt(tmpLen, offset);
		offset += 4;

		msg.setString(DmdbType.VERSION, offset);
		offset += tmpLen;

		byte[] clientPubKey = dbaccess.getClientPubKey();
		msg.setBytes(clientPubKey, 0, offset, Const.DH_KEY_LENGTH);
		offset += Const.DH_KEY_LENGTH;

		msg.setLength(offset);
		// An I/O failure during startup has no failover and is reported as a communication error.
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
		}
		// A reply that fails its CRC check is rejected before any of its fields is read.
		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}

		// msgLen is where the reply ends in buffer coordinates, body length plus header size. The
		// code below uses it to tell whether optional trailing fields are present.
		int msgLen = recvMsg.getLength() + Const.MSG_HEAD_SIZE;
		offset = Const.MSG_HEAD_SIZE;

		// Skips four length-prefixed fields. Each step adds the stored length and then the 4 bytes
		// of the length itself.
		offset += recvMsg.getInt(offset);
		offset += 4;

		offset += recvMsg.getInt(offset);
		offset += 4;

		offset += recvMsg.getInt(offset);
		offset += 4;

		offset += recvMsg.getInt(offset);
		offset += 4;

		// The error text length is cut to 255 once it reaches MAX_ERR_LEN, so the skip after it
		// moves at most 255 bytes.
		tmpLen = recvMsg.getInt(offset);
		if (tmpLen >= Const.MAX_ERR_LEN)
			tmpLen = 255;
		offset += 4;

		offset += tmpLen;
		// Negotiated encryption mode. It is acted on at the end, after the whole reply is parsed.
		int neg_ret = recvMsg.getInt(offset);
		offset += 4;

		global_server_series = recvMsg.getInt(offset);
		offset += 4;

		tmpLen = recvMsg.getInt(offset);
		offset += 4;

		// The version's byte length also bounds the digit loop below.
		dbVersion = recvMsg.getString(offset, tmpLen);
		offset += tmpLen;

		long valFromSvr = 0L;
		long valLocal = 0L;

		// Versions are compared as numbers built from two-digit parts.
		String str = "";
		String tmpStr = "";

		for (int i = 0; i < tmpLen; i++) {
			if (dbVersion.charAt(i) == '.') {
				if (tmpStr.length() == 1) {
					tmpStr = new StringBuilder("0").append(tmpStr).toString();
				}
				str = new StringBuilder(String.valueOf(str)).append(tmpStr)
						.toString();
				tmpStr = "";
			} else {
				tmpStr = new StringBuilder(String.valueOf(tmpStr)).append(
						dbVersion.charAt(i)).toString();
			}
		}

		// The last part has no trailing dot, so it is padded and appended after the loop ends.
		if (tmpStr.length() == 1) {
			tmpStr = new StringBuilder("0").append(tmpStr).toString();
		}
		str = new StringBuilder(String.valueOf(str)).append(tmpStr).toString();
		valFromSvr = new Long(str).longValue();

		str = "";
		tmpStr = "";
		tmpLen = "6.0.2.30".length();

		for (int i = 0; i < tmpLen; i++) {
			if ("6.0.2.30".charAt(i) == '.') {
				if (tmpStr.length() == 1) {
					tmpStr = new StringBuilder("0").append(tmpStr).toString();
				}
				str = new StringBuilder(String.valueOf(str)).append(tmpStr)
						.toString();
				tmpStr = "";
			} else {
				tmpStr = new StringBuilder(String.valueOf(tmpStr)).append(
						"6.0.2.30".charAt(i)).toString();
			}
		}

		if (tmpStr.length() == 1) {
			tmpStr = new StringBuilder("0").append(tmpStr).toString();
		}
		str = new StringBuilder(String.valueOf(str)).append(tmpStr).toString();
		valLocal = new Long(str).longValue();
		// An older server is refused here, before any encryption is switched on.
		if (valFromSvr < valLocal) {
			DBError.throwSQLException(Const.res
					.getString("error.version.server"));
		}

		// Only the simple encryption mode carries extra fields: a cipher type, the server key, an
		// optional crypto name and one more length-prefixed field, which is skipped.
		if (Const.NET_COMM_ENCRYPT_SIMPLE_TYPE == neg_ret) {
			cipherType = recvMsg.getInt(offset);
			offset += 4;

			serverPubKey = recvMsg.getBytes(offset, Const.DH_KEY_LENGTH);
			offset += Const.DH_KEY_LENGTH;

			tmpLen = recvMsg.getInt(offset);
			offset += 4;

			if (tmpLen > 0) {
				cryptoName = recvMsg.getString(offset, tmpLen);
			}
			offset += tmpLen;

			tmpLen = recvMsg.getInt(offset);
			offset += 4;

			offset += tmpLen;
		}

		// The encoding flag is optional. If the reply ends before it, the connection keeps its
		// current encoding. A value of 1 means UTF-8 and any other value means GB18030.
		if (offset < msgLen) {
			if (recvMsg.getInt(offset) == 1) {
				connect.setServerEncoding("UTF-8");
			} else {
				connect.setServerEncoding("GB18030");
			}
		}

		// SSL wraps the existing link. Simple mode instead derives message ciphers from the server
		// key and the cipher type read above. Both modes flag the connection as encrypted.
		if (Const.NET_COMM_ENCRYPT_SSL_TYPE == neg_ret){
			tryEnableSSL();
			connect.setNetworkEncypted(true);
		}
		else if (Const.NET_COMM_ENCRYPT_SIMPLE_TYPE == neg_ret) {
			dbaccess.set_msg_encrypt_type(Const.MSG_ENCRYPT_SIMPLE);
			dbaccess.setMsgCipherType(cipherType);
			dbaccess.genMsgCiphers(serverPubKey);
			connect.setNetworkEncypted(true);
		} else {
			connect.setNetworkEncypted(false);
		}
	}

	/**
	 * Hands the open link and the connection properties to MakeSSLSocket, which converts the link
	 * to SSL.
	 */
	private void tryEnableSSL() throws IOException, SQLException {
		MakeSSLSocket ssl = new MakeSSLSocket();
		ssl.convert(dbaccess, connect.getProperties());
	}

	/**
	 * Sends the login request and applies the session settings in the reply to the connection.
	 * These are the row size, DDL auto-commit, identifier case, isolation level, database name,
	 * case sensitivity, encoding, last-login details and the optional feature flags the server
	 * accepted. It then reports the application name and returns dbVersion. A positive standby or
	 * suspend code passes only when the connection allows standby servers, and then adds a
	 * warning.
	 */
	public final synchronized String login(String user, String password,
			String catalog, AuthInfo clientAuthInfo) throws SQLException {
		DmMsg recvMsg = null;
		msg.setCmd(Const.CMD_LOGIN);
		// Cleared explicitly because msg is shared, and setCursorName and getExplainInfo leave the
		// flag set.
		msg.setExecDirect(false);

		int offset = Const.MSG_HEAD_SIZE;
		msg.setInt(0, offset);

		offset += 4;
		int iso_level;
		// JDBC isolation constants are mapped to the server's codes. Any other value is sent as
		// -1.
		if (connect.trans_level == Connection.TRANSACTION_READ_COMMITTED) {
			iso_level = Const.ISO_LEVEL_READ_COMMITTED;
		} else {
			if (connect.trans_level == Connection.TRANSACTION_READ_UNCOMMITTED)
				iso_level = Const.ISO_LEVEL_READ_UNCOMMITTED;
			else if (connect.trans_level == Connection.TRANSACTION_REPEATABLE_READ)
				iso_level = Const.ISO_LEVEL_REPEATABLE_READ;
			else if (connect.trans_level == Connection.TRANSACTION_SERIALIZABLE)
				iso_level = Const.ISO_LEVEL_SERIALIZABLE;
			else {
				iso_level = -1;
			}
		}
		msg.setInt(iso_level, offset);
		offset += 4;

		// User and catalog are encoded with the server encoding, which startup may have just
		// changed.
		byte[] buf = Convertion.getBytes(user, connect.getServerEncoding());
		msg.setInt(buf.length, offset);
		offset += 4;
		msg.setBytes(buf, 0, offset, buf.length);
		offset += buf.length;

		// The password length is counted in default-charset bytes, not in the server encoding.
		int tmpLen = password.getBytes().length;
		msg.setInt(tmpLen, offset);
		offset += 4;
		msg.setString(password, offset);
		offset += tmpLen;

		buf = Convertion.getBytes(catalog, connect.getServerEncoding());
		msg.setInt(buf.length, offset);
		offset += 4;
		msg.setBytes(buf, 0, offset, buf.length);
		offset += buf.length;

		// Two zero ints fill fixed slots between the catalog and the language code.
		msg.setInt(0, offset);
		offset += 4;
		msg.setInt(0, offset);
		offset += 4;

		int language = connect.getLanguage();
		msg.setInt(language, offset);
		offset += 4;

		// The Kerberos token is appended only for Kerberos logins, so the flag bytes after it move
		// by the token size plus 4.
		if (clientAuthInfo != null) {
			msg.setInt(clientAuthInfo.getOut_buf_size(), offset);
			offset += 4;
			msg.setBytes(clientAuthInfo.getOut_buf(), 0, offset,
					clientAuthInfo.getOut_buf_size());
			offset += clientAuthInfo.getOut_buf_size();
		}

		// Five one-byte requests close the body. The server's answers to them come back as
		// optional flags at the end of the reply.
		msg.setByte(Const.MSG_AUTO_COMMIT_FLAG, offset);
		offset++;

		msg.setByte(Const.MSG_VAR_LEN_FLAG, offset);
		offset++;

		msg.setByte(Const.MSG_REC_NEW_STRUCT_FLAG, offset);
		offset++;

		msg.setByte(1, offset);
		offset++;

		msg.setByte(Const.MSG_PRE_RETURN_RSET, offset);
		offset++;

		msg.setLength(offset);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
		}
		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		// Negative codes are errors. The standby and suspend codes are positive and are checked
		// next.
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		} else if ((sqlcode == ErrorDefinition.EC_LOGIN_STANDBY_SERVER) || 
				   (sqlcode == ErrorDefinition.EC_LOGIN_SUSPEND_SERVER)) {
			if (!connect.getCanConnStandby()) {
				DBError.throwSQLException(Const.res
						.getString("error.connectStandBy"));
			} else {
				SQLWarning warning = new SQLWarning(
						Const.res.getString("warn.connectStandby"));
				connect.addWarnings(warning);
			}
		}
		// The reply begins like the startup reply: four length-prefixed fields, then an error text
		// capped at 255 bytes.
		int msgLen = recvMsg.getLength() + Const.MSG_HEAD_SIZE;
		offset = Const.MSG_HEAD_SIZE;

		offset += recvMsg.getInt(offset);
		offset += 4;

		offset += recvMsg.getInt(offset);
		offset += 4;

		offset += recvMsg.getInt(offset);
		offset += 4;

		offset += recvMsg.getInt(offset);
		offset += 4;

		tmpLen = recvMsg.getInt(offset);
		offset += 4;

		if (tmpLen >= Const.MAX_ERR_LEN)
			tmpLen = 255;
		offset += tmpLen;

		// Only the low 16 bits of the int are kept in maxRowSize.
		connect.maxRowSize = (short) recvMsg.getInt(offset);
		offset += 4;

		offset += 4;

		connect.ddl_auto_commit = recvMsg.getInt(offset);
		offset += 4;

		connect.identifier_case = recvMsg.getInt(offset);
		offset += 4;

		// Read in place; the offset moves past it after the switch.
		connect.trans_level = recvMsg.getInt(offset);
		switch (connect.trans_level) {
		// Both the read-uncommitted and the read-committed server codes are recorded as
		// TRANSACTION_READ_COMMITTED. Unknown codes become TRANSACTION_NONE.
		case Const.ISO_LEVEL_READ_UNCOMMITTED:
			connect.trans_level = Connection.TRANSACTION_READ_COMMITTED;

			break;
		case Const.ISO_LEVEL_READ_COMMITTED:
			connect.trans_level = Connection.TRANSACTION_READ_COMMITTED;

			break;
		case Const.ISO_LEVEL_REPEATABLE_READ:
			connect.trans_level = Connection.TRANSACTION_REPEATABLE_READ;

			break;
		case Const.ISO_LEVEL_SERIALIZABLE:
			connect.trans_level = Connection.TRANSACTION_SERIALIZABLE;

			break;
		default:
			connect.trans_level = Connection.TRANSACTION_NONE;
		}

		offset += 4;
		tmpLen = recvMsg.getInt(offset);
		offset += 4;

		// A requested catalog must match the server's current database, ignoring case, or login
		// fails. A null or blank catalog skips this check.
		String currentDB = recvMsg.getString(offset, tmpLen,
				connect.getServerEncoding());

		if ((catalog != null) && (!catalog.trim().equals(""))
				&& (!catalog.equalsIgnoreCase(currentDB))) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_CATALOG);
		}

		connect.setDBName(recvMsg.getString(offset, tmpLen));
		offset += tmpLen;

		connect.setCaseSensitive(recvMsg.getInt(offset) == 1);
		offset += 4;

		// Unlike the startup reply, the login reply always carries the encoding flag. A value of 1
		// selects UTF-8 and any other value selects GB18030.
		if (recvMsg.getInt(offset) == 1) {
			connect.setServerEncoding("UTF-8");
		} else {
			connect.setServerEncoding("GB18030");
		}

		offset += 4;

		connect.setFailedAttempt(recvMsg.getInt(offset));
		offset += 4;

		tmpLen = recvMsg.getInt(offset);
		offset += 4;

		String lastLoginIP = recvMsg.getString(offset, tmpLen);
		offset += tmpLen;
		connect.setLastLoginIP(lastLoginIP);

		tmpLen = recvMsg.getInt(offset);
		offset += 4;

		String lastLoginTime = recvMsg.getString(offset, tmpLen);
		offset += tmpLen;
		connect.setLastLoginTime(lastLoginTime);

		int warningType = recvMsg.getInt(offset);
		connect.setLoginWarningID(warningType);
		offset += 4;

		int remainder = recvMsg.getInt(offset);
		connect.setGraceTimeRemainder(remainder);
		offset += 4;

		offset += 4;
		offset += 4;
		offset += 4;
		// Each trailing field is read only while bytes remain. A shorter reply leaves the rest of
		// the connection's settings as they were.
		if (offset < msgLen) {
			connect.setBackslashEsc(recvMsg.getInt(offset));
			offset += 4;
		}
		// Each flag requested above is recorded only if the server confirms it. The confirmed
		// auto-commit flag is what lets later commands carry the auto-commit mask.
		if (offset < msgLen) {
			byte flag = recvMsg.getByte(offset);
			offset++;
			if (flag == Const.RET_AUTO_COMMIT_FLAG)
				connect.setCmdAutoCommitFlag(Const.MSG_AUTO_COMMIT_FLAG);
		}
		if (offset < msgLen) {
			byte flag = recvMsg.getByte(offset);
			offset++;
			if (flag == Const.RET_VAR_LEN_FLAG)
				connect.setVarLenFlag(Const.MSG_VAR_LEN_FLAG);
		}
		if (offset < msgLen) {
			byte flag = recvMsg.getByte(offset);
			offset++;
			if (flag == Const.RET_REC_NEW_STRUCT_FLAG)
				connect.setNewStructFlag(Const.RET_REC_NEW_STRUCT_FLAG);
		}
		try {
			// Reports the class holding the main method as the application name.
			String appName = "JDBC";
			// Scans every live thread's stack for a bottom frame named main and uses its class as
			// the name. On JDK 1.4 the scan is skipped and "JDBC" is sent.
			if (!JVMUtil.isJdk14) {
				Map stackTraceMap = Thread.getAllStackTraces();
				Collection stacksList = stackTraceMap.values();
				Iterator iterator = stacksList.iterator();
				while (iterator.hasNext()) {
					StackTraceElement[] stacks = (StackTraceElement[]) iterator
							.next();
					if ((stacks != null) && (stacks.length > 0)) {
						StackTraceElement main = stacks[(stacks.length - 1)];
						if (main.getMethodName().equals("main")) {
							appName = main.getClassName();
							break;
						}
					}
				}
			}

			// The name is written without a length prefix. The body length is its byte count in
			// the default charset.
			msg.setCmd(Const.CMD_SET_APP_NAME);
			offset = Const.MSG_HEAD_SIZE;
			msg.setString(appName, offset);
			msg.setLength(appName.getBytes().length);
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException e) {
		}
		// If sending the name threw IOException, recvMsg still holds the login reply. Since any
		// nonzero code fails here, a standby code accepted above also ends the login.
		sqlcode = recvMsg.getSQLCODE();
		if (sqlcode != 0) {
			DBError.throwSQLException(ErrorDefinition.EC_APP_CONN_FAIL);
		}

		return dbVersion;
	}

	/**
	 * Switches the current database by running "set current database" on a temporary statement.
	 * The name is escaped by getEscObjName and wrapped in double quotes. A null or blank name is
	 * rejected before any statement is created.
	 */
	protected final void changeDB(String database) throws SQLException {
		if ((database == null) || (database.trim().length() == 0)) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_DB_NAME);
		}

		String dbName = StringUtil.getEscObjName(database);
		DmdbStatement stmt = (DmdbStatement) connect.createStatement();
		stmt.execute(new StringBuilder("set current database \"").append(dbName)
				.append("\"").toString());
		stmt.close();
	}

	public final String getDmServerVersion() {
		return dbVersion;
	}

	/**
	 * Asks the server for a new statement handle and returns the id from the reply header.
	 */
	public final synchronized int allocStmtHandle() throws SQLException {
		DmMsg recvMsg = null;

		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_STMT_ALLOCATE | Const.MSG_AUTO_COMMIT_MSK);
		else {
			msg.setCmd(Const.CMD_STMT_ALLOCATE);
		}

		// The body is empty; the command alone requests the handle.
		msg.setLength(0);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			// After an I/O failure, a successful failover still throws EC_CONNECTION_SWITCHED,
			// because switchServer has closed every statement of the old session. A failed
			// failover throws a communication error. Most methods below follow this pattern.
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}

		return recvMsg.getStmtId();
	}

	/**
	 * Sends an execute with an empty body that carries only a cursor position. prepareSQL uses it
	 * when the prepare reply code is EC_JUMP_STMT. The reply is returned after the usual CRC and
	 * error checks.
	 */
	private final synchronized DmMsg sendCurPosInfo(DmdbStatement stmt,
			long curPos) throws SQLException {
		DmMsg recvMsg = null;
		msg.setStmtId(stmt.handle);
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_EXECUTE | Const.MSG_AUTO_COMMIT_MSK);
		else {
			msg.setCmd(Const.CMD_EXECUTE);
		}

		msg.setLength(0);
		// Row count 0 and no parameters, so only curPos matters in this request.
		msg.setRowCount(0L);
		msg.setCurPos(curPos);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}

		return recvMsg;
	}

	/**
	 * Tells the server to close the statement's cursor. If the connection is missing or closed, it
	 * returns without contacting the server.
	 */
	public final synchronized void closeHandle(DmdbStatement stmt)
			throws SQLException {
		DmMsg recvMsg = null;

		if ((connect == null) || (connect.closed)) {
			return;
		}

		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_CLOSE_STMT | Const.MSG_AUTO_COMMIT_MSK);
		else {
			msg.setCmd(Const.CMD_CLOSE_STMT);
		}

		msg.setLength(0);
		msg.setStmtId(stmt.handle);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
	}

	/**
	 * Releases the statement handle on the server, with the same early return when the connection
	 * is missing or closed.
	 */
	public final synchronized void freeHandle(DmdbStatement stmt)
			throws SQLException {
		DmMsg recvMsg = null;
		if ((connect == null) || (connect.closed)) {
			return;
		}

		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_STMT_FREE | Const.MSG_AUTO_COMMIT_MSK);
		else {
			msg.setCmd(Const.CMD_STMT_FREE);
		}

		msg.setLength(0);
		msg.setStmtId(stmt.handle);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
	}

	/**
	 * Prepares SQL on the statement's handle, or also executes it when direct is set, and builds a
	 * DmdbInfo from the reply. The result holds the statement type, a referenced handle, the row
	 * count, the row id and the parameter and column descriptions. For a direct SELECT or CALL it
	 * also puts the first rows into the statement's cache. A SET TRANSACTION reply only updates
	 * the connection's isolation level.
	 */
	public final synchronized DmdbInfo prepareSQL(DmdbStatement stmt,
			String sql, boolean direct, int checkFlag) throws SQLException {
		DmMsg recvMsg = null;

		byte[] buf = Convertion.getBytes(sql, connect.getServerEncoding());
		// The body length is the encoded SQL plus one byte, the size that setStringWithNTS fills
		// below.
		int len = buf.length + 1;

		msg.setStmtId(stmt.handle);
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_PREPARE_EX | Const.MSG_AUTO_COMMIT_MSK);
		else {
			msg.setCmd(Const.CMD_PREPARE_EX);
		}

		msg.setLength(len);
		msg.setExecDirect(direct);
		// In the request, the SQLCODE header slot carries checkFlag.
		msg.setSQLCODE(checkFlag);

		msg.setStringWithNTS(buf, Const.MSG_HEAD_SIZE);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}

		DmdbInfo des = new DmdbInfo();
		// Positive codes are kept on the descriptor; zero is not stored.
		if (sqlcode > 0) {
			des.setSQLCode(sqlcode);
		}

		int refHandle = recvMsg.getStmtId();
		// A reply handle that differs from the statement's and exceeds 10000000 is stored as the
		// referenced handle. The same value goes to getCurpos below.
		if ((refHandle != stmt.handle) && (refHandle > 10000000L)) {
			des.setRefHandle(refHandle);
		}
		int retCmd = recvMsg.getCmd();
		des.setRetStmtType(retCmd);

		// For a positioned UPDATE or DELETE, the statement remembers the row of the referenced
		// cursor. On EC_JUMP_STMT that row is sent at once, and the parse below reads that second
		// reply instead.
		if ((retCmd == Const.RET_DML_CURSOR_DELETE) || (retCmd == Const.RET_DML_CURSOR_UPDATE)) {
			stmt.cursorUpdateRow = connect.getCurpos(refHandle);
			if (sqlcode == ErrorDefinition.EC_JUMP_STMT) {
				recvMsg = sendCurPosInfo(stmt, stmt.cursorUpdateRow);
			}
		} else if (retCmd == Const.RET_SET_TRAN) {
			// For SET TRANSACTION, the new isolation code travels in the column-count slot, and
			// nothing else is parsed.
			int isoLevel = recvMsg.getColumnCount();
			if (isoLevel == Const.ISO_LEVEL_READ_COMMITTED)
				stmt.connection.trans_level = Connection.TRANSACTION_READ_COMMITTED;
			else if (isoLevel == Const.ISO_LEVEL_READ_UNCOMMITTED)
				stmt.connection.trans_level = Connection.TRANSACTION_READ_UNCOMMITTED;
			else if (isoLevel == Const.ISO_LEVEL_REPEATABLE_READ)
				stmt.connection.trans_level = Connection.TRANSACTION_REPEATABLE_READ;
			else if (isoLevel == Const.ISO_LEVEL_SERIALIZABLE)
				stmt.connection.trans_level = Connection.TRANSACTION_SERIALIZABLE;
			else {
				stmt.connection.trans_level = Connection.TRANSACTION_NONE;
			}

			return des;
		}

		long rowNum;
		int paraNum;
		int colNum;
		// These three success codes carry no counts, so rows, parameters and columns are forced to
		// zero. For other codes, negative header counts are clamped to zero.
		if ((sqlcode > 0)
				&& ((sqlcode == Const.EC_SET_TRAN_SUCCESS) || (sqlcode == Const.EC_SET_CURDB_SUCCESS) || (sqlcode == Const.EC_RN_STMT_TIMEOUT))) {
			sqlcode = 0;

			rowNum = 0L;

			paraNum = 0;
			colNum = 0;
		} else {
			rowNum = recvMsg.getRowCount();
			rowNum = rowNum > 0L ? rowNum : 0L;
			paraNum = recvMsg.getParamCount();
			paraNum = paraNum > 0 ? paraNum : 0;
			colNum = recvMsg.getColumnCount();
			colNum = colNum > 0 ? colNum : 0;
		}
		des.setRowCount(rowNum);

		byte[] rowid = recvMsg.getCurPos();
		des.setRowId(rowid);

		int offset = Const.MSG_HEAD_SIZE;

		// Parameter descriptions come first in the body and column descriptions follow. Each call
		// returns the offset just past its part.
		offset = getParaDesc(recvMsg, offset, paraNum, des);

		offset = getColDesc(recvMsg, offset, colNum, des);

		// Only direct execution of a SELECT or CALL carries row data in this reply.
		if ((direct) && ((retCmd == Const.RET_DML_SELECT) || (retCmd == Const.RET_DML_CALL))) {
			getResultSetData(stmt, recvMsg, rowNum, des.getColumnsInfo());
		}
		return des;
	}

	/**
	 * Copies the rows carried in a reply into the statement's result cache. It creates the cache
	 * on first use, or gives an existing cache the new columns. The rows run from the result-set
	 * offset to the print message if there is one, otherwise to the end of the reply. With the
	 * reply ending at buffer offset 500, rows starting at 120 and no print message, 380 bytes are
	 * passed on.
	 */
	private final void getResultSetData(DmdbStatement stmt, DmMsg msg,
			long rowNum, DmdbColumn[] colsInfo) throws SQLException {
		int fetched_rows = msg.getFetchedRow();
		// A reply with no fetched rows leaves the cache untouched.
		if (fetched_rows > 0) {
			int msgLen = msg.getLength();
			int off = msg.getResultSetOffSet();
			int printMsgOff = msg.getOffsetOfPrintMsg();
			int len;
			if (printMsgOff > 0)
				len = printMsgOff - off;
			else {
				len = msgLen + Const.MSG_HEAD_SIZE - off;
			}
			if (stmt.rsCache == null)
				stmt.rsCache = new DmdbResultSetCache(stmt, colsInfo);
			else {
				stmt.rsCache.setCols(colsInfo);
			}
			stmt.rsCache.fillBuffer2(msg.getBuffer(), off, len, fetched_rows);
			// When the new record structure was confirmed at login, the cache is also given the
			// reply's statement id.
			if (connect.getNewStructFlag() == Const.RET_REC_NEW_STRUCT_FLAG)
				stmt.rsCache.setType(msg.getStmtId());
		}
	}

	public final boolean isClosed() {
		return this.isClosed;
	}

	/**
	 * Closes the link once and drops the references to the connection and the message buffer. A
	 * second call returns at once.
	 */
	public final synchronized void close() {
		if (isClosed) {
			return;
		}
		if (dbaccess != null) {
			dbaccess.close();
		}
		dbaccess = null;
		connect = null;
		isClosed = true;
		msg = null;
	}

	/**
	 * Closes the link if the object is collected without an explicit close.
	 */
	protected final void finalize() {
		if (!isClosed)
			close();
	}

	/**
	 * Commits on the server; this command is sent without the auto-commit mask. After a successful
	 * commit with CLOSE_CURSORS_AT_COMMIT holdability, it calls close_all_resultSet on the
	 * connection.
	 */
	public final synchronized void commitWork(int holdability)
			throws SQLException {
		DmMsg recvMsg = null;

		msg.setCmd(Const.CMD_COMMIT);
		msg.setLength(0);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		} else if (holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT)
			connect.close_all_resultSet();
	}

	/**
	 * Rolls back with the same flow as commitWork, including the result-set closing under
	 * CLOSE_CURSORS_AT_COMMIT.
	 */
	public final synchronized void rollbackWork(int holdability)
			throws SQLException {
		DmMsg recvMsg = null;

		msg.setCmd(Const.CMD_ROLLBACK);
		msg.setLength(0);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		} else if (holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT)
			connect.close_all_resultSet();
	}

	/**
	 * Writes an execute request for one row of parameters into msg and returns whether large
	 * objects were streamed separately. Each non-output parameter gets four 4-byte fields (type,
	 * precision, scale and data length) followed by its data. When the statement puts LOBs in row,
	 * BLOB and TEXT values are written inline with a 5-byte head. Otherwise they go through
	 * createBlob and putBlobData and get length 0 here. Output-only parameters are skipped
	 * entirely.
	 */
	private boolean setParasMsg(DmdbStatement stmt, DmdbParameter[] inParas,
			DmdbInfo des, boolean lobsSent) throws SQLException {
		int paramTotal = inParas.length;

		DmdbParameter inPara = null;
		boolean ret = false;

		msg.setStmtId(stmt.handle);
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_EXECUTE | Const.MSG_AUTO_COMMIT_MSK);
		else {
			msg.setCmd(Const.CMD_EXECUTE);
		}

		// The request carries one parameter row, together with the cursor row that prepareSQL set
		// for positioned updates.
		msg.setRowCount(1L);
		msg.setParamNum(des.getParameterCount());
		msg.setCurPos(stmt.cursorUpdateRow);

		int offset = Const.MSG_HEAD_SIZE;
		for (int i = 0; i < paramTotal; i++) {
			inPara = inParas[i];
			if (inPara.getInOutType() != Const.DM_PARA_IO_OUT) {
				int type = inPara.getCType();

				// Space check for this parameter: 16 bytes of fields plus its data. An 8-byte
				// value at offset 200 needs up to 224. If that reaches the buffer length, the
				// buffer grows to 224 plus MSG_MAX_LEN and the bytes already written are copied
				// over.
				int offset2 = offset + 16;
				if ((type != DmdbType.DATA_BLOB) && (type != DmdbType.DATA_TEXT))
					offset2 += inPara.getInValue().length;
				else if (stmt.getPutLobData() == Const.PUT_LOB_IN_ROW)
					offset2 += inPara.value.getStreamLen() + 5;

				if (offset2 >= msg.getBufLength()) {
					byte[] buf = new byte[offset2 + Const.MSG_MAX_LEN];
					System.arraycopy(msg.getBuffer(), 0, buf, 0,
							msg.getBufLength());
					msg.setBuffer(buf);
				}

				boolean inDataNull = inPara.getIsInDataNull();

				// An unknown type is sent as VARCHAR, with precision equal to the value's byte
				// length.
				if (type == DmdbType.DATA_UNKNOWN)
					msg.setInt(DmdbType.DATA_VARCHAR, offset);
				else {
					msg.setInt(type, offset);
				}
				offset += 4;

				int prec;
				if (type != DmdbType.DATA_UNKNOWN)
					prec = inPara.getPrecision();
				else {
					prec = inPara.getInValue().length;
				}
				msg.setInt(prec, offset);
				offset += 4;

				int scale;
				if (type != DmdbType.DATA_UNKNOWN)
					scale = inPara.getScale();
				else {
					// For an unknown type, scale counts the bytes from the first dot to the end,
					// the dot included. "12.345" gives 6 - 2 = 4, and a value with no dot gives 0.
					byte[] bs = inPara.getInValue();
					String str = new String(bs);
					if (str.indexOf(".") == -1)
						scale = 0;
					else {
						scale = inPara.getInValue().length
								- str.indexOf(".");
					}
				}

				msg.setInt(scale, offset);
				offset += 4;

				int dataLen = 0;

				// A null value sends DATA_NULL_LEN as its length and no data bytes.
				if (inDataNull)
					dataLen = Const.DATA_NULL_LEN;
				else if ((type == DmdbType.DATA_BLOB) || (type == DmdbType.DATA_TEXT)) {
					// Out-of-row LOBs send length 0, because their data travels in separate
					// messages.
					if (stmt.getPutLobData() != Const.PUT_LOB_IN_ROW)
						dataLen = 0;
					else {
						dataLen = inPara.value.getStreamLen() + 5;
					}
				}

				else {
					dataLen = inPara.getInValue().length;
				}
				msg.setParamDataLength(dataLen, offset);

				offset += 4;

				if (!inDataNull) {
					if (((type == DmdbType.DATA_BLOB) || (type == DmdbType.DATA_TEXT))
							&& (stmt.getPutLobData() != Const.PUT_LOB_IN_ROW)) {
						// Large objects are sent separately before the execute.
						if (!lobsSent) {
							// LOBs are streamed only on the first pass. ret tells executePrepared
							// to build the message again with lobsSent set to true.
							ret = true;
							// createBlob and putData use their own messages, so the execute
							// request being built in msg is not overwritten.
							createBlob(stmt.handle, false, i);
							putBlobData(stmt.handle, i, inPara);
						}
					} else {
						byte[] tmp;
						byte[] lob;
						// An in-row LOB is read whole from the parameter's stream and given the
						// head that createLobHead builds.
						if ((type == DmdbType.DATA_BLOB) || (type == DmdbType.DATA_TEXT)) {
							tmp = new byte[inPara.value.getStreamLen()];
							inPara.getBytes(tmp, 0, 0, tmp.length);
							lob = createLobHead(tmp);
							msg.setParamData(offset, lob);
						} else {
							msg.setParamData(offset, inPara.getInValue());
						}
						offset += dataLen;
					}
				}
			}
		}
		// The stored body length excludes the header.
		msg.setLength(offset - Const.MSG_HEAD_SIZE);

		return ret;
	}

	/**
	 * Writes one execute request for every row of a batch, with the header row count set to the
	 * batch size. Rows are laid out as in setParasMsg, but BLOB and TEXT values always go inline
	 * from getInValue with a 5-byte head. Since nothing is streamed separately, the result is
	 * always false.
	 */
	private boolean setBatchParasMsg(DmdbStatement stmt, ArrayList inParas,
			DmdbInfo des, boolean flag) throws SQLException {
		DmdbParameter[] param = null;
		DmdbParameter inPara = null;
		boolean ret = false;
		int inParasSize = inParas.size();

		msg.setStmtId(stmt.handle);
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_EXECUTE | Const.MSG_AUTO_COMMIT_MSK);
		else {
			msg.setCmd(Const.CMD_EXECUTE);
		}

		msg.setRowCount(inParasSize);
		msg.setParamNum(des.getParameterCount());
		msg.setCurPos(stmt.cursorUpdateRow);

		int offset = Const.MSG_HEAD_SIZE;

		for (int k = 0; k < inParasSize; k++) {
			param = (DmdbParameter[]) inParas.get(k);
			int paramTotal = param.length;
			for (int i = 0; i < paramTotal; i++) {
				inPara = param[i];

				if (inPara.getInOutType() != Const.DM_PARA_IO_OUT) {
					int type = inPara.getCType();
					// Sizing works as in setParasMsg, plus 5 bytes of head for BLOB and TEXT.
					int offset2 = offset + 16;
					if ((type == DmdbType.DATA_BLOB) || (type == DmdbType.DATA_TEXT))
						offset2 += inPara.getInValue().length + 5;
					else {
						offset2 += inPara.getInValue().length;
					}
					if (offset2 >= msg.getBufLength()) {
						byte[] buf = new byte[offset2 + Const.MSG_MAX_LEN];
						System.arraycopy(msg.getBuffer(), 0, buf, 0,
								msg.getBufLength());
						msg.setBuffer(buf);
					}

					boolean inDataNull = inPara.getIsInDataNull();

					if (type == DmdbType.DATA_UNKNOWN)
						msg.setInt(DmdbType.DATA_VARCHAR, offset);
					else {
						msg.setInt(type, offset);
					}
					offset += 4;

					int prec;
					if (type != DmdbType.DATA_UNKNOWN)
						prec = inPara.getPrecision();
					else {
						prec = inPara.getInValue().length;
					}
					msg.setInt(prec, offset);
					offset += 4;

					int scale;
					if (type != DmdbType.DATA_UNKNOWN)
						scale = inPara.getScale();
					else {
						byte[] bs = inPara.getInValue();
						String str = new String(bs);
						if (str.indexOf(".") == -1)
							scale = 0;
						else {
							scale = inPara.getInValue().length
									- str.indexOf(".");
						}
					}

					msg.setInt(scale, offset);
					offset += 4;

					int dataLen = 0;
					if (inDataNull)
						dataLen = Const.DATA_NULL_LEN;
					else if ((type == DmdbType.DATA_BLOB) || (type == DmdbType.DATA_TEXT)) {
						dataLen = inPara.getInValue().length + 5;
					} else
						dataLen = inPara.getInValue().length;
					msg.setParamDataLength(dataLen, offset);
					offset += 4;

					if (!inDataNull) {
						if ((type == DmdbType.DATA_BLOB) || (type == DmdbType.DATA_TEXT)) {
							byte[] lob = createLobHead(inPara.getInValue());
							msg.setParamData(offset, lob);
							offset += dataLen;
						} else {
							msg.setParamData(offset, inPara.getInValue());
							offset += dataLen;
						}
					}
				}
			}
		}
		msg.setLength(offset - Const.MSG_HEAD_SIZE);
		return ret;
	}

	/**
	 * Sends one execution of a prepared statement and parses the reply into des. Out-of-row LOBs
	 * are streamed while the message is built. The execute message is then rebuilt without
	 * streaming them again and sent.
	 */
	public final synchronized DmdbInfo executePrepared(DmdbStatement stmt,
			DmdbParameter[] inParas, DmdbInfo des) throws SQLException {
		DmMsg recv = null;
		boolean lobsSent = setParasMsg(stmt, inParas, des, false);
		if (lobsSent) {
			// Second pass: rebuilds the execute message with streaming turned off.
			setParasMsg(stmt, inParas, des, true);
		}
		try {
			dbaccess.send(msg);
			recv = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		// Reset before the reply is parsed, so the next execution defaults to in-row LOBs even if
		// this reply reports an error.
		stmt.setPutLobData(Const.PUT_LOB_IN_ROW);

		return getDescAndResultSet(stmt, recv, des, false);
	}

	/**
	 * Sends the whole batch as one execute and returns the per-row counts from the reply, or null
	 * when the reply has none.
	 */
	public final synchronized int[] executePreparedBatch(DmdbStatement stmt,
			ArrayList inParas, DmdbInfo des) throws SQLException {
		DmMsg recv = null;
		setBatchParasMsg(stmt, inParas, des, true);
		try {
			dbaccess.send(msg);
			recv = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		return getBatchRowCounts(recv);
	}

	/**
	 * Asks for the statement's next result and parses it like an execute reply, but without print
	 * messages or output parameters.
	 */
	public final synchronized DmdbInfo getMoreResult(DmdbStatement stmt,
			DmdbInfo des) throws SQLException {
		DmMsg recv = null;

		msg.setStmtId(stmt.handle);
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_MORE_RESULT | Const.MSG_AUTO_COMMIT_MSK);
		else {
			msg.setCmd(Const.CMD_MORE_RESULT);
		}

		msg.setLength(0);
		try {
			dbaccess.send(msg);
			recv = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		return getDescAndResultSet(stmt, recv, des, true);
	}

	/**
	 * Parses an execute or more-result reply into des. It reads the counts, row id, print message,
	 * any isolation change from SET TRANSACTION, output parameter values, column descriptions and
	 * any row data. The code EC_RESULT_SET_EMPTY marks des as having no result set and sets its
	 * row count to -1.
	 */
	private DmdbInfo getDescAndResultSet(DmdbStatement stmt, DmMsg recv,
			DmdbInfo des, boolean moreResult) throws SQLException {
		if (!recv.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recv.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recv.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}

		long rowNum;
		int colNum;
		if ((sqlcode > 0)
				&& ((sqlcode == Const.EC_SET_TRAN_SUCCESS) || (sqlcode == Const.EC_SET_CURDB_SUCCESS) || (sqlcode == Const.EC_RN_STMT_TIMEOUT))) {
			sqlcode = 0;

			rowNum = 0L;

			int paraNum = 0;
			colNum = 0;
		} else {
			rowNum = recv.getRowCount();
			rowNum = rowNum > 0L ? rowNum : 0L;
			int paraNum = recv.getParamCount();
			paraNum = paraNum > 0 ? paraNum : 0;
			colNum = recv.getColumnCount();
			colNum = colNum > 0 ? colNum : 0;
		}
		byte[] rowid = recv.getCurPos();
		des.setRowId(rowid);

		// The print message is read only for a first result: a 4-byte length at the print offset,
		// then the text in the server encoding.
		if (!moreResult) {
			int printMsgOff = recv.getOffsetOfPrintMsg();
			if (printMsgOff > 0) {
				int printMsgLen = recv.getInt(printMsgOff);
				String val = recv.getString(printMsgOff + 4, printMsgLen,
						connect.getServerEncoding());
				des.setPrintMsg(val);
			}
		}

		des.setRowCount(rowNum);

		int retCmd = recv.getCmd();
		if (retCmd == Const.RET_SET_TRAN) {
			int isoLevel = recv.getColumnCount();
			if (isoLevel == Const.ISO_LEVEL_READ_COMMITTED)
				stmt.connection.trans_level = Connection.TRANSACTION_READ_COMMITTED;
			else if (isoLevel == Const.ISO_LEVEL_READ_UNCOMMITTED)
				stmt.connection.trans_level = Connection.TRANSACTION_READ_UNCOMMITTED;
			else if (isoLevel == Const.ISO_LEVEL_REPEATABLE_READ)
				stmt.connection.trans_level = Connection.TRANSACTION_REPEATABLE_READ;
			else if (isoLevel == Const.ISO_LEVEL_SERIALIZABLE)
				stmt.connection.trans_level = Connection.TRANSACTION_SERIALIZABLE;
			else {
				stmt.connection.trans_level = Connection.TRANSACTION_NONE;
			}

			return des;
		}

		int offset = Const.MSG_HEAD_SIZE;
		// Output values are present only in a first reply, and only when the descriptor expects
		// some. A count mismatch is handled like a broken link.
		if ((!moreResult) && (des.getOutParamCount() > 0)) {
			int outParamNum = recv.getParamCount();
			if (outParamNum != des.getOutParamCount()) {
				if (switchServer())
					DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
				else {
					DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
				}

			}

			// Maps each returned value to the index of its output parameter.
			int[] outParamIndex = new int[outParamNum];
			int allParamCount = des.getParameterCount();
			int j = 0;

			// Every parameter that is not input-only is counted, so for parameters IN, OUT, INOUT
			// the map is [1, 2].
			for (int i = 0; i < allParamCount; i++) {
				int type = des.getParamsInfo()[i].getInOutType();
				if (type != Const.DM_PARA_IO_IN) {
					outParamIndex[j] = i;
					j++;
				}
			}
			DmdbParameter[] allParams = des.getParamsInfo();
			byte[] value = null;

			for (int i = 0; i < outParamNum; i++) {
				boolean isOutNull = false;

				// Each value is a 2-byte length followed by its bytes. DATA_NULL_LEN stands for
				// null: zero bytes are read and the parameter is marked with setOutNull.
				int outParamValueLen = recv.getShort(offset);
				offset += 2;

				if (outParamValueLen == Const.DATA_NULL_LEN) {
					outParamValueLen = 0;
					isOutNull = true;
				}
				value = recv.getBytes(offset, outParamValueLen);

				// The parameter's old output state is cleared before the new value is bound.
				allParams[outParamIndex[i]].clearOutParam();

				allParams[outParamIndex[i]].setOutValue(value);
				allParams[outParamIndex[i]].setOutDataBound(true);

				if (isOutNull) {
					allParams[outParamIndex[i]].setOutNull();
				}
				offset += outParamValueLen;
			}
		}

		// Column descriptions follow the output values in the body.
		offset = getColDesc(recv, offset, colNum, des);

		// A CALL counts as a query only when it returns columns.
		if (((retCmd == Const.RET_DML_SELECT) || ((retCmd == Const.RET_DML_CALL) && (colNum > 0)))
				&& (sqlcode != Const.EC_RESULT_SET_EMPTY)) {
			getResultSetData(stmt, recv, rowNum, des.getColumnsInfo());
		} else {
			des.setHasResultSet(false);
			if (sqlcode == Const.EC_RESULT_SET_EMPTY) {
				des.setRowCount(-1L);
			}
		}
		return des;
	}

	/**
	 * Announces to the server that parameter paramIndex of the statement will be streamed as a
	 * large object. The body is just the 2-byte parameter index. It uses its own message, so the
	 * shared msg is left untouched.
	 */
	private final synchronized void createBlob(int handle, boolean direct,
			int paramIndex) throws SQLException {
		DmMsg blobMsg = new DmMsg();

		blobMsg.setStmtId(handle);
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			blobMsg.setCmd(Const.CMD_CREATE_BLOB | Const.MSG_AUTO_COMMIT_MSK);
		else {
			blobMsg.setCmd(Const.CMD_CREATE_BLOB);
		}

		blobMsg.setLength(2);
		blobMsg.setExecDirect(direct);
		blobMsg.setShort(paramIndex, Const.MSG_HEAD_SIZE);
		DmMsg recvMsg = null;
		try {
			dbaccess.send(blobMsg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
	}

	/**
	 * Streams a parameter's large-object data in chunks of 32000 bytes, or 8000 characters for
	 * TEXT. A character stream (type 2) is read as chars and encoded in the server encoding before
	 * copying. Other streams are read straight into the message at byte 76. A chunk shorter than a
	 * full chunk is the last one and is sent with the end flag. For 70000 bytes this sends 32000
	 * and 32000 with flag 0, then 6000 with flag 1.
	 */
	private final synchronized void putBlobData(int handle, int paramIndex,
			DmdbParameter inPara) throws SQLException {
		int maxLen = 32000;
		int off = 0;
		DmMsg blobMsg = new DmMsg();
		int msgOff = 76;
		if (inPara.getCType() == DmdbType.DATA_TEXT)
			maxLen = 8000;
		int len;
		if (inPara.getStreamType() == 2) {
			char[] buffer = new char[maxLen];
			for (len = inPara.getChars(buffer, off, maxLen); len > 0; len = inPara
					.getChars(buffer, off, maxLen)) {
				byte[] bytes = Convertion.getBytes(buffer, 0, len, null,
						connect.getServerEncoding());
				int byteLen = bytes.length;
				System.arraycopy(bytes, 0, blobMsg.getBuffer(), msgOff, byteLen);
				bytes = null;
				if (len < maxLen) {
					putData(handle, blobMsg, paramIndex, byteLen, (byte) 1);
					buffer = null;
					return;
				}
				putData(handle, blobMsg, paramIndex, byteLen, (byte) 0);

				// off moves forward by one full chunk after each full send.
				off += maxLen;
			}
			buffer = null;
		} else {
			for (len = inPara.getBytes(blobMsg.getBuffer(), msgOff, off,
					maxLen); len > 0; len = inPara.getBytes(blobMsg.getBuffer(),
					msgOff, off, maxLen)) {
				if (len < maxLen) {
					putData(handle, blobMsg, paramIndex, len, (byte) 1);
					return;
				}
				putData(handle, blobMsg, paramIndex, len, (byte) 0);

				off += maxLen;
			}
		}
		// When the data ends exactly on a chunk boundary, the loop exits on a non-positive read.
		// This call then sends the end flag with that count.
		putData(handle, blobMsg, paramIndex, len, (byte) 1);
	}

	/**
	 * Sends one chunk already placed at byte 76 of blobMsg. Before the chunk come the parameter
	 * index after the header, the end flag at 66, the total len + 5 at 67, a 1 at 71 and len at
	 * 72. The last five bytes form the same head that createLobHead builds for inline values.
	 */
	private final void putData(int handle, DmMsg blobMsg, int paramIndex,
			int len, byte isOver) throws SQLException {
		DmMsg recvMsg = null;

		// The message size is 76 bytes of header and fields plus the chunk; the stored length
		// leaves out the header.
		int msgLen = 76 + len;

		blobMsg.setStmtId(handle);
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			blobMsg.setCmd(Const.CMD_PUT_DATA | Const.MSG_AUTO_COMMIT_MSK);
		else {
			blobMsg.setCmd(Const.CMD_PUT_DATA);
		}

		blobMsg.setLength(msgLen - Const.MSG_HEAD_SIZE);
		blobMsg.setShort(paramIndex, Const.MSG_HEAD_SIZE);
		blobMsg.setByte(isOver, 66);
		blobMsg.setInt(len + 5, 67);
		blobMsg.setByte(1, 71);
		blobMsg.setInt(len, 72);
		try {
			dbaccess.send(blobMsg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
	}

	/**
	 * Reads up to toGetLenInBytes bytes of a large object, identified by the 16-byte dbid_bid and
	 * starting at startPos, in as many round trips as needed. Each request asks for the bytes
	 * still missing, starting at startPos + count. Each reply gives an end flag, a block length at
	 * 65 and the data at 69. The blocks are collected and joined at the end.
	 */
	public final synchronized byte[] getBlobData(int handle, boolean direct,
			byte[] dbid_bid, int startPos, int toGetLenInBytes)
			throws SQLException {
		Vector vec = new Vector(10);
		boolean isOver = false;
		int count = 0;
		DmMsg recvMsg = null;
		int msgLen = 88;
		byte[] aBlockData = null;
		while ((!isOver) && (count < toGetLenInBytes)) {
			msg.setStmtId(handle);
			if ((connect.getAutoCommit())
					&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
				msg.setCmd(Const.CMD_GET_DATA | Const.MSG_AUTO_COMMIT_MSK);
			else {
				msg.setCmd(Const.CMD_GET_DATA);
			}

			msg.setLength(msgLen - Const.MSG_HEAD_SIZE);
			msg.setExecDirect(direct);
			msg.setBytes(dbid_bid, 0, Const.MSG_HEAD_SIZE, 16);
			msg.setInt(toGetLenInBytes - count, 80);
			msg.setInt(startPos + count, 84);
			try {
				dbaccess.send(msg);
				recvMsg = dbaccess.readPacket();
			} catch (IOException ioex) {
				if (switchServer())
					DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
				else {
					DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
				}

			}

			if (!recvMsg.checkCRC()) {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
			}

			int sqlcode = recvMsg.getSQLCODE();
			if (sqlcode < 0) {
				String errInfo = recvMsg.getErrorInfo(connect
						.getServerEncoding());
				DBError.throwSQLException(errInfo, sqlcode);
			}

			isOver = recvMsg.getByte(Const.MSG_HEAD_SIZE) == 1;
			int aBlockLen = recvMsg.getInt(65);
			// The last block is trimmed to what was asked for. Asking for 100 bytes and receiving
			// 60 and then 60 keeps 60 and 40.
			int copyLen = count + aBlockLen > toGetLenInBytes ? toGetLenInBytes
					- count
					: aBlockLen;
			// Checks that the block lies inside the reply before copying it.
			checkMsgBounds(recvMsg, 69, copyLen, 1);
			aBlockData = recvMsg.getBytes(69, copyLen);
			vec.add(aBlockData);
			count += copyLen;
		}

		// If the server signals the end early, the result is shorter than requested.
		byte[] retData = new byte[count];
		int offset = 0;
		for (int i = 0; i < vec.size(); i++) {
			aBlockData = (byte[]) vec.get(i);
			System.arraycopy(aBlockData, 0, retData, offset, aBlockData.length);

			offset += aBlockData.length;
		}
		return retData;
	}

	/**
	 * Fetches rows from the statement's cursor, starting at curPos, into the statement's result
	 * cache. With fetchAll it keeps requesting until the server reports EC_EMPTY, appending each
	 * reply body to one buffer; otherwise it makes one round trip. Returns the last reply code.
	 */
	public final synchronized int fetch(DmdbStatement stmt, long curPos,
			boolean fetchAll, DmdbResultSet resultSet) throws SQLException {
		int sqlcode = 0;
		DmMsg recvMsg = null;
		int bufLen = Const.MSG_MAX_LEN;
		int totalLen = 0;
		byte[] buf = null;
		byte[] buf2 = null;
		// The statement's current result set, if any, receives the row count; otherwise the
		// resultSet argument does.
		DmdbResultSet rs = stmt.currentRs;

		int fetchNum = 0;

		totalLen = 0;

		int offset = 0;
		try {
			do {
				if ((connect.getAutoCommit())
						&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
					msg.setCmd(Const.CMD_FETCH | Const.MSG_AUTO_COMMIT_MSK);
				else {
					msg.setCmd(Const.CMD_FETCH);
				}

				msg.setStmtId(stmt.handle);
				// Requests the largest possible row count.
				msg.setRowCount(Long.MAX_VALUE);
				msg.setCurPos(curPos);

				msg.setLength(0);
				dbaccess.send(msg);
				recvMsg = dbaccess.readPacket();

				if (!recvMsg.checkCRC()) {
					DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
				}

				sqlcode = recvMsg.getSQLCODE();

				// EC_RN_EXCEED_ROWSET_SIZE ends the loop before the error check. It only records
				// the header row count.
				if (sqlcode == Const.EC_RN_EXCEED_ROWSET_SIZE) {
					if (rs != null)
						rs.rowCount = recvMsg.getRowCount();
					else
						resultSet.rowCount = recvMsg.getRowCount();
					break;
				}
				if (sqlcode < 0) {
					String errInfo = recvMsg.getErrorInfo(connect
							.getServerEncoding());
					DBError.throwSQLException(errInfo, sqlcode);
				}

				if (buf == null) {
					buf = new byte[bufLen];
				}
				// Growth example: with 30000 bytes gathered, a 40000-byte reply and a 65536-byte
				// buffer, the buffer becomes 70000 + 65536 = 135536 bytes.
				if (totalLen + recvMsg.getLength() > bufLen) {
					bufLen = totalLen + recvMsg.getLength() + 65536;
					buf2 = new byte[bufLen];
					System.arraycopy(buf, 0, buf2, 0, buf.length);
					buf = buf2;
				}
				System.arraycopy(recvMsg.getBuffer(), Const.MSG_HEAD_SIZE, buf, offset,
						recvMsg.getLength());

				// offset and totalLen always move forward together.
				offset += recvMsg.getLength();
				totalLen += recvMsg.getLength();
				fetchNum = (int) (fetchNum + recvMsg.getRowCount());
				curPos += recvMsg.getRowCount();

				// Without a current result set, the row count is updated only from replies whose
				// row count is not Long.MAX_VALUE.
				if ((rs == null) && (recvMsg.getRowCount() != Long.MAX_VALUE)) {
					resultSet.rowCount = fetchNum;
				}
				// At the end of the data, a current result set whose row count is still
				// Long.MAX_VALUE takes the cursor position as its total.
				if (sqlcode == Const.EC_EMPTY) {
					if ((rs != null) && (rs.rowCount == Long.MAX_VALUE))
						rs.rowCount = curPos;
					break;
				}
			}
			while (fetchAll);
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		// The gathered buffer is handed to the cache in one call.
		stmt.rsCache.fillBuffer(buf, totalLen, fetchNum);
		if (connect.getNewStructFlag() == Const.RET_REC_NEW_STRUCT_FLAG) {
			stmt.rsCache.setType(msg.getStmtId());
		}
		return sqlcode;
	}

	/**
	 * Names the statement's cursor on the server. A null name is rejected. The name is sent in the
	 * server encoding with one extra byte, as in prepareSQL.
	 */
	final synchronized void setCursorName(DmdbStatement stmt, String cursorName)
			throws SQLException {
		if (cursorName == null) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_PARAMETER_VALUE);
		}

		byte[] buf = Convertion.getBytes(cursorName, connect.getServerEncoding());
		int len = buf.length + 1;

		msg.setStmtId(stmt.handle);
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_CURSOR_SET_NAME | Const.MSG_AUTO_COMMIT_MSK);
		else {
			msg.setCmd(Const.CMD_CURSOR_SET_NAME);
		}

		msg.setLength(len);
		msg.setExecDirect(true);

		msg.setStringWithNTS(buf, Const.MSG_HEAD_SIZE);
		DmMsg recvMsg = null;
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
	}

	/**
	 * Prepares "EXPLAIN " plus the SQL on the given statement in direct mode and returns the plan
	 * text, which the reply carries in its error-info field. A negative code throws with that text
	 * as the message.
	 */
	private final synchronized String getExplainInfo(DmdbStatement stmt,
			String sqlToExplain) throws SQLException {
		if ((sqlToExplain == null) || (sqlToExplain.trim().length() == 0)) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_SQL_IS_EMPTY);
		}

		sqlToExplain = new StringBuilder("EXPLAIN ").append(sqlToExplain)
				.toString();
		byte[] buf = Convertion.getBytes(sqlToExplain,
				connect.getServerEncoding());
		int len = buf.length + 1;

		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_PREPARE | Const.MSG_AUTO_COMMIT_MSK);
		else {
			msg.setCmd(Const.CMD_PREPARE);
		}

		msg.setStmtId(stmt.handle);
		msg.setLength(len);
		msg.setExecDirect(true);
		msg.setStringWithNTS(buf, Const.MSG_HEAD_SIZE);
		DmMsg recvMsg = null;
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		String explainInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			DBError.throwSQLException(explainInfo, sqlcode);
		}

		return explainInfo;
	}

	/**
	 * Runs the explain on a temporary statement, which the finally block closes whether or not the
	 * explain succeeds.
	 */
	public final synchronized String getExplainInfo(String sqlToExplain)
			throws SQLException {
		String explainInfo = null;
		DmdbStatement stmt = (DmdbStatement) connect.createStatement();
		try {
			explainInfo = getExplainInfo(stmt, sqlToExplain);
		} catch (SQLException e) {
			throw e;
		} finally {
			stmt.close();
		}
		return explainInfo;
	}

	/**
	 * Sends cmd with a LOB locator (database id, table id, the two row id halves, column id) and a
	 * length. Returns the int at the start of the reply body. The body is 2 + 4 + 4 + 4 + 2 + 4 =
	 * 20 bytes.
	 */
	public final synchronized int blob_text_truncate(int handle, long curPos,
			short dbid, int tabid, int rowid_high, int rowid_low, short colid,
			int length, int cmd) throws SQLException {
		int offset = Const.MSG_HEAD_SIZE;
		msg.setStmtId(handle);
		msg.setCurPos(curPos);
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(cmd | Const.MSG_AUTO_COMMIT_MSK);
		else
			msg.setCmd(cmd);
		msg.setLength(20);
		msg.setShort(dbid, offset);
		offset += 2;
		msg.setInt(tabid, offset);
		offset += 4;
		msg.setInt(rowid_high, offset);
		offset += 4;
		msg.setInt(rowid_low, offset);
		offset += 4;
		msg.setShort(colid, offset);
		offset += 2;
		msg.setInt(length, offset);

		DmMsg recv = null;
		try {
			dbaccess.send(msg);
			recv = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recv.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recv.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recv.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
		return recv.getInt(Const.MSG_HEAD_SIZE);
	}

	/**
	 * Uses the same locator without the length, so the body is 16 bytes. Returns the int at the
	 * start of the reply body. It builds its own message, leaving msg as it was.
	 */
	public final synchronized int lob_get_len(int handle, long curPos,
			short dbid, int tabid, int rowid_high, int rowid_low, short colid,
			int cmd) throws SQLException {
		int offset = Const.MSG_HEAD_SIZE;
		DmMsg lobMsg = new DmMsg();
		lobMsg.setStmtId(handle);
		lobMsg.setCurPos(curPos);

		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			lobMsg.setCmd(cmd | Const.MSG_AUTO_COMMIT_MSK);
		else
			lobMsg.setCmd(cmd);
		lobMsg.setLength(16);
		lobMsg.setShort(dbid, offset);
		offset += 2;
		lobMsg.setInt(tabid, offset);
		offset += 4;
		lobMsg.setInt(rowid_high, offset);
		offset += 4;
		lobMsg.setInt(rowid_low, offset);
		offset += 4;
		lobMsg.setShort(colid, offset);
		DmMsg recv = null;
		try {
			dbaccess.send(lobMsg);
			recv = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recv.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recv.getSQLCODE();

		if (sqlcode < 0) {
			String errInfo = recv.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
		return recv.getInt(Const.MSG_HEAD_SIZE);
	}

	/**
	 * Reads length bytes of a BLOB from start_pos. The body is the 16-byte locator plus the start
	 * and the length, 24 bytes in all. The reply holds the byte count at the start of the body and
	 * the data at 68. A count of zero or less returns null.
	 */
	public final synchronized byte[] blob_get_bytes(int handle, long curPos,
			short dbid, int tabid, int rowid_high, int rowid_low, short colid,
			int start_pos, int length) throws SQLException {
		byte[] value = null;
		int len = 0;
		int offset = Const.MSG_HEAD_SIZE;
		DmMsg blobMsg = new DmMsg();
		blobMsg.setStmtId(handle);
		blobMsg.setCurPos(curPos);
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			blobMsg.setCmd(Const.CMD_BLOB_GET_SUB_STR_NEW | Const.MSG_AUTO_COMMIT_MSK);
		else {
			blobMsg.setCmd(Const.CMD_BLOB_GET_SUB_STR_NEW);
		}

		blobMsg.setLength(24);
		blobMsg.setShort(dbid, offset);
		offset += 2;
		blobMsg.setInt(tabid, offset);
		offset += 4;
		blobMsg.setInt(rowid_high, offset);
		offset += 4;
		blobMsg.setInt(rowid_low, offset);
		offset += 4;
		blobMsg.setShort(colid, offset);
		offset += 2;
		blobMsg.setInt(start_pos, offset);
		offset += 4;
		blobMsg.setInt(length, offset);
		DmMsg recv = null;
		try {
			dbaccess.send(blobMsg);
			recv = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recv.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recv.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recv.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
		len = recv.getInt(Const.MSG_HEAD_SIZE);
		if (len <= 0)
			return null;
		// The count comes from the server, so it is checked against the reply's real end before
		// the array is sized.
		checkMsgBounds(recv, 68, len, 1);
		value = new byte[len];
		System.arraycopy(recv.getBuffer(), 68, value, 0, len);

		return value;
	}

	/**
	 * Writes len bytes of buf, starting at off, into a BLOB at start_pos and returns the int at
	 * the start of the reply body. The body is 24 bytes of locator, position and length followed
	 * by the data, so writing 100 bytes gives a body of 124.
	 */
	public final synchronized int blob_set_bytes(int handle, long curPos,
			short dbid, int tabid, int rowid_high, int rowid_low, short colid,
			int start_pos, byte[] buf, int off, int len) throws SQLException {
		int offset = Const.MSG_HEAD_SIZE;
		msg.setStmtId(handle);
		msg.setCurPos(curPos);
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_BLOB_SET_BYTES_NEW | Const.MSG_AUTO_COMMIT_MSK);
		else {
			msg.setCmd(Const.CMD_BLOB_SET_BYTES_NEW);
		}

		msg.setLength(24 + len);
		msg.setShort(dbid, offset);
		offset += 2;
		msg.setInt(tabid, offset);
		offset += 4;
		msg.setInt(rowid_high, offset);
		offset += 4;
		msg.setInt(rowid_low, offset);
		offset += 4;
		msg.setShort(colid, offset);
		offset += 2;
		msg.setInt(start_pos, offset);
		offset += 4;
		msg.setInt(len, offset);
		offset += 4;

		msg.setBytes(buf, off, offset, len);
		DmMsg recv = null;
		try {
			dbaccess.send(msg);
			recv = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recv.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recv.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recv.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
		return recv.getInt(Const.MSG_HEAD_SIZE);
	}

	/**
	 * Writes already-encoded text bytes into a TEXT value, using the same request layout as
	 * blob_set_bytes. From the reply it copies 4 bytes at the start of the body into byteLen and 4
	 * bytes at 72 into flag, then returns the int at 68.
	 */
	public final synchronized int text_set_string(int handle, long curPos,
			short dbid, int tabid, int rowid_high, int rowid_low, short colid,
			int start_pos, byte[] buf, int off, int len, byte[] byteLen,
			byte[] flag) throws SQLException {
		int offset = Const.MSG_HEAD_SIZE;
		msg.setStmtId(handle);
		msg.setCurPos(curPos);
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_TEXT_SET_STR_NEW | Const.MSG_AUTO_COMMIT_MSK);
		else {
			msg.setCmd(Const.CMD_TEXT_SET_STR_NEW);
		}

		msg.setLength(24 + len);
		msg.setShort(dbid, offset);
		offset += 2;
		msg.setInt(tabid, offset);
		offset += 4;
		msg.setInt(rowid_high, offset);
		offset += 4;
		msg.setInt(rowid_low, offset);
		offset += 4;
		msg.setShort(colid, offset);
		offset += 2;
		msg.setInt(start_pos, offset);
		offset += 4;
		msg.setInt(len, offset);
		offset += 4;
		msg.setBytes(buf, off, offset, len);
		DmMsg recv = null;
		try {
			dbaccess.send(msg);
			recv = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recv.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recv.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recv.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
		System.arraycopy(recv.getBytes(Const.MSG_HEAD_SIZE, 4), 0, byteLen, 0, 4);
		System.arraycopy(recv.getBytes(72, 4), 0, flag, 0, 4);
		return recv.getInt(68);
	}

	/**
	 * Reads up to length characters of a TEXT value from character position start_pos and byte
	 * position byte_pos; the body is 28 bytes. The reply gives a byte length, a character length
	 * and a 4-byte byte offset, followed by the text, which is decoded in the server encoding. If
	 * no characters come back it returns null and leaves byte_off unchanged; otherwise byte_off
	 * receives the reported offset.
	 */
	public final synchronized String text_get_subString(int handle,
			long curPos, short dbid, int tabid, int rowid_high, int rowid_low,
			short colid, int start_pos, int byte_pos, int length,
			byte[] byte_off) throws SQLException {
		int byteLen = 0;
		int charLen = 0;
		int offset = Const.MSG_HEAD_SIZE;
		DmMsg clobMsg = new DmMsg();
		clobMsg.setStmtId(handle);
		clobMsg.setCurPos(curPos);

		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			clobMsg.setCmd(Const.CMD_TEXT_GET_SUB_STR_NEW | Const.MSG_AUTO_COMMIT_MSK);
		else {
			clobMsg.setCmd(Const.CMD_TEXT_GET_SUB_STR_NEW);
		}

		clobMsg.setLength(28);
		clobMsg.setShort(dbid, offset);
		offset += 2;
		clobMsg.setInt(tabid, offset);
		offset += 4;
		clobMsg.setInt(rowid_high, offset);
		offset += 4;
		clobMsg.setInt(rowid_low, offset);
		offset += 4;
		clobMsg.setShort(colid, offset);
		offset += 2;
		clobMsg.setInt(start_pos, offset);
		offset += 4;
		clobMsg.setInt(byte_pos, offset);
		offset += 4;
		clobMsg.setInt(length, offset);
		DmMsg recv = null;
		try {
			dbaccess.send(clobMsg);
			recv = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recv.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recv.getSQLCODE();

		if (sqlcode < 0) {
			String errInfo = recv.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
		offset = Const.MSG_HEAD_SIZE;
		byteLen = recv.getInt(offset);
		offset += 4;
		charLen = recv.getInt(offset);
		offset += 4;

		byte[] byteOffset = recv.getBytes(offset, 4);
		offset += 4;

		if (charLen <= 0) {
			return null;
		}
		System.arraycopy(byteOffset, 0, byte_off, 0, 4);
		return recv.getString(offset, byteLen, connect.getServerEncoding());
	}

	/**
	 * Sends the plan-start command and reads one reply, which is discarded.
	 */
	public final void alarmRecvRequest() throws Exception {
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			this.msg.setCmd(Const.CMD_PLAN_START | Const.MSG_AUTO_COMMIT_MSK);
		else {
			this.msg.setCmd(Const.CMD_PLAN_START);
		}

		this.msg.setLength(0);
		dbaccess.send(this.msg);

		dbaccess.readPacket();
	}

	/**
	 * Waits for the next packet from the server and returns the int at the SQLCODE header
	 * position. It makes no CRC check.
	 */
	public final int receiveAlarm() throws Exception {
		DmMsg recvMsg = dbaccess.readPacket();
		return recvMsg.getInt(Const.MSG_HEAD_SQLCODE);
	}

	/**
	 * Sends the codes as consecutive 4-byte ints after the header, so three codes give a 12-byte
	 * body. It reads no reply.
	 */
	public final void addAlarm(int[] alarms) throws Exception {
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_PLAN_ADD_ERRCODES | Const.MSG_AUTO_COMMIT_MSK);
		else
			msg.setCmd(Const.CMD_PLAN_ADD_ERRCODES);
		msg.setLength(alarms.length * 4);
		for (int i = 0; i < alarms.length; i++) {
			msg.setInt(alarms[i], Const.MSG_HEAD_SIZE + i * 4);
		}

		dbaccess.send(msg);
	}

	/**
	 * Sends one code in a 4-byte body; like addAlarm, it reads no reply.
	 */
	public final void deleteAlarm(int alarm) throws Exception {
		if ((connect.getAutoCommit())
				&& (connect.getCmdAutoCommitFlag() == Const.MSG_AUTO_COMMIT_FLAG))
			msg.setCmd(Const.CMD_PLAN_DEL_ERRCODES | Const.MSG_AUTO_COMMIT_MSK);
		else {
			msg.setCmd(Const.CMD_PLAN_DEL_ERRCODES);
		}

		msg.setLength(4);

		msg.setInt(alarm, Const.MSG_HEAD_SIZE);
		dbaccess.send(msg);
	}

	/**
	 * Builds DmdbParameter descriptions from paraNum consecutive items starting at offset, and
	 * returns the offset after the last item. Each item is a fixed-size block, read through the
	 * DmMsg accessors at the item's start, followed by the name, type name, table, schema and
	 * catalog, each of the length the block gives. An unknown data type becomes VARCHAR, and its
	 * precision becomes MAX_STRING_LEN when the server sends 0.
	 */
	private final int getParaDesc(DmMsg recv, int offset, int paraNum,
			DmdbInfo des) {
		if (paraNum > 0) {
			byte[] buf = recv.getBuffer();
			DmdbParameter[] paramsInfo = new DmdbParameter[paraNum];
			for (int i = 0; i < paraNum; i++) {
				paramsInfo[i] = new DmdbParameter(connect);

				short ioType = recv.getParamType(offset);
				int dataType = recv.getdType(offset);
				int typePrec = recv.getPrec(offset);
				int typeScale = recv.getScale(offset);
				boolean nullable = recv.getNullable(offset);
				short nameLen = recv.getNameLen(offset);
				short typeNameLen = recv.getTypeNameLen(offset);
				short tableLen = recv.getTableLen(offset);
				short schemaLen = recv.getSchemaLen(offset);
				short catalogLen = recv.getCatalogLen(offset);

				offset += Const.MSG_DES_ITEM_FIX_SIZE;
				try {
					paramsInfo[i].setName2(buf, offset, nameLen);
					offset += nameLen;

					paramsInfo[i].setTypeName(buf, offset, typeNameLen);
					offset += typeNameLen;

					paramsInfo[i].setTable(buf, offset, tableLen);
					offset += tableLen;

					paramsInfo[i].setSchema(buf, offset, schemaLen);
					offset += schemaLen;

					paramsInfo[i].setCatalog(buf, offset, catalogLen);
					offset += catalogLen;

					if (dataType != DmdbType.DATA_UNKNOWN)
						paramsInfo[i].setCType(dataType);
					else {
						paramsInfo[i].setCType(DmdbType.DATA_VARCHAR);
					}

					paramsInfo[i].setJdbcSqlType(DmdbType.CTypeToJdbcType(
							dataType, paramsInfo[i]));
				} catch (Exception ex) {
					// A failure while setting names or types is printed, and the item keeps
					// whatever was set before the failure.
					System.out.println(ex.toString());
				}

				if ((dataType == DmdbType.DATA_UNKNOWN) && (typePrec == 0))
					paramsInfo[i].setPrecision(DmdbType.MAX_STRING_LEN);
				else {
					paramsInfo[i].setPrecision(typePrec);
				}
				// JDBC precision is derived from the precision as received, not from the
				// MAX_STRING_LEN substitute.
				paramsInfo[i].setJdbcPrecision(DmdbType.CPrecToJdbcPrec(
						paramsInfo[i].getJdbcSqlType(), typePrec));

				paramsInfo[i].setScale(typeScale);
				paramsInfo[i].setNullable(nullable);

				paramsInfo[i].setInOutType(ioType);
			}
			des.setParamsInfo(paramsInfo);
		}
		return offset;
	}

	/**
	 * Builds DmdbColumn descriptions from colNum items, marking identity and LOB columns from the
	 * item flags, and returns the offset after the trailing updatable byte. A LOB column's item
	 * has an extra block after its names: database id (2), schema id (4), table id (4) and column
	 * id (2). Then follow the base catalog, schema, table and column, each as a 2-byte length and
	 * text.
	 */
	private final int getColDesc(DmMsg recv, int offset, int colNum,
			DmdbInfo des) {
		if (colNum > 0) {
			boolean isLob = false;
			byte[] buf = recv.getBuffer();
			DmdbColumn[] columnsInfo = new DmdbColumn[colNum];
			for (int i = 0; i < colNum; i++) {
				columnsInfo[i] = new DmdbColumn(connect);

				int dataType = recv.getdType(offset);
				int typePrec = recv.getPrec(offset);
				int typeScale = recv.getScale(offset);
				boolean nullable = recv.getNullable(offset);
				short itemFlag = recv.getItemFlag(offset);
				short nameLen = recv.getNameLen(offset);
				short typeNameLen = recv.getTypeNameLen(offset);
				short tableLen = recv.getTableLen(offset);
				short schemaLen = recv.getSchemaLen(offset);
				short catalogLen = recv.getCatalogLen(offset);
				offset += Const.MSG_DES_ITEM_FIX_SIZE;

				if ((itemFlag & Const.MSG_DES_ITEM_FLAGS_AUTO_INCREASEMENT_BIT) == Const.MSG_DES_ITEM_FLAGS_AUTO_INCREASEMENT_BIT) {
					columnsInfo[i].setIdentity(true);
				}
				if ((itemFlag & Const.MSG_DES_ITEM_FLAGS_BLOB_DATA_BIT) == Const.MSG_DES_ITEM_FLAGS_BLOB_DATA_BIT) {
					columnsInfo[i].setIsLob(true);
					isLob = true;
				} else {
					// isLob is reset for every column, so the extra block is read only for LOB
					// columns.
					isLob = false;
				}
				columnsInfo[i].setName2(buf, offset, nameLen);
				offset += nameLen;

				columnsInfo[i].setTypeName(buf, offset, typeNameLen);
				offset += typeNameLen;

				columnsInfo[i].setTable(buf, offset, tableLen);
				offset += tableLen;

				columnsInfo[i].setSchema(buf, offset, schemaLen);
				offset += schemaLen;

				columnsInfo[i].setCatalog(buf, offset, catalogLen);
				offset += catalogLen;

				columnsInfo[i].setCType(dataType);

				int jdbcType = DmdbType.CTypeToJdbcType(dataType,
						columnsInfo[i]);
				columnsInfo[i].setJdbcSqlType(jdbcType);

				columnsInfo[i].setPrecision(typePrec);
				columnsInfo[i]
						.setJdbcPrecision(DmdbType.CPrecToJdbcPrec(jdbcType,
								typePrec));

				columnsInfo[i].setScale(typeScale);
				columnsInfo[i].setNullable(nullable);
				if (isLob) {
					columnsInfo[i].setDbID(recv.getShort(offset));
					offset += 2;
					columnsInfo[i].setSchemaID(recv.getInt(offset));
					offset += 4;
					columnsInfo[i].setTableID(recv.getInt(offset));
					offset += 4;
					columnsInfo[i].setColID(recv.getShort(offset));
					offset += 2;

					short len = recv.getShort(offset);
					offset += 2;
					columnsInfo[i].setBaseCatalog(recv.getString(offset, len,
							connect.getServerEncoding()));
					offset += len;

					len = recv.getShort(offset);
					offset += 2;
					columnsInfo[i].setBaseSchema(recv.getString(offset, len,
							connect.getServerEncoding()));
					offset += len;

					len = recv.getShort(offset);
					offset += 2;
					columnsInfo[i].setBaseTable(recv.getString(offset, len,
							connect.getServerEncoding()));
					offset += len;

					len = recv.getShort(offset);
					offset += 2;
					columnsInfo[i].setBaseColumn(recv.getString(offset, len,
							connect.getServerEncoding()));
					offset += len;
				}
			}
			// This byte is read only when at least one column exists. With no columns, des is left
			// unchanged and offset is returned as given.
			des.setUpdatable(recv.getByte(offset) != 0);
			offset++;

			des.setColumnsInfo(columnsInfo);
			des.setHasResultSet(true);
		}
		return offset;
	}

	/**
	 * Pings the server and returns false on an I/O failure, a bad CRC or a nonzero code instead of
	 * throwing. It never attempts failover.
	 */
	public final synchronized boolean isServerActive() {
		DmMsg recvMsg = null;
		msg.setCmd(Const.CMD_IS_SERVER_ACTIVE);
		msg.setLength(0);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			return false;
		}

		if ((!recvMsg.checkCRC()) || (recvMsg.getSQLCODE() != 0)) {
			return false;
		}

		return true;
	}

	/**
	 * Asks whether a transaction is open; a positive int at the start of the reply body means yes.
	 */
	public final synchronized boolean isTrxActive() throws SQLException {
		DmMsg recvMsg = null;
		msg.setCmd(Const.CMD_CHK_TRX);
		msg.setLength(0);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}

		int trxActive = recvMsg.getInt(Const.MSG_HEAD_SIZE);
		if (trxActive > 0) {
			return true;
		}
		return false;
	}

	protected int getGlobalServerSeries() {
		return global_server_series;
	}

	/**
	 * A caller that keeps this object still holds the old link after switchServer replaces it.
	 */
	public DbAccess getDbAccess() {
		return dbaccess;
	}

	/**
	 * Sends one XA operation: the type, the Xid's format id and both id lengths, a 128-byte block,
	 * then the flags. In the block, the global transaction id starts at 0 and the branch qualifier
	 * at Xid.MAXGTRIDSIZE, which is 64. A negative reply code throws XAException with sqlcode +
	 * 3850. Codes 304 to 400 throw with sqlcode - 300, so 310 gives 10. Code 303 returns
	 * XA_RDONLY, and any other code is returned unchanged.
	 */
	public final synchronized int xa_process(int xa_type, Xid xid, int flag)
			throws Exception {
		DmMsg recvMsg = null;
		msg.setCmd(Const.CMD_XA);

		int offset = Const.MSG_HEAD_SIZE;

		msg.setInt(xa_type, offset);
		offset += 4;

		msg.setInt(xid.getFormatId(), offset);
		offset += 4;

		msg.setInt(xid.getGlobalTransactionId().length, offset);
		offset += 4;

		msg.setInt(xid.getBranchQualifier().length, offset);
		offset += 4;

		// Bytes past each id's length stay zero within its 64-byte slot.
		byte[] tmp = new byte[128];
		for (int i = 0; i < xid.getGlobalTransactionId().length; i++) {
			tmp[i] = xid.getGlobalTransactionId()[i];
		}
		for (int i = 0; i < xid.getBranchQualifier().length; i++) {
			tmp[(Xid.MAXGTRIDSIZE + i)] = xid.getBranchQualifier()[i];
		}
		msg.setBytes(tmp, 0, offset, tmp.length);
		offset += tmp.length;

		msg.setInt(flag, offset);
		offset += 4;

		msg.setLength(offset);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();

		if (sqlcode < 0)
			throw new XAException(sqlcode + 3850);
		if ((sqlcode >= 304) && (sqlcode <= 400)) {
			throw new XAException(sqlcode - 300);
		}
		if (sqlcode == 303) {
			return XAResource.XA_RDONLY;
		}
		return sqlcode;
	}

	/**
	 * Asks for prepared transactions using the request layout of xa_process with fixed values in
	 * the xid fields, and builds one DmdbXid per returned row. Reply errors map to XAException as
	 * in xa_process. An end flag of 1 sets the resource's recoverd field.
	 */
	public final synchronized Xid[] xa_recover(DmdbXAResource xaResource,
			int flag) throws Exception {
		DmMsg recvMsg = null;
		msg.setCmd(Const.CMD_XA);

		int offset = Const.MSG_HEAD_SIZE;

		msg.setInt(Const.XA_TYPE_RECOVERY, offset);
		offset += 4;

		msg.setInt(255, offset);
		offset += 4;

		msg.setInt(255, offset);
		offset += 4;

		msg.setInt(255, offset);
		offset += 4;

		byte[] tmp = new byte[128];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = 15;
		}
		msg.setBytes(tmp, 0, offset, tmp.length);
		offset += tmp.length;

		msg.setInt(flag, offset);
		offset += 4;

		msg.setLength(offset);

		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();

		if (sqlcode < 0)
			throw new XAException(sqlcode + 3850);
		if ((sqlcode >= 304) && (sqlcode <= 400)) {
			throw new XAException(sqlcode - 300);
		}
		// Skips four length-prefixed fields and the error text, as the startup reply does, but
		// without the 255-byte cap.
		offset = Const.MSG_HEAD_SIZE;

		offset += recvMsg.getInt(offset);
		offset += 4;

		offset += recvMsg.getInt(offset);
		offset += 4;

		offset += recvMsg.getInt(offset);
		offset += 4;

		offset += recvMsg.getInt(offset);
		offset += 4;

		int tmpLen = recvMsg.getInt(offset);
		offset += 4;

		offset += tmpLen;

		byte ifEnd = recvMsg.getByte(offset);
		offset++;

		if (ifEnd == 1) {
			xaResource.recoverd = true;
		}
		// Each row takes 140 bytes: three ints (12) plus the fixed 64-byte global id slot and
		// 64-byte qualifier slot. The header row count is checked against the remaining bytes
		// before the array is sized.
		checkMsgBounds(recvMsg, offset, recvMsg.getRowCount(), 140);
		int rownum = (int) recvMsg.getRowCount();
		Xid[] xids = new Xid[rownum];
		for (int i = 0; i < rownum; i++) {
			int formatId = recvMsg.getInt(offset);
			offset += 4;

			int gtrid_length = recvMsg.getInt(offset);
			offset += 4;

			int bqual_length = recvMsg.getInt(offset);
			offset += 4;

			// Lengths outside the Xid limits are rejected before any bytes are taken.
			if ((gtrid_length < 0) || (gtrid_length > Xid.MAXGTRIDSIZE)
					|| (bqual_length < 0) || (bqual_length > Xid.MAXBQUALSIZE)) {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
			}

			byte[] gTranId = recvMsg.getBytes(offset, gtrid_length);
			// The offset moves by the full slot size rather than the stated length, because each
			// slot has a fixed width.
			offset += Xid.MAXGTRIDSIZE;

			byte[] bQual = recvMsg.getBytes(offset, bqual_length);
			offset += Xid.MAXBQUALSIZE;

			Xid xid = new DmdbXid(formatId, gTranId, bQual);

			xids[i] = xid;
		}

		return xids;
	}

	/**
	 * Lists the server's suspended synchronized transactions. Each row is five ints (20 bytes):
	 * two pairs of database magic and transaction id, then a state.
	 */
	public final synchronized DmdbSynchronizeTrx[] getSyncTrx()
			throws SQLException {
		DmMsg recvMsg = null;
		msg.setCmd(Const.CMD_SYNC_SUSP_TRX);
		msg.setLength(0);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}

		int offset = Const.MSG_HEAD_SIZE;
		// The row count is checked against the reply's size before the array is allocated.
		checkMsgBounds(recvMsg, offset, recvMsg.getRowCount(), 20);
		int num = (int) recvMsg.getRowCount();
		DmdbSynchronizeTrx[] trxes = new DmdbSynchronizeTrx[num];
		for (int i = 0; i < num; i++) {
			int mDbMagic = recvMsg.getInt(offset);
			offset += 4;
			int mTrxid = recvMsg.getInt(offset);
			offset += 4;
			int dbMagic = recvMsg.getInt(offset);
			offset += 4;
			int trxid = recvMsg.getInt(offset);
			offset += 4;

			int state = recvMsg.getInt(offset);
			offset += 4;

			DmdbSynchronizeTrx trx = new DmdbSynchronizeTrx(mDbMagic, mTrxid,
					dbMagic, trxid, state);

			trxes[i] = trx;
		}
		return trxes;
	}

	/**
	 * Heuristically commits the suspended transaction given by its database magic and transaction
	 * id. The body is these two ints.
	 */
	public final synchronized void heurCommitSyncTrx(int dbMagic, int trxid)
			throws SQLException {
		DmMsg recvMsg = null;
		msg.setCmd(Const.CMD_SYNC_HEUR_COMMIT);
		int offset = Const.MSG_HEAD_SIZE;
		msg.setInt(dbMagic, offset);
		offset += 4;

		msg.setInt(trxid, offset);
		offset += 4;
		msg.setLength(offset);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
	}

	/**
	 * Heuristically rolls back the suspended transaction given by its database magic and
	 * transaction id, with the same body as heurCommitSyncTrx.
	 */
	public final synchronized void heurRollbackSyncTrx(int dbMagic, int trxid)
			throws SQLException {
		DmMsg recvMsg = null;
		msg.setCmd(Const.CMD_SYNC_HEUR_ROLLBACK);
		int offset = Const.MSG_HEAD_SIZE;

		msg.setInt(dbMagic, offset);
		offset += 4;

		msg.setInt(trxid, offset);
		offset += 4;
		msg.setLength(offset);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
	}

	/**
	 * Resets the server session for pooled reuse. It sends an isolation level, a length-prefixed
	 * database name in default-charset bytes, a language, and an auto-commit flag as 1 or 0. It
	 * changes nothing on the local connection object.
	 */
	public final synchronized void resetPooledConnection(int transLevel,
			String database, int language, boolean autoCommit)
			throws SQLException {
		DmMsg recvMsg = null;
		msg.setCmd(Const.CMD_RESET_SESS);

		int offset = Const.MSG_HEAD_SIZE;

		msg.setInt(transLevel, offset);
		offset += 4;

		int tmpLen = database.getBytes().length;

		msg.setInt(tmpLen, offset);
		offset += 4;

		// Cleared because msg is shared with calls that set the flag.
		msg.setExecDirect(false);

		msg.setString(database, offset);
		offset += tmpLen;

		msg.setInt(language, offset);
		offset += 4;

		if (autoCommit)
			msg.setInt(1, offset);
		else {
			msg.setInt(0, offset);
		}
		offset += 4;

		msg.setLength(offset);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
	}

	/**
	 * Reads the update counts of a batch reply. After the five length-prefixed header fields come
	 * a count and then that many 8-byte values, each narrowed to int. A reply that ends before the
	 * count yields null.
	 */
	private int[] getBatchRowCounts(DmMsg recv) throws SQLException {
		int[] rowCounts = null;
		if (!recv.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recv.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recv.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}

		// Skips the five length-prefixed header fields.
		int offset = Const.MSG_HEAD_SIZE;
		for (int i = 0; i < 5; i++) {
			int len = recv.getInt(offset);
			offset += 4;
			offset += len;
		}

		int msgLen = recv.getLength();
		if (offset < msgLen + Const.MSG_HEAD_SIZE) {
			int counts = recv.getInt(offset);
			offset += 4;
			// With 3 counts, at least 24 bytes must remain after offset.
			checkMsgBounds(recv, offset, counts, 8);
			rowCounts = new int[counts];
			for (int i = 0; i < counts; i++) {
				rowCounts[i] = (int) recv.getLong(offset);
				offset += 8;
			}
			return rowCounts;
		}
		return rowCounts;
	}

	/**
	 * Throws a message check error unless count items of unitLen bytes fit between offset and the
	 * real end of the reply. The real end is the smaller of the stated message end and the buffer
	 * length. For example, offset 100, end 120, count 3 and unitLen 8 need 24 bytes but only 20
	 * remain, so it throws.
	 */
	private void checkMsgBounds(DmMsg recv, int offset, long count,
			int unitLen) throws SQLException {
		long end = Math.min((long) recv.getLength() + Const.MSG_HEAD_SIZE,
				(long) recv.getBuffer().length);
		if ((offset < 0) || (count < 0L) || (count * unitLen > end - offset)) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}
	}

	/**
	 * Prefixes a LOB value with a 5-byte head: the byte 1, then the 4-byte length. A 10-byte value
	 * becomes 15 bytes, with 10 stored at positions 1 to 4.
	 */
	byte[] createLobHead(byte[] value) {
		byte[] lobValue = new byte[value.length + 5];
		lobValue[0] = 1;
		Convertion.setInt(lobValue, 1, value.length);
		System.arraycopy(value, 0, lobValue, 5, value.length);
		return lobValue;
	}

	/**
	 * Returns the row count that the server puts in the reply header for the statement. The
	 * command is sent without the auto-commit mask.
	 */
	public final synchronized long getRowCount(DmdbStatement stmt)
			throws SQLException {
		DmMsg recvMsg = null;
		msg.setStmtId(stmt.handle);
		msg.setCmd(Const.CMD_GET_ROW_NUM);
		msg.setLength(0);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();

		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
		return recvMsg.getRowCount();
	}

	// Fails over to the other of exactly two configured hosts and logs in again.
	private synchronized boolean switchServer() {
		// port only starts from the connection's port number; it is replaced below with the chosen
		// host's port.
		String port = connect.getPortNumber();

		int hostNum = connect.getHosts().size();
		// closing a statement below fails over the dead link too: that must not switch again
		if (hostNum != 2 || switching) {
			return false;
		}

		// Every open statement is closed and removed from the connection's table, because its
		// handle belonged to the lost session. Errors from close are ignored.
		switching = true;
		Enumeration enumeration = connect.statement_table.elements();
		while (enumeration.hasMoreElements()) {
			DmdbStatement stmt = (DmdbStatement) enumeration.nextElement();
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
				connect.statement_table.remove(new Long(stmt.handle));
				stmt = null;
			}
		}
		switching = false;

		// The first failover starts from the connection's host name; later ones start from the
		// host last switched to.
		if (hostName == null)
			hostName = connect.getHostName();
		DmdbConnection.Host host = (DmdbConnection.Host) connect.getHosts().get(0);
		// Picks whichever host is not current: with hosts A and B and A current, B is chosen, and
		// the next failover returns to A.
		if (host.server.equals(hostName)) {
			host = (DmdbConnection.Host) connect.getHosts().get(1);
			hostName = host.server;
			port = host.port;
		} else {
			host = (DmdbConnection.Host) connect.getHosts().get(0);
			hostName = host.server;
			port = host.port;
		}
		try {
			// dbaccess is replaced before startup and login succeed. On failure it still holds the
			// new link, whose socket is closed below.
			dbaccess = new DbAccess(hostName, port, connect
					.getVarLenFlag(), connect.getSocketTimeout());

			startupServer();
			// Logs in again with the connection's login name, the saved password and the current
			// database name, without a Kerberos token.
			dbVersion = login(connect.getLoginName(), password, connect
					.getDBName(), null);

		} catch (SQLException sqlEx) {
			try {
				if (dbaccess.getSocket() != null)
					dbaccess.getSocket().close();
			} catch (Exception e) {
			}
			return false;
		} catch (IOException e) {
			return false;
		}

		// connect.host changes only after a successful login.
		connect.host = hostName;
		return true;
	}

	/**
	 * Asks the server to turn compression on (1) or off (0). The local link is switched only after
	 * the server accepts, so both ends change together.
	 */
	public void setIfCompress(boolean ifCompress) throws SQLException {
		DmMsg recvMsg = null;
		msg.setCmd(Const.CMD_SET_COMPRESS);
		int offset = Const.MSG_HEAD_SIZE;
		if (ifCompress) {
			msg.setInt(1, offset);
		} else {
			msg.setInt(0, offset);
		}

		offset += 4;
		msg.setLength(offset - Const.MSG_HEAD_SIZE);

		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}
		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
		dbaccess.setIfCompress(ifCompress);
	}

	/**
	 * Starts a bulk-copy session for a table. It sends the catalog, schema and table names as
	 * length-prefixed bytes in the server encoding, then the identity and constraint-check ints.
	 */
	final synchronized void bcpSet(int identity, int chkCon, String catalog,
			String schema, String table) throws SQLException {
		DmMsg recvMsg = null;
		int offset = Const.MSG_HEAD_SIZE;
		msg.setCmd(Const.CMD_SET_BCP);

		byte[] buf = Convertion.getBytes(catalog, connect.getServerEncoding());

		msg.setInt(buf.length, offset);
		offset += 4;
		msg.setBytes(buf, 0, offset, buf.length);
		offset += buf.length;

		buf = Convertion.getBytes(schema, connect.getServerEncoding());
		msg.setInt(buf.length, offset);
		offset += 4;
		msg.setBytes(buf, 0, offset, buf.length);
		offset += buf.length;

		buf = Convertion.getBytes(table, connect.getServerEncoding());
		msg.setInt(buf.length, offset);
		offset += 4;
		msg.setBytes(buf, 0, offset, buf.length);
		offset += buf.length;

		msg.setInt(identity, offset);
		offset += 4;

		msg.setInt(chkCon, offset);
		offset += 4;

		msg.setLength(offset - Const.MSG_HEAD_SIZE);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
	}

	/**
	 * Sends len bytes of bulk-copy data as the whole body. If the data would not fit, the buffer
	 * grows to len plus MSG_MAX_LEN, and the larger buffer stays on msg for later calls.
	 */
	final synchronized void bcpInsert(byte[] data, int len) throws SQLException {
		int dataLen = len;

		DmMsg recvMsg = null;
		msg.setCmd(Const.CMD_BCP_INSERT);
		int offset = Const.MSG_HEAD_SIZE;
		if (dataLen >= msg.getBufLength()) {
			byte[] buf = new byte[dataLen + Const.MSG_MAX_LEN];
			System.arraycopy(msg.getBuffer(), 0, buf, 0, msg.getBufLength());
			msg.setBuffer(buf);
		}
		msg.setBytes(data, 0, offset, dataLen);

		msg.setLength(dataLen);

		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
	}

	/**
	 * Ends the bulk-copy session. cmtFlag travels in the request's SQLCODE header slot, and the
	 * body is empty.
	 */
	final synchronized void bcpClr(int cmtFlag) throws SQLException {
		DmMsg recvMsg = null;
		msg.setCmd(Const.CMD_CLR_BCP);
		msg.setSQLCODE(cmtFlag);
		msg.setLength(0);
		try {
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
		} catch (IOException ioex) {
			if (switchServer())
				DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
			else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
			}

		}

		if (!recvMsg.checkCRC()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_MSG_CHECK_ERROR);
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0) {
			String errInfo = recvMsg.getErrorInfo(connect.getServerEncoding());
			DBError.throwSQLException(errInfo, sqlcode);
		}
	}
}
