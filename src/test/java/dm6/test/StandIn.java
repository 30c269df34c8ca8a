package dm6.test;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import standin.StandInServer;

/** The shared fixture: one stand-in server a JVM, on a free port, started on first use. */
public final class StandIn {
	public static final String USER = "SYSDBA", PASSWORD = "SYSDBA", DB = "TESTDB";
	private static StandInServer server;

	private StandIn() {
	}

	public static synchronized String url() {
		if (server == null) {
			StandInServer s = new StandInServer(0, DB, PASSWORD);
			try {
				Class.forName("dm6.jdbc.driver.DmDriver"); // registers itself; the jar names no service
				s.start();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			server = s;
		}
		return "jdbc:dm://localhost:" + server.getPort() + "/" + DB;
	}

	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(url(), USER, PASSWORD);
	}
}
