/*
 * Implements a JDBC Connection for the DM database. The constructor reads options from the
 * Properties, builds a host list from a local service config file, and opens a DmdbCSI that
 * carries commit, rollback, close, compression and other server calls. The createStatement,
 * prepareStatement and prepareCall families first try to reuse a pooled instance: plain statements
 * come back in FIFO order, and prepared and callable statements are keyed by their SQL text.
 * Auto-commit, read-only, isolation, catalog and savepoints are applied by running SQL through
 * short-lived statements or the shared svptStmt. A second constructor builds a logical handle for
 * a pooled connection that shares the physical connection's CSI, and maxCachedResultSet, lob_mode,
 * infoLevel and sqlMap are static, so every connection in the JVM shares them.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;
import dm6.jdbc.pool.DmdbPooledConnection;
import dm6.jdbc.util.EscapeProcessor;
import dm6.jdbc.util.JVMUtil;
import dm6.jdbc.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An dmdb database connection.
 * When you get a Connection object from your JDBC driver manager,
 * you're responsible for closing the connection using the <code>close()</code>
 * method.
 */
@SuppressWarnings("rawtypes")
public class DmdbConnection implements Connection {

	public static final int SQL_TYPE_UNKNOWN = -1;

	public static final int SQL_TYPE_SELECT = 0;

	public static final int SQL_TYPE_INSERT = 1;

	public static final int SQL_TYPE_DELETE = 2;

	public static final int SQL_TYPE_UPDATE = 3;

	public static final int SQL_TYPE_CALL = 4;

	public static final int SQL_TYPE_CONNECT = 5;

	public static final int SQL_TYPE_DDL = 6;

	public static final int SQL_TYPE_PRIV = 7;

	public static final int SQL_TYPE_OTHER = 8;
	
	public static final int SQL_TYPE_CUR = 9;
	
	private String url;
	private String login;
	private String password;
	/**
	 * Primary server name, taken from the first entry of hosts; package-visible and read directly
	 * by the logical-handle constructor.
	 */
	String host;
	/**
	 * Candidate servers built by conf_get_hosts; initialize reads index 0, so the list must hold
	 * at least one entry.
	 */
	private ArrayList hosts = new ArrayList(2);
	private String port;
	private String database;
	/**
	 * Local view of the session DML auto-commit mode; commit, rollback and the savepoint methods
	 * branch on this flag rather than asking the server.
	 */
	private boolean auto_commit = true;
	private boolean autoReconnect;
	private int maxReconnects;
	private int initialTimeout;
	private int socketTimeout;
	private int connectTimeout;
	private int secondsBeforeRetryMaster;
	private boolean continueBatchOnError;
	private int maxRows;
	private int networkPacketSize;
	private boolean networkEncrypted;
	private String lastLoginIP;
	private String lastLoginTime;
	private int loginWarningID;
	private int gracetimeRemainder;
	private int serverCPUNumber;
	private int serverTotalMemorySize;
	private String serverPlatFormInfo;
	private int failedAttempts;
	/**
	 * Open statements keyed by their server handle wrapped in a Long; filled through
	 * add_statement, emptied by close_statements, and set to null by cleanup.
	 */
	Hashtable statement_table;
	protected boolean closed;
	private int default_row_prefetch;
	/**
	 * Isolation level last set through setTransactionIsolation, or -1 until then; a logical handle
	 * also copies it into its physical connection.
	 */
	public int trans_level;
	DmdbDatabaseMetaData m_dbMetaData;
	/**
	 * True only for handles built by the pooled constructor; close then hands the handle back to
	 * the pool and leaves the shared CSI open.
	 */
	private boolean logicalHandle;
	/**
	 * Physical connection behind a logical handle; null on a physical connection.
	 */
	private DmdbConnection m_pc_c;
	private DmdbPooledConnection m_pc;
	/**
	 * Used for default_row_prefetch when no Properties are given; the rowPrefetch key defaults to
	 * the same 10.
	 */
	static final int DEFAULT_ROW_PREFETCH = 10;
	private int connectionHoldability;
	private java.sql.SQLWarning m_warning;
	private boolean m_readOnly;
	private boolean m_process_escapes;
	/**
	 * Names an unnamed savepoint on the server when it is followed by that savepoint's id.
	 */
	private static final String svptPrefix = "DMDB_SVPT_";
	private Properties connectionProperties;
	private DmdbCSI m_csi;
	private short blockSize;
	/**
	 * One lazily created statement reused by the savepoint and isolation methods; close closes it
	 * and sets it to null.
	 */
	private Statement svptStmt;
	/**
	 * Static, so it is shared by all connections in the JVM and overwritten by every initialize
	 * call; any positive value also forces lob_mode to 2.
	 */
	public static int maxCachedResultSet = 0;

	private final ResourceBundle res = Const.res;

	private String serverEncoding = null;
	public static int PG_SQL_ASCII = 0;
	public static int PG_UTF8 = 1;
	public static int PG_GBK = 2;
	public static int PG_BIG5 = 3;
	public static int PG_ISO_8859_9 = 4;
	public static int PG_EUC_JP = 5;
	public static int PG_EUC_KR = 6;
	public static int PG_KOI8R = 7;

	public short maxRowSize;

	/**
	 * Server BACKSLASH_ESCAPE parameter, read by getBackSlashEccape or set by setBackslashEsc;
	 * parse_it passes it to the shared parser.
	 */
	private int backslash_escape;

	/**
	 * Set to 1 or 0 by setDDL_Autocommit; getDDL_Autocommit reports true only for 1.
	 */
	public int ddl_auto_commit;

	public int identifier_case;

	private boolean caseSensitive = true;
	//for statement pool
	Vector stmtPool = null;
	//for preparedStatement pool
	@SuppressWarnings("unchecked")
	private Map preparedStmtPool = null;
	/**
	 * Holds the same prepared statements as preparedStmtPool, in insertion order; its head is the
	 * one evicted when the pool is full.
	 */
	@SuppressWarnings("rawtypes")
	private LinkedList preparedStmtPoolArray = null;
	//for callableStatement pool
	@SuppressWarnings("unchecked")
	private Map callableStmtPool = null;
	@SuppressWarnings("rawtypes")
	private LinkedList callableStmtPoolArray = null;
	/**
	 * Message language: LANGUAGE_CN by default, switched to LANGUAGE_EN by initialize when the
	 * system property nl equals en_US.
	 */
	private int language = LANGUAGE_CN;
	static final int LANGUAGE_CN = 0;
	static final int LANGUAGE_EN = 1;

	/**
	 * Static and shared by all connections; initialize sets it from LobMode when Properties are
	 * given and forces 2 whenever maxCachedResultSet is positive.
	 */
	public static int lob_mode = 1;
	/**
	 * When equal to Const.MSG_AUTO_COMMIT_FLAG, auto-commit changes are only recorded locally and
	 * no DM_SET_SESSION_DML_AUTOCMT query is sent.
	 */
	private byte cmdAutoCommitFlag = 0;
	private byte varLenFlag = 0;
	private byte newStructFlag = 0;

	// cache Statement pool
	private int stmtPoolSize = 0;
	private boolean ignoreCase = false;
	private boolean comOra = false;
	private boolean canConnStandby = false;

	public static int infoLevel = 1;
	/**
	 * When true, commit and rollback calls in auto-commit mode return quietly; when false they
	 * raise an error.
	 */
	private boolean alwayseAllowCommit = true;
	private int batchType = 1;
	/**
	 * Set from the compress property; the constructor turns compression on through the CSI and
	 * clears the flag again if that fails.
	 */
	private boolean ifCompress = false;

	public static int execSqlNum = 0;
	public static int rsCachedNum = 0;
	
	/**
	 * Static set of the trimmed lines of the /conf.txt resource, each stored as its own key and
	 * value; every initialize replaces it with a fresh map, so connections share and reload it.
	 */
	protected static HashMap sqlMap = null;
	
