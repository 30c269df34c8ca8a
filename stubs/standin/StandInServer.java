/*
 * Stand-in database server, test code only (not part of the driver). The database server the
 * driver talks to cannot be had here; this one speaks the driver's wire protocol as the driver's
 * DmdbCSI and dm6.jdbc.dbaccess classes define it, over TCP, and hands every SQL
 * statement to an embedded H2 database (one in-memory database a server), which does the work.
 * First user SYSDBA (an H2 admin), whose tables live in schema SYSDBA.
 *
 * Start: java -Dstandin.port=12345 -Dstandin.db=TESTDB -Dstandin.password=SYSDBA standin.StandInServer
 * (-Dstandin.transport=<cipher id>|ssl: see Transport)
 * (see README.md, "Stand-in server"). Tests: new StandInServer(0, "TESTDB", "SYSDBA").start().
 */
package standin;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {
	private static final AtomicInteger INSTANCES = new AtomicInteger();

	/** The objects of schema SYSDBA: the driver's functions and the system views it reads. */
	private static final String[] SETUP = { "CREATE SCHEMA IF NOT EXISTS SYSDBA AUTHORIZATION SYSDBA",
			"CREATE ALIAS SYSDBA.DM_SET_SESSION_DML_AUTOCMT FOR 'standin.Functions.setAutoCommit'",
			"CREATE ALIAS SYSDBA.DM_SET_SESSION_AUTOCMT FOR 'standin.Functions.setAutoCommit'",
			"CREATE ALIAS SYSDBA.SET_SESSION_READONLY FOR 'standin.Functions.setReadOnly'",
			"CREATE ALIAS SYSDBA.CUR_DATABASE FOR 'standin.Functions.curDatabase'",
			"CREATE ALIAS SYSDBA.GET_PARA_VALUE FOR 'standin.Functions.paraValue'",
			"CREATE ALIAS SYSDBA.PRINT FOR 'standin.Call.print'",
			"CREATE VIEW SYSDBA.SYSSCHEMAS AS SELECT SCHEMA_NAME NAME, SCHEMA_NAME SCHID FROM INFORMATION_SCHEMA.SCHEMATA",
			"CREATE VIEW SYSDBA.SYSTABLES AS SELECT TABLE_NAME NAME, TABLE_SCHEMA || '.' || TABLE_NAME ID,"
					+ " TABLE_SCHEMA SCHID FROM INFORMATION_SCHEMA.TABLES",
			"CREATE VIEW SYSDBA.SYSCOLUMNS AS SELECT COLUMN_NAME NAME, TABLE_SCHEMA || '.' || TABLE_NAME ID,"
					+ " ORDINAL_POSITION COLID FROM INFORMATION_SCHEMA.COLUMNS",
			"CREATE VIEW SYSDBA.SYSIDENTITY AS SELECT TABLE_SCHEMA || '.' || TABLE_NAME ID, ORDINAL_POSITION COLID,"
					+ " IDENTITY_START I_SEED, IDENTITY_INCREMENT I_INCREMENT FROM INFORMATION_SCHEMA.COLUMNS"
					+ " WHERE IS_IDENTITY = 'YES'" };

	final String dbName;
	private final String password;
	private final String url;
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
	private ServerSocket socket;
	private Thread acceptor;
	Connection admin;
	private int port;
	/** What STARTUP answers about the transport, for the connections that come after it is set. */
	volatile Transport transport = Transport.plain();

	/** port 0 takes a free port. */
	public StandInServer(int port, String dbName, String password) {
		this.port = port;
		this.dbName = dbName;
		this.password = password;
		// the last part of the name is H2's catalog name, the rest keeps the databases apart
		this.url = "jdbc:h2:mem:standin" + INSTANCES.incrementAndGet() + "/" + dbName;
	}

	public void start() throws IOException {
		try {
			admin = DriverManager.getConnection(url + ";DB_CLOSE_DELAY=-1", "SYSDBA", password);
			try (Statement s = admin.createStatement()) {
				for (String sql : SETUP)
					s.execute(sql);
			}
		} catch (SQLException e) {
			throw new IOException("cannot create the H2 database", e);
		}
		socket = new ServerSocket(port);
		port = socket.getLocalPort();
		acceptor = new Thread(this::accept, "standin-" + port);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void accept() {
		try {
			while (true) {
				Socket s = socket.accept();
				s.setTcpNoDelay(true);
				Session session = new Session(this, s);
				sessions.add(session);
				Thread t = new Thread(() -> {
					try {
						session.run();
					} finally {
						sessions.remove(session);
					}
				}, "standin-session-" + s.getPort());
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** An H2 session for a LOGIN; a wrong user or password fails here with H2's message. */
	Connection connect(String user, String password) throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}

	public int getPort() {
		return port;
	}

	public void setTransport(Transport transport) {
		this.transport = transport;
	}

	/** Stops listening, ends every session and drops the database. */
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Session s : sessions)
			s.close();
		try (Statement s = admin.createStatement()) {
			s.execute("SHUTDOWN");
		} catch (SQLException e) {
			// already gone
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(Integer.getInteger("standin.port", 12345),
				System.getProperty("standin.db", "TESTDB"), System.getProperty("standin.password", "SYSDBA"));
		server.setTransport(Transport.of(System.getProperty("standin.transport")));
		server.start();
		System.out.println("stand-in server: port " + server.getPort() + ", database " + server.dbName);
		server.acceptor.join();
	}
}
