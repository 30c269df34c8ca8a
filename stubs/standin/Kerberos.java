/*
 * Stand-in database server, test code only (not part of the driver): the Kerberos side of LOGIN
 * (DmdbCSI.login). A user name starting with "///" carries a GSS token after the
 * language field; a GSS acceptor checks it with the service key dmserver/<host> that the JAAS entry
 * com.sun.security.jgss.krb5.accept names (a keytab; javax.security.auth.useSubjectCredsOnly=false
 * lets GSS log in through it), and the principal name@REALM maps to the user "///name".
 * H2 has no password-less login, so that user's H2 session is opened with a secret only this server
 * knows: the first Kerberos login of a principal creates the H2 user with it.
 */
package standin;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;

final class Kerberos {
	private static final String SECRET = new BigInteger(128, new SecureRandom()).toString(36);

	private Kerberos() {
	}

	/** The H2 session of the Kerberos user the LOGIN request q names; a token GSS refuses fails with 28000. */
	static Connection login(StandInServer server, Wire.Request q, String user) throws SQLException {
		Wire.Request r = new Wire.Request(q.buf);
		r.pos = q.pos;
		r.str32(); // catalog
		r.i32();
		r.i32();
		r.i32(); // language
		byte[] token = r.bytes(r.i32());
		String principal;
		try {
			GSSContext context = GSSManager.getInstance().createContext((GSSCredential) null);
			context.acceptSecContext(token, 0, token.length);
			if (!context.isEstablished())
				throw new SQLException("Kerberos: the token does not establish a context", "28000");
			principal = context.getSrcName().toString();
			context.dispose();
		} catch (GSSException e) {
			throw new SQLException("Kerberos: " + e.getMessage(), "28000", e);
		}
		if (!user.equals("///" + principal.substring(0, principal.indexOf('@'))))
			throw new SQLException("Kerberos: " + principal + " is not user " + user, "28000");
		try (PreparedStatement ps = server.admin
				.prepareStatement("CREATE USER IF NOT EXISTS \"" + user.replace("\"", "\"\"") + "\" PASSWORD ?")) {
			ps.setString(1, SECRET);
			ps.execute();
		}
		return server.connect(user, SECRET);
	}
}
