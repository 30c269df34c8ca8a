/*
 * Bridges the JSSE handshake callback to MakeSSLSocket by setting its handshakeCompleted flag,
 * which ends its wait and lets it switch the connection to the SSL socket.
 */
package dm6.jdbc.dbaccess.ssl;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

public class SSLHandshakeCompletedListener implements
		HandshakeCompletedListener {

	MakeSSLSocket sslSocket = null;

	public SSLHandshakeCompletedListener(MakeSSLSocket sslSocket) {
		this.sslSocket = sslSocket;
	}

	public void handshakeCompleted(HandshakeCompletedEvent event) {
		sslSocket.setHandshakeCompleted(true);
	}
}
