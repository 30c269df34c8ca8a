package dm6.jdbc.dbaccess.ssl;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * An SSL factory for MakeSSLSocket, used when the SSLFactory property names it. It accepts any
 * server certificate, so the connection is encrypted but the server is not authenticated.
 */
public class NonValidatingFactory extends WrappedFactory {

	public NonValidatingFactory() throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { new NonValidatingTM() },
				new SecureRandom());
		_factory = context.getSocketFactory();
	}

	/**
	 * MakeSSLSocket passes the SSLFactoryarg property, which this factory does not use.
	 */
	public NonValidatingFactory(String arg) throws GeneralSecurityException {
		this();
	}

	static class NonValidatingTM implements X509TrustManager {

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		public void checkClientTrusted(X509Certificate[] certs, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] certs, String authType) {
		}
	}
}
