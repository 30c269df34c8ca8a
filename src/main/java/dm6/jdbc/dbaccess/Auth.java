package dm6.jdbc.dbaccess;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * kerberos认证辅助类
 * 
 */
public class Auth {
	private static String serviceName = "dmserver";
	private String servicePrincipleName = null;
	private AuthInfo authInfo = null;
	private Oid authTypeOid = null;

	private static String getServerFQDN(String serverName)
			throws UnknownHostException {
		// Get canonical host name.
		InetAddress addr = InetAddress.getByName(serverName); // get by name
		// Rebuilding the address from its raw bytes drops the given name, so getCanonicalHostName
		// does a reverse lookup of the resolved IP. If that lookup fails, it returns the IP text
		// instead.
		addr = InetAddress.getByAddress(addr.getAddress()); // get by address
		return addr.getCanonicalHostName(); // return canonical name
	}

	private static String getServicePrincipleName(String serverName)
			throws UnknownHostException {

		String serverFQDN = getServerFQDN(serverName);
		// Host-based service form service@host: a host whose canonical name is h gives dmserver@h,
		// the form NT_HOSTBASED_SERVICE expects.
		return serviceName + "@" + serverFQDN;

	}

	public Auth(String serverName, int authType) throws UnknownHostException {
		switch (authType) {
		case Const.KERBEROS_AUTH:
			try {
				// kerberos认证（使用 Kerberos v5 GSS-API 机制）
				authTypeOid = new Oid("1.2.840.113554.1.2.2");
			} catch (GSSException e) {
				e.printStackTrace();
			}
			break;
		}
		// Any authType other than KERBEROS_AUTH leaves authTypeOid null, and GSSManager takes a
		// null mechanism as its default.
		servicePrincipleName = getServicePrincipleName(serverName);
	}

	public AuthInfo getAuthInfo() throws GSSException {
		GSSManager manager = GSSManager.getInstance();

		// Create a GSSName out of the server's name.
		GSSName serverName = manager.createName(servicePrincipleName,
				GSSName.NT_HOSTBASED_SERVICE);
		// Create a GSSContext for authentication with the service,
		// using the mechanism selected in the constructor.
		// We're passing null for our credential to
		// use default principal.
		GSSContext context = manager.createContext(serverName, authTypeOid,
				null, GSSContext.DEFAULT_LIFETIME);

		// No mutual authentication
		context.requestMutualAuth(false);

		byte[] inByteToken = new byte[0];

		// Only one round is made, starting from an empty token. A context must be established
		// after this call to produce AuthInfo; otherwise null is returned.
		inByteToken = context.initSecContext(inByteToken, 0, inByteToken.length);

		if (context.isEstablished()) {
			if (inByteToken != null) {
				authInfo = new AuthInfo(inByteToken);
				authInfo.setUserName(getContextUserName(context));
			}
			context.dispose();
		} else
			authInfo = null;
		return authInfo;
	}

	public String getContextUserName(GSSContext context) throws GSSException {
		String userPrincipleName = context.getSrcName().toString();

		int index = userPrincipleName.indexOf('@');
		// Keeps the part before '@'. A principal without '@' gives index -1, and substring throws.
		return userPrincipleName.substring(0, index);
	}
}
