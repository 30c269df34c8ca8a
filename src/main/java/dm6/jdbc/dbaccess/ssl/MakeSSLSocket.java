/*
 * Upgrades a DbAccess connection's existing plain socket to TLS in place. convert picks a socket
 * factory, layers an SSLSocket over the current socket and starts the handshake. waitForHandshake
 * then polls a volatile flag that SSLHandshakeCompletedListener sets from the handshake callback.
 * Only after that flag is seen does the DbAccess switch to the SSL socket; otherwise a
 * SQLException is raised.
 */
package dm6.jdbc.dbaccess.ssl;

import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.DbAccess;
import dm6.jdbc.dbaccess.ErrorDefinition;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 创建安全连接
 */
public class MakeSSLSocket {
	// 由握手监听器在其他线程中设置
	private volatile boolean handshakeCompleted = false;

	public MakeSSLSocket() {
	}

	public void convert(DbAccess stream, Properties info) throws IOException,
			SQLException {
		SSLSocketFactory factory = null;
		// SSLFactory names an SSLSocketFactory subclass, and SSLFactoryarg, possibly null, is its
		// constructor argument.
		String classname = info.getProperty("SSLFactory");
		Object[] args = { info.getProperty("SSLFactoryarg") };
		try {
			if (classname == null) {
				// 未指定时按JVM默认的信任库验证服务器证书
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, null, null);
				factory = context.getSocketFactory();
			} else {
				// 先检查类型，再执行其构造函数
				Class factoryClass = Class.forName(classname, false, MakeSSLSocket.class.getClassLoader());
				if (!SSLSocketFactory.class.isAssignableFrom(factoryClass))
					throw new ClassCastException(classname);
				// 优先使用带一个String参数的构造函数，没有则使用无参构造函数
				Constructor ctor;
				try {
					ctor = factoryClass.getConstructor(new Class[] { String.class });
				} catch (NoSuchMethodException nsme) {
					ctor = factoryClass.getConstructor(null);
					args = null;
				}
				factory = (SSLSocketFactory) ctor.newInstance(args);
			}
		} catch (Exception e) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_GET_FQDN_FAIL);
		}

		// With autoClose true, closing the SSL socket also closes the underlying socket it wraps.
		SSLSocket newConnection = (SSLSocket) factory.createSocket(stream.getSocket(), stream
				.getHostName(), stream.getPortNumber(), true);

		String[] prots = { "TLSv1.3", "TLSv1.2" };
		newConnection.setEnabledProtocols(prots);

		// The listener is registered before startHandshake so the completion event cannot be
		// missed.
		newConnection.addHandshakeCompletedListener(new SSLHandshakeCompletedListener(this));
		newConnection.startHandshake();

		waitForHandshake(stream, newConnection);
	}

	private void waitForHandshake(DbAccess stream, SSLSocket ssl) throws IOException,
			SQLException {

		// wait for hand shake finish
		long timeIsOver = System.currentTimeMillis() + 5000;
		while (!handshakeCompleted) {
			if (timeIsOver - System.currentTimeMillis() > 0)
				continue;
			else
				break;
		}

		if (handshakeCompleted) {
			stream.changeSocket(ssl);
		} else {
			DBError.throwSQLException(ErrorDefinition.EC_CONNECTION_SWITCHED);
		}

	}

	public void setHandshakeCompleted(boolean b) {
		handshakeCompleted = b;
	}

}
