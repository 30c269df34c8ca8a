/*
 * Every socket-creation and cipher-suite call of SSLSocketFactory is passed unchanged to _factory.
 * A subclass therefore only has to build a configured factory in its constructor, as
 * NonValidatingFactory does with a TLS context.
 */
package dm6.jdbc.dbaccess.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * An SSLSocketFactory that hands every call to _factory, which a subclass sets up.
 */
public class WrappedFactory extends SSLSocketFactory {
	/**
	 * Stays null until a subclass constructor assigns it, so any call made before that throws
	 * NullPointerException.
	 */
	protected SSLSocketFactory _factory = null;

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return _factory.createSocket(host, port);
	}

	public Socket createSocket(String host, int port) throws IOException {
		return _factory.createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException {
		return _factory.createSocket(host, port, localHost, localPort);
	}

	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return _factory.createSocket(address, port, localAddress, localPort);
	}

	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		return _factory.createSocket(socket, host, port, autoClose);
	}

	public String[] getDefaultCipherSuites() {
		return _factory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return _factory.getSupportedCipherSuites();
	}
}
