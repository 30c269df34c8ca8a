package dm6.jdbc.dbaccess.ssl;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

public class SSLHandshakeCompletedListener implements
		HandshakeCompletedListener {

	MakeSSLSocket sslSocket = null;

	public SSLHandshakeCompletedListener(MakeSSLSocket sslSocket1) {
		sslSocket = sslSocket1;
	}

	public void handshakeCompleted(HandshakeCompletedEvent handshakecompletedevent) {
		sslSocket.setHandshakeCompleted(true);
	}
}
