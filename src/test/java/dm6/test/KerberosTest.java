/*
 * Starts an in-process Kerby KDC once for the class, creates user alice and a service principal
 * for the local host, writes its keytab and a JAAS configuration, and points the Kerberos and JAAS
 * system properties at them. Tests then log in through DriverManager with the user name
 * "///alice". stopKdc waits for the driver's prompt threads, restores System.in and the saved
 * properties, and stops the KDC. The key-rotation test re-exports the keytab afterwards, so the
 * two tests can run in either order.
 */
package dm6.test;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.security.auth.login.Configuration;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Kerberos login: a user name "///alice" makes the driver get a GSS token from an in-process KDC,
 * its prompt thread feeding the name and password to the JAAS login.
 */
class KerberosTest {
	/**
	 * Saved by startKdc and put back by stopKdc, where a saved null clears the property.
	 */
	private static final String[] PROPERTIES = { "java.security.krb5.conf", "java.security.auth.login.config",
			"javax.security.auth.useSubjectCredsOnly" };
	private static final String[] saved = new String[PROPERTIES.length];
	/**
	 * Captured at class load, before any prompt thread can swap it, so stopKdc can restore it.
	 */
	private static final InputStream in = System.in;
	@TempDir
	static Path dir;
	private static SimpleKdcServer kdc;
	private static String service;

	@BeforeAll
	static void startKdc() throws Exception {
		kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir.toFile());
		kdc.setAllowUdp(false);
		kdc.init();
		kdc.start();
		// the host the driver names the service by (DbAccess.getAuthInfo, Auth.getServerFQDN)
		String host = InetAddress.getByName("localhost").getCanonicalHostName();
		// Resolves the canonical name back to an address and that address to a name again, which
		// gives the host part of dmserver/host@REALM.
		host = InetAddress.getByAddress(InetAddress.getByName(host).getAddress()).getCanonicalHostName();
		service = "dmserver/" + host + "@" + kdc.getKdcSetting().getKdcRealm();
		kdc.createPrincipal("alice", "alice-pw");
		// The service principal gets a random key, exported to the keytab that the accept entry of
		// jaas.conf reads.
		kdc.createPrincipal(service);
		kdc.exportPrincipal(service, dir.resolve("dmserver.keytab").toFile());
		Files.writeString(dir.resolve("jaas.conf"), "com.sun.security.jgss.krb5.initiate {\n"
				+ " com.sun.security.auth.module.Krb5LoginModule required;\n};\n"
				+ "com.sun.security.jgss.krb5.accept {\n com.sun.security.auth.module.Krb5LoginModule required"
				+ " useKeyTab=true storeKey=true isInitiator=false keyTab=\"" + dir.resolve("dmserver.keytab")
				+ "\" principal=\"" + service + "\";\n};\n");
		String[] values = { dir.resolve("krb5.conf").toString(), dir.resolve("jaas.conf").toString(), "false" };
		for (int i = 0; i < PROPERTIES.length; i++)
			saved[i] = System.setProperty(PROPERTIES[i], values[i]);
		// Clearing the installed configuration makes JAAS load it afresh from the new login.config
		// property on next use.
		Configuration.setConfiguration(null);
	}

	@AfterAll
	static void stopKdc() throws Exception {
		// the driver's prompt threads swap System.in for a few seconds
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("///"))
				t.join();
		System.setIn(in);
		for (int i = 0; i < PROPERTIES.length; i++)
			if (saved[i] == null)
				System.clearProperty(PROPERTIES[i]);
			else
				System.setProperty(PROPERTIES[i], saved[i]);
		// Cleared again so later tests do not keep the configuration built from this class's
		// files.
		Configuration.setConfiguration(null);
		kdc.stop();
	}

	@Test
	void kerberosLoginRunsQuery() throws SQLException {
		try (Connection c = DriverManager.getConnection(StandIn.url(), "///alice", "alice-pw")) {
			// The driver reports the user name upper-cased.
			assertEquals("///ALICE", c.getMetaData().getUserName());
		}
		// the prompt thread still runs, and no thread's name carries the password
		for (Thread t : Thread.getAllStackTraces().keySet())
			assertFalse(t.getName().contains("alice-pw"), t.getName());
	}

	@Test
	void tokenForAnOldServiceKeyIsRefused() throws Exception {
		// updateKeys changes the service key in the KDC only, so tickets carry a key the keytab
		// lacks and the login fails with -1200; the finally block exports the new key so later
		// logins succeed.
		kdc.getKadmin().updateKeys(service); // the stand-in's keytab keeps the old key
		try {
			SQLException e = assertThrows(SQLException.class,
					() -> DriverManager.getConnection(StandIn.url(), "///alice", "alice-pw"));
			assertEquals(-1200, e.getErrorCode());
		} finally {
			Files.delete(dir.resolve("dmserver.keytab"));
			kdc.exportPrincipal(service, dir.resolve("dmserver.keytab").toFile());
		}
	}
}
