/*
 * Builds an SSLSocketFactory whose client key material comes from a JKS keystore under the
 * directory named by the DM_HOME environment variable. The keystore path is computed in a field
 * initializer, which runs before the constructor body. The constructor then loads the keystore and
 * uses it to initialise a TLS SSLContext, storing its socket factory in the inherited _factory
 * field. Because no trust managers are passed in, server certificates are checked by the context's
 * default trust managers. Every checked exception from either step reaches the caller unchanged.
 */
package dm6.jdbc.dbaccess.ssl;

import dm6.jdbc.dbaccess.Const;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 一种支持完全验证的SSL Factory。
 * 可以验证服务器端的证书是否合法。
 */

public class FullDuplexValidatingFactory extends WrappedFactory {
	private String algorithm = "SunX509";
	private KeyStore keyStore = null;
	private String keystorePass = "changeit";
	private String keystoreType = "JKS";
	private String protocol = "TLS";
	/**
	 * getEnvVar runs during field initialisation, so an external process is started each time the
	 * factory is constructed.
	 */
	private String keystoreFile = getEnvVar("DM_HOME") + File.separator
			+ "dm" + File.separator + "dmTools" + File.separator
			+ "client_ssl" + File.separator + ".keystore";

	/**
	 * This is the one-String constructor that MakeSSLSocket picks first, passing the SSLFactoryarg
	 * property as arg.
	 */
	public FullDuplexValidatingFactory(String arg) throws IOException,
			KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException, KeyManagementException,
			CertificateException {
		try {
			// The keystore must be loaded first because initSSLContext reads keyStore.
			initKeyStore();
			initSSLContext();
		} catch (IOException ioe) {
			throw ioe;
		} catch (KeyStoreException kse) {
			throw kse;
		} catch (NoSuchAlgorithmException nsae) {
			throw nsae;
		} catch (UnrecoverableKeyException unreke) {
			throw unreke;
		} catch (KeyManagementException kmex) {
			throw kmex;
		} catch (CertificateException ce) {
			throw ce;
		}
	}

	private void initKeyStore() throws IOException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		FileInputStream istream = null;
		try {
			keyStore = KeyStore.getInstance(keystoreType);
			istream = new FileInputStream(keystoreFile);
			// The same password opens the store here and its private keys later in
			// KeyManagerFactory.init.
			keyStore.load(istream, keystorePass.toCharArray());
		} catch (IOException ioe) {
			throw ioe;
		} catch (KeyStoreException kse) {
			throw kse;
		} catch (NoSuchAlgorithmException nsae) {
			throw nsae;
		} catch (CertificateException ce) {
			throw ce;
		} finally {
			// The stream is closed whether loading succeeds or fails.
			if (istream != null)
				istream.close();
		}
	}

	private void initSSLContext() throws KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException,
			KeyManagementException {
		try {
			Security
					.addProvider((Provider) Class.forName(
							"com.sun.net.ssl.internal.ssl.Provider")
							.newInstance());
		} catch (Throwable e) {
			// 该提供者不可用时忽略，使用已有的提供者
		}

		SSLContext context = SSLContext.getInstance(protocol);

		KeyManagerFactory keyManagerFactory = KeyManagerFactory
				.getInstance(algorithm);
		keyManagerFactory.init(keyStore, keystorePass.toCharArray());

		// Null trust managers make the context fall back to the default trust store for checking
		// the server; SecureRandom supplies the handshake randomness.
		context.init(keyManagerFactory.getKeyManagers(), null,
				new SecureRandom());
		_factory = context.getSocketFactory();
	}

	/**
	 * 根据环境变量名获取对应的值
	 * 
	 * @param name
	 *            环境变量名
	 * @return 环境变量名对应的值，若无对应的环境变量则返回null
	 */
	private String getEnvVar(String name) {
		String val = null;
		try {
			String cmd = "";
			String osname = System.getProperty("os.name");
			// On Windows, set prints NAME=value, while printenv prints only the value, so the
			// prefix is stripped further down.
			if (osname.startsWith("Win"))
				cmd = "cmd /c set " + name;
			else
				cmd = "printenv " + name;
			Process process = Runtime.getRuntime().exec(cmd);
			InputStream in = process.getInputStream();
			// The process is awaited before reading, and only the first output line is used.
			process.waitFor();
			BufferedReader buf = new BufferedReader(new InputStreamReader(in));
			val = buf.readLine();
			if (val == null) {
				System.out.println(Const.res.getString("error.readEnv"));
				return null;
			}
			if (osname.startsWith("Win")) {
				// Skipping the name and the equals sign turns NAME=value into value.
				val = val.substring(name.length() + 1).trim();
			} else {
				val = val.trim();
			}
		} catch (Exception ex) {
			System.out.println(Const.res.getString("error.readEnv"));
		}
		// Errors and empty output both end as null.
		if (val == null || val.equals(""))
			return null;
		return val;
	}
}
