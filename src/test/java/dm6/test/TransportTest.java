/*
 * Tests how the driver talks over its link to a server of this class's own, whose answer to
 * STARTUP is set per connection through setTransport: a plain link with compression switched on at
 * connect time or later, replies split into small pieces, message encryption with each listed
 * cipher value, and TLS. Before the tests a key pair is made with keytool into a temporary key
 * store; the same store gives the server its key and its trusted certificates, and it becomes the
 * client's trust store where a test needs one. Each case ends with a query whose request is large
 * enough to exercise the transport, and the last test checks the codes of two failed negotiations.
 */
package dm6.test;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dm6.jdbc.driver.DmdbConnection;
import standin.StandInServer;
import standin.Transport;

/** Compression, message encryption and TLS, each with a real query, on a stand-in server of this class's own. */
class TransportTest {
	/** The key store password FullDuplexValidatingFactory uses. */
	private static final char[] PASS = "changeit".toCharArray();
	/**
	 * Static, so one directory, and the key store in it, is shared by all the tests of the class.
	 */
	@TempDir
	static Path dir;
	private static Path keyStore;
	private static StandInServer server;

	@BeforeAll
	static void start() throws Exception {
		Class.forName("dm6.jdbc.driver.DmDriver");
		server = new StandInServer(0, StandIn.DB, StandIn.PASSWORD);
		server.start();
		keyStore = dir.resolve("standin.jks");
		// Runs the keytool of the running JDK to write one RSA key pair, valid for two days, into
		// a JKS store.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-keystore", keyStore.toString(), "-storetype", "JKS", "-storepass", "changeit", "-keypass",
				"changeit", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		keytool.getOutputStream().close(); // no prompt waits for an answer
		// waitFor returns false if the minute runs out; then the exit code must be 0.
		assertTrue(keytool.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, keytool.exitValue());
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	/** The stand-in's TLS context: the test's key, which it also trusts for client certificates. */
	private static SSLContext context() throws Exception {
		// The same store gives both the key managers and the trust managers.
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(keyStore)) {
			ks.load(in, PASS);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
		keys.init(ks, PASS);
		TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
		trust.init(ks);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		return context;
	}

	/** Connects while the server answers STARTUP with the transport; props are name, value pairs. */
	private static Connection connect(Transport transport, String... props) throws SQLException {
		// Changes the shared server, so it affects every connection made after this call.
		server.setTransport(transport);
		Properties p = new Properties();
		p.setProperty("user", StandIn.USER);
		p.setProperty("password", StandIn.PASSWORD);
		// Properties come in name, value pairs; an odd count would go past the end of the array.
		for (int i = 0; i < props.length; i += 2)
			p.setProperty(props[i], props[i + 1]);
		return DriverManager.getConnection("jdbc:dm://localhost:" + server.getPort() + "/" + StandIn.DB, p);
	}

	/** A query whose EXECUTE request is larger than 512 bytes. */
	private static void query(Connection c) throws SQLException {
		// 100 repeats of a ten-character word give 1000 characters, above 512 bytes.
		String text = "transport ".repeat(100);
		try (PreparedStatement ps = c.prepareStatement("select cast(? as varchar(2000))")) {
			ps.setString(1, text);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals(text, rs.getString(1));
		}
	}

	private static void connectAndQuery(Transport transport, String... props) throws SQLException {
		try (Connection c = connect(transport, props)) {
			query(c);
		}
	}

	@Test
	void compressedRequestsAreInflated() throws SQLException {
		// The same Transport serves both connections, so inflated() at the end counts requests
		// from both.
		Transport plain = Transport.plain();
		try (Connection c = connect(plain, "compress", "true")) {
			assertTrue(((DmdbConnection) c).getIfCompress());
			query(c);
		}
		try (Connection c = connect(plain)) { // switched on while open
			query(c);
			((DmdbConnection) c).setIfCompress(true);
			assertTrue(((DmdbConnection) c).getIfCompress());
			query(c);
		}
		assertTrue(plain.inflated() > 0);
	}

	@Test
	void repliesArrivingInPiecesAreReadWhole() {
		// the first piece ends before the body length field of the header
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> connectAndQuery(Transport.fragmented(4)));
	}

	@Test
	void everyCipherEncryptsBothWays() throws SQLException {
		// Five algorithm values each combined with four mode bits make twenty connections, then
		// one more value on its own.
		for (int algorithm : new int[] { 0x80, 0x100, 0x200, 0x400, 0x800 })
			for (int mode : new int[] { 1, 2, 4, 8 })
				connectAndQuery(Transport.encrypted(algorithm | mode));
		connectAndQuery(Transport.encrypted(0x1000));
	}

	@Test
	void tlsWithTheDefaultFactory() throws Exception {
		// the default checks the server against the JVM's trust store, which holds no stand-in key
		assertThrows(SQLException.class, () -> connect(Transport.tls(context(), false)).close());
		// Set only around this one connection and cleared in finally, so other tests see the JVM's
		// default trust store.
		System.setProperty("javax.net.ssl.trustStore", keyStore.toString());
		try {
			connectAndQuery(Transport.tls(context(), false));
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
		}
		// This factory connects with no trust store set.
		connectAndQuery(Transport.tls(context(), false), "SSLFactory", "dm6.jdbc.dbaccess.ssl.NonValidatingFactory");
	}

	@Test
	void tlsWithFullDuplexValidatingFactory() throws Exception {
		// The client key store path is built from this environment variable.
		String home = System.getenv("DM_HOME");
		assertNotNull(home, "DM_HOME (set for surefire in pom.xml) names where the client key store goes");
		Path clientStore = Path.of(home, "dm", "dmTools", "client_ssl", ".keystore");
		Files.createDirectories(clientStore.getParent());
		// Copies the test key to where the factory reads the client key store, replacing any
		// earlier copy.
		Files.copy(keyStore, clientStore, StandardCopyOption.REPLACE_EXISTING);
		// the factory checks the server against the JVM's trust store
		System.setProperty("javax.net.ssl.trustStore", clientStore.toString());
		try {
			// Only this test passes true to tls, together with the full-duplex factory and an
			// empty SSLFactoryarg.
			connectAndQuery(Transport.tls(context(), true), "SSLFactory",
					"dm6.jdbc.dbaccess.ssl.FullDuplexValidatingFactory", "SSLFactoryarg", "");
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
		}
	}

	@Test
	void failedNegotiationsReportTheirCodes() throws Exception {
		// AES with a mode the driver does not know
		assertEquals(6061, assertThrows(SQLException.class, () -> connect(Transport.encrypted(0x210))).getErrorCode());
		// A valid TLS transport, so the failure comes only from the factory class name, which does
		// not exist.
		Transport tls = Transport.tls(context(), false);
		assertEquals(6063, assertThrows(SQLException.class, () -> connect(tls, "SSLFactory", "no.such.Factory"))
				.getErrorCode());
	}
}