	/**
	 * The transaction isolation levels, from JDBC. We map the JDBC TRANSACTION_
	 * constants to these values.
	 */
	static final int TRANSACTION_NONE = 0;
	/**
	 * These values equal the java.sql.Connection TRANSACTION_ constants, so
	 * setTransactionIsolation can switch on the caller's level directly.
	 */
	static final int TRANSACTION_READ_UNCOMMITTED = 1;
	static final int TRANSACTION_READ_COMMITTED = 2;
	static final int TRANSACTION_REPEATABLE_READ = 4;
	static final int TRANSACTION_SERIALIZABLE = 8;

	/**
	 * One server name and port pair; conf_get_hosts builds a list of these from the service config
	 * file or from the caller's arguments.
	 */
	public static class Host {
		public String server;

		public String port;

		public Host(String server, String port) {
			this.server = server;
			this.port = port;
		}
	}

	/** Create a database connection */
	public DmdbConnection(String url, String server, String port, String login,
			String password, String database, Properties properties)
			throws SQLException {
		//Initialize the fields with the given values/defaults
		initialize(url, server, port, login, password, database, properties);		
		logicalHandle = false;
		// initialize sets connectionProperties to null, so the copy has to be taken after it; the
		// password is removed from the copy, so getProperties does not return it.
		connectionProperties = (Properties) properties.clone();
		connectionProperties.remove("password");
		// A null database name becomes an empty string and any other name is trimmed before it
		// reaches the CSI.
		if (this.database != null) {
			this.database = this.database.trim();
		} else {
			this.database = "";
		}
		try {
			// Opens the session; the CSI is given this connection and the credentials, and an
			// IOException here is reported as a communication-error SQLException.
			m_csi = new DmdbCSI(this, this.login, this.password, this.database);
		} catch (IOException ioex) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMUNITION_ERROR);
		}
		// Runs after the CSI exists, so any value it stored through setCmdAutoCommitFlag is
		// already in place; unlike setAutoCommit, the mode is sent without comparing it to the
		// current value.
		if (cmdAutoCommitFlag != Const.MSG_AUTO_COMMIT_FLAG) {
			setAutoCommit_first(auto_commit);
		}
		// enable compression if requested
		if (ifCompress == true) {
			// A failure to enable compression does not abort construction: the exception is
			// dropped and the flag returns to false.
			try {
				setIfCompress(true);
			} catch (SQLException e) {
				ifCompress = false;
			}
		}
	}

	/** Create a logical database connection */
	public DmdbConnection(DmdbPooledConnection pooledconnection,
			DmdbConnection connection) throws SQLException {
		// initialize resets blockSize to 0, so the value held before the call is saved here and
		// restored after it.
		short old=blockSize;
		//Initialize the fields with the given values
		initialize(connection.url, connection.host, connection.port,
				connection.login, connection.password, connection.database,
				connection.connectionProperties);
		blockSize=old;
		// connectionProperties stays null on a logical handle, because initialize clears it and
		// this constructor does not copy it back.
		logicalHandle = true;
		m_pc = pooledconnection;
		m_pc_c = connection;
		// Shares the physical connection's CSI instead of opening a new session, so statements on
		// this handle run in the same server session.
		m_csi = connection.getCSI();
		connectionHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
		if (cmdAutoCommitFlag != Const.MSG_AUTO_COMMIT_FLAG) {
			setAutoCommit_first(auto_commit);
		}
	}

	/** Initialize the database connection */
	private void initialize(String url, String server, String port,
			String login, String password, String database, Properties props) {

		this.url = url;
		// conf_get_hosts adds at least one entry on every path that returns normally, so index 0
		// exists; the first entry becomes the primary host and port.
		this.hosts = conf_get_hosts(server, port);
		host = ((Host) hosts.get(0)).server;
		this.port = ((Host) hosts.get(0)).port;
		this.login = login;
		this.password = password;
		this.database = database;

		String nl = System.getProperty("nl");
		if (nl != null) {
			if (nl.equals("en_US"))
				this.language = LANGUAGE_EN;
		}

		// Each option falls back to the default given next to its key. A non-numeric value makes
		// Integer.parseInt throw NumberFormatException out of the constructor, and Boolean.valueOf
		// reads anything other than a case-insensitive true as false.
		if (props != null) {
			autoReconnect = Boolean.valueOf(props.getProperty("autoReconnect",
					"false")).booleanValue();
			maxReconnects = Integer.parseInt(props
					.getProperty("maxReconnects", "3"));
			initialTimeout = Integer.parseInt(props.getProperty(
					"initialTimeout", "2"));
			socketTimeout = Integer.parseInt(props.getProperty("socketTimeout",
					"0"));
			connectTimeout = Integer.parseInt(props.getProperty(
					"connectTimeout", "0"));
			secondsBeforeRetryMaster = Integer.parseInt(props.getProperty(
					"secondsBeforeRetryMaster", "30"));
			continueBatchOnError = Boolean.valueOf(
					props.getProperty("continueBatchOnError", "false"))
					.booleanValue();
			m_process_escapes = Boolean.valueOf(
					props.getProperty("escapeProcess", "true")).booleanValue();
			maxRows = Integer.parseInt(props.getProperty("maxRows", "0"));
			default_row_prefetch = Integer.parseInt(props.getProperty(
					"rowPrefetch", "10"));
			auto_commit = Boolean.valueOf(
					props.getProperty("autoCommit", "true")).booleanValue();
			maxCachedResultSet = Integer.parseInt(props.getProperty(
					"maxCachedResultSet", "0"));
			lob_mode = Integer.parseInt(props.getProperty("LobMode", "1"));
			stmtPoolSize = Integer.parseInt(props.getProperty("StmtPoolSize",
					"0"));
			ignoreCase = Boolean.valueOf(
					props.getProperty("ignoreCase", "false")).booleanValue();
			comOra = Boolean.valueOf(props.getProperty("comOra", "false"))
					.booleanValue();
			canConnStandby = Boolean.valueOf(
					props.getProperty("canConnStandby", "false")).booleanValue();
			infoLevel = Integer.parseInt(props.getProperty("infoLevel", "1"));
			alwayseAllowCommit = Boolean.valueOf(
					props.getProperty("alwayseAllowCommit", "true"))
					.booleanValue();
			batchType = Integer.parseInt(props.getProperty("batchType", "1"));
			ifCompress = Boolean.valueOf(props.getProperty("compress", "false"))
					.booleanValue();
		} else {
			// Without Properties the fields get fixed defaults; continueBatchOnError is true here,
			// while a Properties object lacking that key yields false. The static lob_mode and
			// infoLevel, and stmtPoolSize, alwayseAllowCommit and batchType, keep their current
			// values.
			autoReconnect = false;
			maxReconnects = 3;
			initialTimeout = 2;
			socketTimeout = 0;
			connectTimeout = 0;
			secondsBeforeRetryMaster = 30;
			continueBatchOnError = true;
			maxRows = 0;
			maxCachedResultSet = 0;
			m_readOnly = false;
			m_process_escapes = true;
			default_row_prefetch = DEFAULT_ROW_PREFETCH;
			auto_commit = true;
			ignoreCase = false;
			comOra = false;
			canConnStandby = false;
			ifCompress = false;
		}
		//Check if Lob mode and maxCachedResultSet
		if (maxCachedResultSet > 0 && maxCachedResultSet < 30) {
			maxCachedResultSet = 30;
		}
		
		// Any positive cache size overrides the LobMode setting with mode 2.
		if (maxCachedResultSet > 0) {
			lob_mode = 2;
		}

		// Resets per-connection state; both constructors afterwards overwrite the parts they need,
		// such as connectionProperties, m_csi and blockSize.
		connectionHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
		m_dbMetaData = null;
		m_pc = null;
		m_pc_c = null;
		m_warning = null;
		connectionProperties = null;
		statement_table = new Hashtable(10);
		closed = false;
		trans_level = -1;
		m_csi = null;
		blockSize = 0;
		svptStmt = null;
		// stmtPoolSize only seeds the initial capacities here. The stmtPool Vector grows past it,
		// while the prepared and callable pools are held to getStmtPoolMaxSize when statements are
		// added.
		stmtPool = new Vector(stmtPoolSize);

		// On a 1.4 JVM the pool maps are Hashtables, elsewhere ConcurrentHashMaps; neither accepts
		// a null key, and the prepare methods reject null SQL before the pool lookup.
		if (JVMUtil.isJdk14) {
			preparedStmtPool = new Hashtable(stmtPoolSize);
			callableStmtPool = new Hashtable(stmtPoolSize);
		} else {
			preparedStmtPool = new ConcurrentHashMap(stmtPoolSize);
			callableStmtPool = new ConcurrentHashMap(stmtPoolSize);
		}

		preparedStmtPoolArray = new LinkedList();
		callableStmtPoolArray = new LinkedList();
		
		sqlMap = new HashMap(10);
		
		try {
			// Loads /conf.txt from the class path; if it is absent the map stays empty, and any
			// read error is swallowed, keeping the lines read before it.
			InputStream is = this.getClass().getResourceAsStream("/conf.txt");
			
			if (is != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line = null;
				while ((line = br.readLine()) != null) {
					line = line.trim();
					sqlMap.put(line, line);
				}
				
				is.close();
			}
		} catch (Exception e) { }
	}

	/** Return the connection properties */
	public Properties getProperties() {
		// Returns null on a logical handle and after close, because connectionProperties is never
		// set there or has been cleared by cleanup.
		return connectionProperties;
	}

	/** Is this a logical handle? */
	public boolean isLogicalConnection() {
		return logicalHandle;
	}

	/** Create and return a new statement */
	public synchronized Statement createStatement() throws SQLException {
		// Warnings are cleared first, so getWarnings afterwards shows only what this call added.
		clearWarnings();
		checkClosed();
		DmdbStatement dmStatement = null;
		// A pooled statement is taken in FIFO order and rebound to this connection; a new
		// forward-only, read-only statement with the connection's holdability is built only when
		// the pool is empty.
		if (stmtPool.size() > 0) {
			dmStatement = getFromStmtPool();
			dmStatement.initializeReuseStmt(this);
		} else {
			dmStatement = new DmdbStatement(this,
					ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY, connectionHoldability);
		}
		return dmStatement;
	}

	/** Create and return a new prepatred statement */
	public synchronized PreparedStatement prepareStatement(String sql)
			throws SQLException {
		return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
				connectionHoldability);
	}

	/** Create and return a new callable statement */
	public synchronized CallableStatement prepareCall(String sql)
			throws SQLException {
		return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, connectionHoldability);
	}

	/** Return the native SQL corresponding to the given JDBC escapes SQL */
	public String nativeSQL(String sql) throws SQLException {
		return EscapeProcessor.escapeSQL(this, sql);
	}

	/** For auto_commit==true, each SQL statement is a transaction */
	public synchronized void setAutoCommit(boolean autoCommit)
			throws SQLException {
		checkClosed();
		// Returns without a server round trip when the mode is unchanged.
		if (auto_commit == autoCommit)
			return;
		// The server is told only when cmdAutoCommitFlag differs from MSG_AUTO_COMMIT_FLAG;
		// otherwise the new mode is just recorded.
		if (cmdAutoCommitFlag != Const.MSG_AUTO_COMMIT_FLAG) {
			DmdbStatement stmt = (DmdbStatement) createStatement(
					ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
			if (autoCommit) {
				stmt.executeQuery("SELECT DM_SET_SESSION_DML_AUTOCMT(1)");
			} else {
				stmt.executeQuery("SELECT DM_SET_SESSION_DML_AUTOCMT(0)");
			}
			stmt.close();
		}
		// Updated only after the server call returns, so a failing query leaves the local flag at
		// its old value.
		auto_commit = autoCommit;
	}

	/** return the auto_commit value */
	public boolean getAutoCommit() throws SQLException {
		return auto_commit;
	}

	/** Commit */
	public synchronized void commit() throws SQLException {
		checkClosed();
		// Auto-commit mode has nothing to commit, so alwayseAllowCommit decides between returning
		// quietly and raising an error.
		if (getAutoCommit()) {
			if (alwayseAllowCommit) {
				return;
			} else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_COMMIT_IN_AUTOCOMMIT_MODE);
			}
		}
		m_csi.commitWork(connectionHoldability);
	}

	/** Rollback */
	public synchronized void rollback() throws SQLException {
		checkClosed();
		// Same rule as commit: in auto-commit mode the call is a no-op or an error, depending on
		// alwayseAllowCommit.
		if (getAutoCommit()) {
			if (alwayseAllowCommit) {
				return;
			} else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_ROLLBACK_IN_AUTOCOMMIT_MODE);
			}
		}
		m_csi.rollbackWork(connectionHoldability);
	}

	/** Throw exception when dmConnection is closed */
	private void checkClosed() throws SQLException {
		// Three conditions count as closed: no CSI (after cleanup), a CSI that reports itself
		// closed, or this object's closed flag.
		if (m_csi == null || m_csi.isClosed() || isClosed()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_CONNECTION_CLOSED);
		}

	}

	/** Close the connection */
	public synchronized void close() throws SQLException {
		// A repeated close returns at once.
		if (closed) {
			return;
		}
		try {
			try {
				// Registered statements and the shared svptStmt are closed first and their errors
				// ignored, so a failure there does not stop the session from being released.
				close_statements();
				if (svptStmt != null) {
					svptStmt.close();
					svptStmt = null;
				}
			} catch (Exception ignore) {
				// Ignore
			}
			try {
				// A logical handle only returns itself to the pool; the finally block then skips
				// cleanup and does not set closed, so the shared CSI and the physical connection
				// stay open. If logicalClose throws, the exception is swallowed and control falls
				// through to closing m_csi.
				if (logicalHandle) {
					logicalClose();
					return;
				}
			} catch (Exception ignore) {
				// Ignore
			}
			if (m_csi != null)
				m_csi.close();
		} finally {
			// cleanup runs in finally, so state is cleared even when closing the CSI throws.
			if (!logicalHandle) {
				cleanup();
				closed = true;
			}
		}
	}

	/** close Connection when crash! for Agent */
	public synchronized void closeForAgent() throws SQLException {
		// Unlike close, it skips closing statements and the pool hand-back, and always closes the
		// CSI and clears state, even on a logical handle that shares its CSI.
		if (closed) {
			return;
		}
		try {
			if (m_csi != null)
				m_csi.close();
		} finally {
			cleanup();
			closed = true;
		}
}


	/** Call close() in destructor */
	protected void finalize() {
		try {
			// Runs close when the garbage collector finalizes the object; any error is dropped.
			close();
		} catch (Exception e) {
			// ignore
		}
	}

	/** Logical close the connection */
	public synchronized void logicalClose() throws SQLException {
		// Does nothing when no pooled connection is attached, as on a physical connection.
		if (m_pc != null) {
			m_pc.logicalClose();
		}
	}

	/** Clean all variables */
	private void cleanup() {
		// With m_csi set to null, every later checkClosed raises the connection-closed error.
		m_csi = null;
		if (statement_table != null) {
			statement_table.clear();
		}
		statement_table = null;
		m_pc = null;
		m_dbMetaData = null;
		if (connectionProperties != null) {
			connectionProperties.clear();
		}
		connectionProperties = null;
	}

	/** Return closed status */
	public boolean isClosed() throws SQLException {
		return closed;
	}

	/** Return the metadata information */
	public synchronized DatabaseMetaData getMetaData() throws SQLException {
		checkClosed();
		// Built once on first request and reused; cleanup drops it together with the other state.
		if (m_dbMetaData == null)
			m_dbMetaData = new DmdbDatabaseMetaData(this);

		return m_dbMetaData;
	}

	/** mark connection as read-only */
	public void setReadOnly(boolean readOnly) throws SQLException {
		checkClosed();
		// Returns early when the mode is unchanged.
		if (m_readOnly == readOnly)
			return;
		Statement stmt = createStatement();
		// In manual-commit mode pending work is committed before the switch, and the switch itself
		// is committed after it.
		if (!auto_commit)
			commit();
		if (readOnly)
			stmt.execute("select set_session_readonly(1)");
		else
			stmt.execute("select set_session_readonly(0)");
		if (!auto_commit)
			commit();
		if (stmt != null) {
			stmt.close();
			stmt = null;
		}
		// Recorded only after the server accepted the change, so a failure leaves the old value.
		m_readOnly = readOnly;
	}

	/** check whether connection is read-only */
	public boolean isReadOnly() throws SQLException {
		return m_readOnly;
	}

	/** set the current catalog (string) */
	public void setCatalog(String catalog) throws SQLException {
		// A null name is rejected; otherwise the name is escaped by StringUtil.getEscObjName and
		// wrapped in double quotes, so for SALES the server receives set current database "SALES".
		if (catalog == null) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_DB_NAME);
		}
		String dbName = StringUtil.getEscObjName(catalog);
		Statement stmt = createStatement();
		stmt.executeUpdate("set current database \"" + dbName + "\"");
		stmt.close();
	}

	/**
	 * Get the current catalog (string).
	 */
	public String getCatalog() throws SQLException {
		// Asks the server with select cur_database() and reads the first column of the first row;
		// the name is trimmed before it is returned.
		DmdbStatement stmt = (DmdbStatement) createStatement(
				ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
		ResultSet rs = stmt.executeQuery("select cur_database()",
				1);
		stmt.close();
		rs.next();
		String catalogName = rs.getString(1);
		rs.close();
		return catalogName.trim();
	}

	/**
	 * Get the name of the current user.
	 */

	public final String getUserName() throws SQLException {
		// Same pattern as getCatalog with select user(), but the name is returned untrimmed;
		// getSchema reports this value.
		DmdbStatement stmt = (DmdbStatement) createStatement(
				ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
		ResultSet rs = stmt.executeQuery("select user()", 1);
		stmt.close();
		rs.next();
		String userName = rs.getString(1);
		rs.close();
		return userName;
	}

	/** set transaction isolation level */
	public synchronized void setTransactionIsolation(int level)
			throws SQLException {
		checkClosed();
		// Created once and kept in svptStmt, shared with the savepoint methods.
		if (svptStmt == null) {
			svptStmt = createStatement(ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
		}
		try {
			switch (level) {
			// TRANSACTION_NONE is only recorded; no SQL is sent to the server.
			case TRANSACTION_NONE:
				trans_level = level;
				break;
			case TRANSACTION_READ_UNCOMMITTED:
				svptStmt.execute("set transaction isolation level read UNCOMMITTED");
				trans_level = TRANSACTION_READ_UNCOMMITTED;
				break;
			case TRANSACTION_READ_COMMITTED:
				svptStmt.execute("set transaction isolation level read COMMITTED");
				trans_level = TRANSACTION_READ_COMMITTED;
				break;
			case TRANSACTION_REPEATABLE_READ:
				svptStmt.execute("set transaction isolation level REPEATABLE READ");
				trans_level = TRANSACTION_REPEATABLE_READ;
				break;
			case TRANSACTION_SERIALIZABLE:
				svptStmt.execute("set transaction isolation level SERIALIZABLE");
				trans_level = TRANSACTION_SERIALIZABLE;
				break;
			// Any other level throws, and trans_level keeps its previous value.
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_TRAN_ISOLATION);
			}
		} finally {
			// Runs even when validation or the SQL fails, copying the current level, changed or
			// not, into the physical connection so both report the same value.
			if (logicalHandle) {
				m_pc_c.trans_level = trans_level;
			}
		}

	}

	/** get transaction isolation level */
	public int getTransactionIsolation() throws SQLException {
		return trans_level;
	}

	/**
	 * Return the first warning reported by calls on this Connection. NOTE: Sub
	 * sequent warnings are chained to this one.
	 */
	public java.sql.SQLWarning getWarnings() throws SQLException {
		return m_warning;
	}

	/** clear all warnings reported */
	public void clearWarnings() throws SQLException {
		m_warning = null;
	}

	/** add a new warning */
	public void addWarnings(java.sql.SQLWarning warn) throws SQLException {
		// setNextWarning on the head appends to the end of the chain, so warnings keep the order
		// in which they were added.
		if (m_warning == null)
			m_warning = warn;
		else
			m_warning.setNextWarning(warn);
	}

	/** add a statement into the table */
	void add_statement(long handle, Statement statement) {
		// A second statement registered with the same handle replaces the first.
		statement_table.put(new Long(handle), statement);
	}

	/** remove a statement of a given handle */
	void remove_statement(long handle) {
		statement_table.remove(new Long(handle));
	}

	/** close the current result set of every statement */
	void close_all_resultSet() throws SQLException {
		// Closes only the current result set of each registered statement; the statements
		// themselves stay open and registered.
		DmdbStatement stmt = null;
		Enumeration e = statement_table.elements();
		while (e.hasMoreElements()) {
			stmt = (DmdbStatement) e.nextElement();
			if (stmt.currentRs != null)
				stmt.currentRs.close();
		}
	}

	/**
	 * Get the current position of a given statement handle - 0: no result set
	 * current. - N: the current position
	 */
	protected long getCurpos(long handle) throws SQLException {
		// Returns 0 when the handle is unknown, its entry is null or the statement has no result
		// set; otherwise the result set's current row number.
		long curPos = 0;

		if (statement_table.containsKey(new Long(handle))) {
			DmdbStatement stmt = (DmdbStatement) statement_table.get(new Long(
					handle));
			if (stmt == null)
				return curPos;

			DmdbResultSet rs = (DmdbResultSet) stmt.getResultSet();
			if (rs == null)
				return curPos;
			curPos = rs.getCurrentRowNum();
		}
		return curPos;
	}

	/** close all opened statements of this connection */
	public synchronized void close_statements() throws SQLException {
		DmdbStatement stmt = null;
		Statement temp;
		// Each registered statement is closed with errors ignored, then removed from the table by
		// its handle even if closing failed.
		Enumeration enumeration = statement_table.elements();
		while (enumeration.hasMoreElements()) {
			temp = (Statement) enumeration.nextElement();
			if (temp != null) {
				stmt = (DmdbStatement) temp;
				try {
					stmt.close();
				} catch (Exception ignore) {
					// Ignore
				}
				remove_statement(stmt.handle);
				stmt = null;
			}
		}
	}

	/** create a statement with different result set attributes */
	public synchronized Statement createStatement(int resultSetType,
			int resultSetConcurrency) throws SQLException {
		DmdbStatement dmStatement = null;
		clearWarnings();
		checkClosed();
		// Scroll-sensitive result sets are not supported: the type is downgraded to
		// scroll-insensitive and a warning is added for getWarnings to report.
		if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE) {
			addWarnings(new java.sql.SQLWarning(
					res.getString("warn.notSupportedResultType")));
			resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
		}
		// A reused statement takes the requested type and concurrency plus the connection's
		// current holdability.
		if (stmtPool.size() > 0) {
			dmStatement = getFromStmtPool();
			dmStatement.initializeReuseStmt(this);
			dmStatement.resultSetType = resultSetType;
			dmStatement.resultSetConcurrency = resultSetConcurrency;
			dmStatement.resultSetHoldability = connectionHoldability;
		} else {
			dmStatement = new DmdbStatement(this,
					resultSetType, resultSetConcurrency, connectionHoldability);
		}
		return dmStatement;
	}

	/** create a prepared statement with different result set attributes */
	public synchronized PreparedStatement prepareStatement(String sql,
			int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareStatement(sql, resultSetType, resultSetConcurrency,
				connectionHoldability);
	}

	/** create a callable statement with different result set attributes */
	public synchronized CallableStatement prepareCall(String sql,
			int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareCall(sql, resultSetType, resultSetConcurrency,
				connectionHoldability);
	}

	/** Return the current type map */
	public Map getTypeMap() throws SQLException {
		return null;
	}

	/** Set Type Map */
	public synchronized void setTypeMap(Map map) throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	/** set connection holdability level */
	public synchronized void setHoldability(int holdability)
			throws SQLException {
		// Only the two JDBC holdability constants are accepted; any other value raises an error
		// and keeps the current setting.
		if (holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT
				|| holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			connectionHoldability = holdability;
		} else {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_CURSOR_VALUE);
		}
	}

	/** Return the current holdability level of the connection */
	public int getHoldability() throws SQLException {
		return connectionHoldability;
	}

	/** create a savepoint and return the savepoint object */
	public synchronized Savepoint setSavepoint() throws SQLException {
		checkClosed();
		// Savepoints need an explicit transaction, so auto-commit mode is rejected.
		if (auto_commit) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_SAVEPOINT_IN_AUTOCOMMIT_MODE);
		}
		DmdbSavepoint savepoint = new DmdbSavepoint();
		// An unnamed savepoint gets the generated name, unquoted: for id 3 the SQL is SAVEPOINT
		// DMDB_SVPT_3.
		String sql = "SAVEPOINT " + svptPrefix + savepoint.getSavepointId();
		if (svptStmt == null) {
			svptStmt = createStatement(ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
		}
		svptStmt.executeUpdate(sql);
		return savepoint;
	}

	/** create a named savepoint and return the savepoint object */
	public synchronized Savepoint setSavepoint(String name) throws SQLException {
		checkClosed();
		if (auto_commit) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_SAVEPOINT_IN_AUTOCOMMIT_MODE);
		}
		// Null names and names made only of whitespace are rejected.
		if (name == null || name.trim().length() == 0)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_SAVEPOINT_NAME);

		DmdbSavepoint savepoint = new DmdbSavepoint(name);
		// The name is escaped and double-quoted, so sp1 becomes SAVEPOINT "sp1" and its case is
		// kept.
		String sql = "SAVEPOINT \"" + StringUtil.getEscObjName(name) + "\"";
		if (svptStmt == null) {
			svptStmt = createStatement(ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
		}
		svptStmt.executeUpdate(sql);
		return savepoint;
	}

	/** rollback to a savepoint by name */
	public synchronized void rollback(Savepoint savepoint) throws SQLException {
		checkClosed();
		// In auto-commit mode the call returns quietly or raises an error, depending on
		// alwayseAllowCommit, before the savepoint is even checked.
		if (auto_commit) {
			if (alwayseAllowCommit) {
				return;
			} else {
				DBError.throwSQLException(ErrorDefinition.ECJDBC_ROLLBACK_TO_SAVEPOINT_IN_AUTOCOMMIT_MODE);
			}
		}
		// The cast requires a savepoint created by this driver; one released through
		// releaseSavepoint is refused here.
		if (((DmdbSavepoint) savepoint).getReleasedFlag()) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_SAVEPOINT_RELEASED);
		}
		String sql = "ROLLBACK TO SAVEPOINT \"";
		// When getSavepointName throws, the catch appends the generated name inside the already
		// opened quote: id 3 gives ROLLBACK TO SAVEPOINT "DMDB_SVPT_3".
		try {
			sql += StringUtil.getEscObjName(savepoint.getSavepointName());
			sql += "\"";
		} catch (SQLException sqlexception) {
			sql += svptPrefix + savepoint.getSavepointId();
			sql += "\"";
		}
		if (svptStmt == null) {
			svptStmt = createStatement(ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
		}
		svptStmt.executeUpdate(sql);
	}

	/** release a savepoint by name */
	public synchronized void releaseSavepoint(Savepoint savepoint)
			throws SQLException {
		// Only marks the savepoint as released on the client; no SQL is sent, and a later rollback
		// to it fails with ECJDBC_SAVEPOINT_RELEASED.
		checkClosed();
		if (auto_commit) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_RELEASE_SAVEPOINT_IN_AUTOCOMMIT_MODE);
		}
		((DmdbSavepoint) savepoint).setReleasedFlagTrue();
	}

	/** create a statement with specific result set attributes */
	public synchronized Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		DmdbStatement dmStatement = null;
		clearWarnings();
		checkClosed();
		// Validation runs before the downgrade, so scroll-sensitive passes the check and is then
		// turned into scroll-insensitive with a warning.
		if (!checkResultSetType(resultSetType, resultSetConcurrency,
				resultSetHoldability)) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_CURSOR_VALUE);
		}
		if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE) {
			addWarnings(new java.sql.SQLWarning(
					res.getString("warn.notSupportedResultType")));
			resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
		}
		if (stmtPool.size() > 0) {

			dmStatement = getFromStmtPool();
			dmStatement.initializeReuseStmt(this);
			dmStatement.resultSetType = resultSetType;
			dmStatement.resultSetConcurrency = resultSetConcurrency;
			dmStatement.resultSetHoldability = resultSetHoldability;
		} else {
			dmStatement = new DmdbStatement(this,
					resultSetType, resultSetConcurrency, resultSetHoldability);
		}
		return dmStatement;
	}

	/** create a prepared statement with specific result set attributes */
	public synchronized PreparedStatement prepareStatement(String sql,
			int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		DmdbPreparedStatement pstmt = null;
		// Empty or null SQL is rejected before any pool lookup.
		if (sql == null || sql.length() == 0) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_SQL_IS_EMPTY);
		}
		if (!checkResultSetType(resultSetType, resultSetConcurrency,
				resultSetHoldability)) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_CURSOR_VALUE);
		}
		if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE) {
			addWarnings(new java.sql.SQLWarning(
					res.getString("warn.notSupportedResultType")));
			resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
		}
		// The closed check comes after the argument checks, so bad arguments are reported even on
		// a closed connection.
		checkClosed();
		// The lookup is by exact SQL text; a hit is taken out of the pool, so the caller holds it
		// alone until it is added back.
		pstmt = getFromPreparedStmtPool(sql);
		if (pstmt != null) {
			pstmt.initializeReusePreparedStmt(this, sql);
			pstmt.resultSetType = resultSetType;
			pstmt.resultSetConcurrency = resultSetConcurrency;
			pstmt.resultSetHoldability = resultSetHoldability;
		} else {
			pstmt = new DmdbPreparedStatement(this, sql, resultSetType,
					resultSetConcurrency, resultSetHoldability);
		}
		return pstmt;
	}

	/** create a callable statement with specific result set attributes */
	public synchronized CallableStatement prepareCall(String sql,
			int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		DmdbCallableStatement cstmt = null;
		if (sql == null || sql.length() == 0) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_SQL_IS_EMPTY);
		}
		if (!checkResultSetType(resultSetType, resultSetConcurrency,
				resultSetHoldability)) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_CURSOR_VALUE);
		}
		if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE) {
			addWarnings(new java.sql.SQLWarning(
					res.getString("warn.notSupportedResultType")));
			resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
		}
		// Callable statements use their own pool, keyed the same way by exact SQL text.
		cstmt = getFromCallableStmtPool(sql);
		if (cstmt != null) {
			cstmt.initializeReuseCallableStmt(this, sql);
			cstmt.resultSetType = resultSetType;
			cstmt.resultSetConcurrency = resultSetConcurrency;
			cstmt.resultSetHoldability = resultSetHoldability;
		} else {
			cstmt = new DmdbCallableStatement(this, sql, resultSetType,
					resultSetConcurrency, resultSetHoldability);
		}
		return cstmt;
	}

	/** Create a prepared statement that can return generated keys */
	public synchronized PreparedStatement prepareStatement(String sql,
			int autoGeneratedKeys) throws SQLException {
		DmdbPreparedStatement pstmt = null;
		if (sql == null || sql.length() == 0) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_SQL_IS_EMPTY);
		}
		checkClosed();
		pstmt = getFromPreparedStmtPool(sql);
		if (pstmt != null) {
			pstmt.initializeReusePreparedStmt(this, sql);
			pstmt.resultSetType = ResultSet.TYPE_FORWARD_ONLY;
			pstmt.resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
			pstmt.resultSetHoldability = connectionHoldability;
			// A pooled statement comes back without a key request; it takes this one's as the
			// constructor would.
			pstmt.generateKey = autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS;
			// The target table is resolved only when keys are requested and the prepared statement
			// is an INSERT.
			if (pstmt.generateKey && pstmt.dbInfo.getRetStmtType() == Const.RET_DML_INSERT)
				pstmt.getTableNameBySql(sql);
		} else {
			pstmt = new DmdbPreparedStatement(this, sql,
					ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY, connectionHoldability,
					autoGeneratedKeys);
		}
		return pstmt;
	}

	/** Create a prepared statement that will return specific columns as key */
	public synchronized PreparedStatement prepareStatement(String sql,
			int columnIndexes[]) throws SQLException {
		DmdbPreparedStatement pstmt = null;
		if (sql == null || sql.length() == 0) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_SQL_IS_EMPTY);
		}
		checkClosed();
		pstmt = getFromPreparedStmtPool(sql);
		if (pstmt != null) {
			pstmt.initializeReusePreparedStmt(this, sql);
			pstmt.resultSetType = ResultSet.TYPE_FORWARD_ONLY;
			pstmt.resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
			pstmt.resultSetHoldability = connectionHoldability;
			// The key request, as the constructor sets it: valid indexes name the columns.
			pstmt.generateKey = true;
			// Indexes are 1-based and out-of-range ones are dropped: with three columns, {2, 9}
			// keeps only the name of column 2.
			if (pstmt.dbInfo.getRetStmtType() == Const.RET_DML_INSERT) {
				pstmt.getTableNameBySql(sql);
				DmdbColumn[] colInfo = pstmt.getColumnsInfo();
				ArrayList names = new ArrayList();
				for (int i = 0; i < columnIndexes.length; i++)
					if (columnIndexes[i] >= 1 && columnIndexes[i] <= colInfo.length)
						names.add(colInfo[columnIndexes[i] - 1].getName());
				pstmt.autoGeneratedColName = (String[]) names.toArray(new String[0]);
			}
		} else {
			pstmt = new DmdbPreparedStatement(this, sql,
					ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY, connectionHoldability,
					columnIndexes);
		}
		return pstmt;
	}

	/** Create a prepared statement that will return specific columns as key */
	public synchronized PreparedStatement prepareStatement(String sql,
			String columnNames[]) throws SQLException {
		DmdbPreparedStatement pstmt = null;
		if (sql == null || sql.length() == 0) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_SQL_IS_EMPTY);
		}
		checkClosed();
		pstmt = getFromPreparedStmtPool(sql);
		if (pstmt != null) {
			pstmt.initializeReusePreparedStmt(this, sql);
			pstmt.resultSetType = ResultSet.TYPE_FORWARD_ONLY;
			pstmt.resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
			pstmt.resultSetHoldability = connectionHoldability;
			// The key request, as the constructor sets it: null names are skipped.
			pstmt.generateKey = true;
			// For a statement other than an INSERT only generateKey is set and no column names are
			// stored.
			if (pstmt.dbInfo.getRetStmtType() == Const.RET_DML_INSERT) {
				pstmt.getTableNameBySql(sql);
				ArrayList names = new ArrayList();
				for (int i = 0; i < columnNames.length; i++)
					if (columnNames[i] != null)
						names.add(columnNames[i]);
				pstmt.autoGeneratedColName = (String[]) names.toArray(new String[0]);
			}
		} else {
			pstmt = new DmdbPreparedStatement(this, sql,
					ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY, connectionHoldability,
					columnNames);
		}
		return pstmt;
	}

	/** set auto reconnect */
	public final void setAutoReconnect(boolean flag) {
		autoReconnect = flag;
	}

	/** get auto reconnect */
	public final boolean getAutoReconnect() {
		return autoReconnect;
	}

	/** set max reconnect time */
	public final void setMaxReconnects(int maxValue) {
		maxReconnects = maxValue;
	}

	/** get max reconnect time */
	public final int getMaxReconnects() {
		return maxReconnects;
	}

	/** set initial timeout */
	public final void setInitialTimeout(int initValue) {
		initialTimeout = initValue;
	}

	/** get initial timeout */
	public final int getInitialTimeout() {
		return initialTimeout;
	}

	/** set socket timeout */
	public final void setSocketTimeout(int initValue) {
		socketTimeout = initValue;
	}

	/** get socket timeout */
	public final int getSocketTimeout() {
		return socketTimeout;
	}

	/** set connect timeout */
	public final void setConnectTimeout(int initValue) {
		connectTimeout = initValue;
	}

	/** get connect timeout */
	public final int getConnectTimeout() {
		return connectTimeout;
	}

	/** set default fetch size */
	public final void setDefaultRowPrefetch(int prefetch) throws SQLException {
		// Zero and negative sizes are rejected, and the previous value is kept.
		if (prefetch <= 0) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_PARAMETER_VALUE);
		}
		default_row_prefetch = prefetch;
	}

	/** return the default fetch size */
	public final int getDefaultRowPrefetch() {
		return default_row_prefetch;
	}

	/** set retry time */
	public final void setSecondsBeforeRetryMaster(int initValue) {
		secondsBeforeRetryMaster = initValue;
	}

	/** get retry time */
	public final int getSecondsBeforeRetryMaster() {
		return secondsBeforeRetryMaster;
	}

	/** set max rows in ResultSet */
	public final void setMaxRows(int maxValue) {
		maxRows = maxValue;
	}

	/** get the max rows in ResultSet */
	public final int getMaxRows() {
		return maxRows;
	}

	/** set the flag if continue executing next batch when error occurs */
	public final void setContinueBatchOnError(boolean flag) {
		continueBatchOnError = flag;
	}

	/** get the flag if continue executing next batch when error occurs */
	public final boolean getContinueBatchOnError() {
		return continueBatchOnError;
	}

	/** set driver communication interface */
	public final void setCSI(DmdbCSI csi) {
		m_csi = csi;
	}

	/** get driver communication interface */
	public final DmdbCSI getCSI() {
		return m_csi;
	}

	/** get the URL */
	public final String getURL() {
		return url;
	}

	/** get the host name */
	public final String getHostName() {
		// Returns only the primary host; getHosts returns the list field itself, first entry
		// included.
		return host;
	}

	/** get the host name list */
	public final ArrayList getHosts() {
		return hosts;
	}

	/** get the user name */
	public final String getLoginName() {
		return login;
	}

	/** set the database name */
	public final void setDBName(String dbName) {
		database = dbName;
	}

	/** get the database name */
	public final String getDBName() {
		return database;
	}

	/** get the port number */
	public final String getPortNumber() {
		return port;
	}

	/** get the Dm server version */
	public final String getDmServerVersion() {
		return m_csi.getDmServerVersion();
	}

	/** set escapes process */
	public final void setEscapesProcessing(boolean flag) {
		m_process_escapes = flag;
	}

	/** get escapes process */
	public final boolean getEscapesProcessing() {
		return m_process_escapes;
	}

	/** get the explanation informations */
	public String getExplainInfo(String sql) throws SQLException {
		return m_csi.getExplainInfo(sql);
	}

	/** check ddl auto commit */
	public final boolean getDDL_Autocommit() throws SQLException {
		// Reports true only for 1; the field is 0 until setDDL_Autocommit runs.
		if (ddl_auto_commit == 1)
			return true;
		else
			return false;
	}

	/** set ddl autocommit */
	public final void setDDL_Autocommit(boolean autoCommit) throws SQLException {
		// Unlike setAutoCommit this always sends the query, and ddl_auto_commit changes only after
		// the query returns.
		DmdbStatement stmt = (DmdbStatement) createStatement(
				ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
		if (autoCommit) {
			stmt.executeQuery("SELECT DM_SET_SESSION_AUTOCMT(1)");
			ddl_auto_commit = 1;
		} else {
			stmt.executeQuery("SELECT DM_SET_SESSION_AUTOCMT(0)");
			ddl_auto_commit = 0;
		}
		stmt.close();
	}

	/** get the system back slash escape flag from the dm server */
	public final void getBackSlashEccape() {
		// Reads the server parameter into backslash_escape; any failure is swallowed and leaves
		// the previous value, 0 if it was never set.
		try {
			DmdbStatement stmt = (DmdbStatement) createStatement(
					ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
			DmdbResultSet rs = (DmdbResultSet) stmt
					.executeQuery("select get_para_value('BACKSLASH_ESCAPE')");
			rs.next();
			backslash_escape = rs.getInt(1);
			rs.close();
			stmt.close();
		} catch (SQLException e) {
		}
	}

	/** register a listener to receive alarm */
	public final void alarmRecvRequest() throws Exception {
		m_csi.alarmRecvRequest();
	}

	/** receive an alarm */
	public final int receiveAlarm() throws Exception {
		return m_csi.receiveAlarm();
	}

	/** add alarm */
	public final void addAlarm(int[] alarms) throws Exception {
		m_csi.addAlarm(alarms);
	}

	/** delete alarms */
	public final void deleteAlarm(int alarm) throws Exception {
		m_csi.deleteAlarm(alarm);
	}

	/** set server encoding name */
	public final void setServerEncoding(String server_encoding) {
		serverEncoding = server_encoding;
	}

	/** get server encoding name */
	public final String getServerEncoding() {
		return serverEncoding;
	}

	/** parse the interactive statements */
	public long parse_it(Reader r) {
		// The parser is a static member of DmDriver, so all connections share its state;
		// parser_deinit clears the previous parse, and the getters below read whatever the last
		// parse_it call left.
		DmDriver.parser.parser_deinit();
		return DmDriver.parser.parse_it(r, backslash_escape);
	}

	/** get the number of parsed statements */
	public int getSqlNum() {
		return DmDriver.parser.getSqlNum();
	}

	/** get the type of a parsed statement */
	public int getSqlType(int nth) {
		return DmDriver.parser.getSqlType(nth);
	}

	/** get the parsed SQL statement splited by the parser */
	public String getSql(int nth) {
		return DmDriver.parser.getSql(nth);
	}

	/** get the SQL words of a parsed SQL statement */
	public String[] getSqlWordList(int nth) {
		return DmDriver.parser.getSqlWordList(nth);
	}

	/** get the SQL words' position of a parsed SQL statement */
	public int[] getSqlWordPos(int nth) {
		return DmDriver.parser.getSqlWordPos(nth);
	}

	/** get the number of parsing errors */
	public int getParseErrNum() {
		return DmDriver.parser.getParseErrNum();
	}

	/** get a parsing error info */
	public String getParseErrInfo(int nth) {
		return DmDriver.parser.getParseErrInfo(nth);
	}

	/** check if server is active; May return false if the server is shutdown */
	public boolean isServerActive() {
		return m_csi.isServerActive();
	}

	/**
	 * Current number of pooled plain statements, not the configured maximum returned by
	 * getStmtPoolMaxSize.
	 */
	public int getStmtPoolSize() {
		return stmtPool.size();
	}

	/**
	 * No size limit is applied to the plain statement pool.
	 */
	public void addToStmtPool(DmdbStatement stmt) {
		stmtPool.add(stmt);
	}

	public DmdbStatement getFromStmtPool() {
		// Takes the oldest statement; firstElement throws NoSuchElementException on an empty
		// Vector, so callers check the size first.
		DmdbStatement stmt = (DmdbStatement) stmtPool.firstElement();
		stmtPool.remove(0);

		return stmt;
	}

	public void addToPreparedStmtPool(DmdbPreparedStatement pstmt) {
		// When the pool holds getStmtPoolMaxSize statements, the oldest is removed from both
		// structures and closed with errors ignored. With a size of 2, adding A, B and then C
		// evicts and closes A. A second statement with the same SQL replaces the first in the map
		// while both stay in the list.
		if (preparedStmtPoolArray.size() >= getStmtPoolMaxSize()) {
			DmdbPreparedStatement oldest = (DmdbPreparedStatement) preparedStmtPoolArray
					.remove(0);
			preparedStmtPool.remove(oldest.originalSql);
			try {
				oldest.innerClose();
			} catch (SQLException ex) {
			}
		}
		preparedStmtPool.put(pstmt.originalSql, pstmt);
		preparedStmtPoolArray.add(pstmt);
	}

	public DmdbPreparedStatement getFromPreparedStmtPool(String sql) {
		DmdbPreparedStatement pstmt = (DmdbPreparedStatement) preparedStmtPool
				.get(sql);
		// A hit is removed from both the map and the list, so a statement is either pooled or held
		// by a caller.
		if (pstmt != null) {
			preparedStmtPool.remove(sql);
			preparedStmtPoolArray.remove(pstmt);
		}
		return pstmt;
	}

	public void addToCallableStmtPool(DmdbCallableStatement cstmt) {
		// Evicts the oldest callable statement when the pool is full, closing it with innerClose
		// and ignoring errors, then files the new one by its SQL text.
		if (callableStmtPool.size() >= getStmtPoolMaxSize()) {
			DmdbCallableStatement oldest = (DmdbCallableStatement) callableStmtPoolArray
					.remove(0);
			callableStmtPool.remove(oldest.originalSql);
			try {
				oldest.innerClose();
			} catch (SQLException ex) {
			}
		}
		callableStmtPool.put(cstmt.originalSql, cstmt);
		callableStmtPoolArray.add(cstmt);
	}

	public DmdbCallableStatement getFromCallableStmtPool(String sql) {
		DmdbCallableStatement cstmt = (DmdbCallableStatement) callableStmtPool
				.get(sql);
		if (cstmt != null) {
			callableStmtPool.remove(sql);
			callableStmtPoolArray.remove(cstmt);
		}
		return cstmt;
	}

	public boolean getCaseSensitive() {
		return caseSensitive;
	}

	public int getNetworkPacketSize() {
		return networkPacketSize;
	}

	public boolean getNetworkEncypted() {
		return networkEncrypted;
	}

	public void setNetworkPacketSize(int packetSize) {
		this.networkPacketSize = packetSize;
	}

	public void setNetworkEncypted(boolean encrypted) {
		this.networkEncrypted = encrypted;
	}

	public String getLastLoginIP() {
		return lastLoginIP;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public int getLoginWarningID() {
		return loginWarningID;
	}

	public int getGraceTimeRemainder() {
		return gracetimeRemainder;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public void setLastLoginIP(String lastLoginIP) {
		this.lastLoginIP = lastLoginIP;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setLoginWarningID(int loginWarningID) {
		this.loginWarningID = loginWarningID;
	}

	public void setGraceTimeRemainder(int gracetimeRemainder) {
		this.gracetimeRemainder = gracetimeRemainder;
	}

	public int getServerCPUNumber() {
		return serverCPUNumber;
	}

	public int getServerTotalMemory() {
		return serverTotalMemorySize;
	}

	public String getServerPlatform() {
		return serverPlatFormInfo;
	}

	public void setServerCPUNumber(int cpuNumber) {
		this.serverCPUNumber = cpuNumber;
	}

	public void setServerTotalMemory(int physicalMemorySize) {
		this.serverTotalMemorySize = physicalMemorySize;
	}

	public void setServerPlatform(String platformInfo) {
		this.serverPlatFormInfo = platformInfo;
	}

	public int getFailedAttempt() {
		return failedAttempts;
	}

	public void setFailedAttempt(int failedAttempt) {
		this.failedAttempts = failedAttempt;
	}

	/** set the language */
	public final void setLanguage(int language) {
		this.language = language;
	}

	/** get the language */
	public final int getLanguage() {
		return language;
	}
	
	public boolean isTrxActive() throws SQLException { 
		return m_csi.isTrxActive();
	}
	
	public int getGlobalServerSeries() {
		return m_csi.getGlobalServerSeries();
	}
	
	/**
	 * Reaches through the CSI's access layer to the raw socket.
	 */
	public Socket getSocket() {
		return m_csi.getDbAccess().getSocket();
	}

	public void abort() throws IOException {
		// Closes the socket directly, without closing statements, clearing state or setting the
		// closed flag.
		m_csi.getDbAccess().getSocket().close();
	}
	
	private boolean checkResultSetType(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability) {
		// Returns false at the first argument that is not one of the JDBC constants for its kind,
		// checking type, then concurrency, then holdability; scroll-sensitive passes and is
		// downgraded by the callers.
		boolean checked = true;

		switch (resultSetType) {
		case ResultSet.TYPE_FORWARD_ONLY:
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			break;
		default:
			checked = false;
			return checked;
		}

		switch (resultSetConcurrency) {
		case ResultSet.CONCUR_READ_ONLY:
		case ResultSet.CONCUR_UPDATABLE:
			break;
		default:
			checked = false;
			return checked;
		}

		switch (resultSetHoldability) {
		case ResultSet.HOLD_CURSORS_OVER_COMMIT:
		case ResultSet.CLOSE_CURSORS_AT_COMMIT:
			break;
		default:
			checked = false;
			return checked;
		}

		return checked;
	}

	public DmdbSynchronizeTrx[] getSyncTrx() throws SQLException {
		return m_csi.getSyncTrx();
	}

	public void heurCommitSyncTrx(int dbMagic, int trxid) throws SQLException {
		m_csi.heurCommitSyncTrx(dbMagic, trxid);
	}

	public void heurRollbackSyncTrx(int dbMagic, int trxid) throws SQLException {
		m_csi.heurRollbackSyncTrx(dbMagic, trxid);
	}

	public void setBackslashEsc(int backslashEsc) {
		backslash_escape = backslashEsc;
	}

	public int getBackslashEsc() {
		return backslash_escape;
	}

	/**
	 * Sends the DML auto-commit mode without the same-value shortcut or the local flag update of
	 * setAutoCommit; both constructors use it to push the configured mode to the session.
	 */
	private synchronized void setAutoCommit_first(boolean autoCommit)
			throws SQLException {
		DmdbStatement stmt = (DmdbStatement) createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
				ResultSet.HOLD_CURSORS_OVER_COMMIT);
		if (autoCommit) {
			stmt.executeQuery("SELECT DM_SET_SESSION_DML_AUTOCMT(1)");
		} else {
			stmt.executeQuery("SELECT DM_SET_SESSION_DML_AUTOCMT(0)");
		}
		stmt.close();
	}

	public void setCmdAutoCommitFlag(byte flag) {
		cmdAutoCommitFlag = flag;
	}

	public byte getCmdAutoCommitFlag() {
		return cmdAutoCommitFlag;
	}

	public void setVarLenFlag(byte flag) {
		varLenFlag = flag;
	}

	public byte getVarLenFlag() {
		return varLenFlag;
	}

	public void resetPooledConnection(String database, int transLevel,
			int language, boolean autoCommit) throws SQLException {
		// The CSI takes these arguments in a different order from this method's parameters:
		// transLevel first, then database.
		m_csi.resetPooledConnection(transLevel, database, language, autoCommit);

	}

	/**
	 * Comes from the StmtPoolSize property, 0 by default; it bounds the prepared and callable
	 * pools.
	 */
	public int getStmtPoolMaxSize() {
		return stmtPoolSize;
	}

	public byte getNewStructFlag() {
		return newStructFlag;
	}

	public void setNewStructFlag(byte flag) {
		newStructFlag = flag;
	}

	public boolean getIgnoreCase() {
		return ignoreCase;
	}

	public boolean getComOra() {
		return comOra;
	}

	public boolean getCanConnStandby() {
		return canConnStandby;
	}

	private ArrayList conf_get_hosts(String server, String port) {
		InputStream is = null;
		boolean found = false;
		String line = null;
		String fileName = null;
		String osname = System.getProperty("os.name");

		// On Windows the version string is reduced to 1.6, 1.5 or, for anything else, 1.4; only
		// versions above 1.4 read the config file under SystemRoot, and the rest use the caller's
		// server and port.
		if (osname.startsWith("Win")) {
			String vmVersion = System.getProperty("java.version");
			String mainVersion;
			if (vmVersion.indexOf("1.6.") != -1) {
				mainVersion = "1.6";
			} else if (vmVersion.indexOf("1.5.") != -1) {
				mainVersion = "1.5";
			} else {
				mainVersion = "1.4";
			}

			double version = Double.valueOf(mainVersion).doubleValue();
			if (version > 1.4) {
				fileName = System.getenv("SystemRoot")
						+ "\\system32\\dm_svc.conf";
			} else {
				hosts.add(new Host(server, port));
				return hosts;
			}
		} else {
			// Other systems read the service config file from /etc.
			fileName = "/etc/dm_svc.conf";
		}

		BufferedReader br = null;
		try {
			File file = new File(fileName);
			is = new FileInputStream(file);
			br = new BufferedReader(new InputStreamReader(is));

			// Looks for the first name=value line whose name matches the server argument, ignoring
			// case; lines without = are skipped.
			while ((line = br.readLine()) != null) {
				line = line.trim();
				int ind = line.indexOf('=');
				// skip lines without a name=value entry
				if (ind < 0) {
					continue;
				}
				String serviceName = line.substring(0, ind).trim();
				if (serviceName.equalsIgnoreCase(server)) {
					found = true;
					break;
				}
			}
			is.close();
			
			// The matching value must hold a parenthesised, comma-separated list: for
			// mysvc=(hostA:5236,hostB:5237) and server mysvc, two hosts are added in that order.
			// An entry without a colon adds the caller's own server and port instead.
			if (found) {
				int ind1 = line.indexOf('(');
				int ind2 = line.indexOf(')');
				String sub = line.substring(ind1 + 1, ind2);
				String ips[] = sub.split(",");
				
				for (int i = 0; i < ips.length; i++) {
					int colonIndex = ips[i].indexOf(":");
					if (colonIndex != -1) {
						hosts
								.add(new Host(ips[i].substring(0, colonIndex),
										ips[i].substring(colonIndex + 1)));
					} else {
						hosts.add(new Host(server, port));
					}
				}

			} else {
				// With no matching entry the caller's server and port form the only host.
				hosts.add(new Host(server, port));
			}

		} catch (Exception e) {
			// Any failure, such as a missing file or a matching line without parentheses, falls
			// back to the caller's server and port.
			hosts.add(new Host(server, port));
		}

		return hosts;
	}

	/**
	 * Comes from the batchType property, 1 by default.
	 */
	protected int getBatchType() {
		return batchType;
	}

	public boolean getIfCompress() {
		return ifCompress;
	}

	public void setIfCompress(boolean ifCompress) throws SQLException {
		// The CSI is switched first, so the field changes only if that call succeeds.
		m_csi.setIfCompress(ifCompress);
		this.ifCompress = ifCompress;
	}

	public void abort(java.util.concurrent.Executor executor) throws SQLException {
		try {
			// Closes the socket on the calling thread; an IOException is rethrown as an
			// SQLException carrying its text and code -1.
			abort();
		} catch (IOException e) {
			DBError.throwSQLException(e.toString(), -1);
		}
	}

	public java.sql.Array createArrayOf(String typeName, Object[] elements)
			throws SQLException {
		// Each of these factory methods reports the operation as unsupported through
		// DBError.throwUnsupportedSQLException.
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public java.sql.Blob createBlob() throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public java.sql.Clob createClob() throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public java.sql.NClob createNClob() throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public java.sql.SQLXML createSQLXML() throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public java.sql.Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public Properties getClientInfo() throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public String getClientInfo(String name) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	/** The interface allows only SQLClientInfoException here, so 6030 is built by hand. */
	public void setClientInfo(Properties properties)
			throws java.sql.SQLClientInfoException {
		throw new java.sql.SQLClientInfoException(DBError.getErrorInfoByErrorCode(ErrorDefinition.ECJDBC_UNSUPPORED_INTERFACE),
				DBError.getSQLStateByErrorCode(ErrorDefinition.ECJDBC_UNSUPPORED_INTERFACE),
				ErrorDefinition.ECJDBC_UNSUPPORED_INTERFACE, null);
	}

	public void setClientInfo(String name, String value)
			throws java.sql.SQLClientInfoException {
		throw new java.sql.SQLClientInfoException(DBError.getErrorInfoByErrorCode(ErrorDefinition.ECJDBC_UNSUPPORED_INTERFACE),
				DBError.getSQLStateByErrorCode(ErrorDefinition.ECJDBC_UNSUPPORED_INTERFACE),
				ErrorDefinition.ECJDBC_UNSUPPORED_INTERFACE, null);
	}

	public int getNetworkTimeout() throws SQLException {
		DBError.throwUnsupportedSQLException();
		return 0;
	}

	public void setNetworkTimeout(java.util.concurrent.Executor executor,
			int milliseconds) throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	/** The current schema is the current user's. */
	public String getSchema() throws SQLException {
		return getUserName();
	}

	public void setSchema(String schema) throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	public boolean isValid(int timeout) throws SQLException {
		// False after close; otherwise whatever the CSI reports about the server's liveness.
		return !closed && isServerActive();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only an interface or class this object itself is an instance of can be unwrapped; any
		// other type raises the unsupported-operation error.
		if (!iface.isInstance(this))
			DBError.throwUnsupportedSQLException();
		return iface.cast(this);
	}

}
