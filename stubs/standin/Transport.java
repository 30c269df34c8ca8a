/*
 * Stand-in database server, test code only (not part of the driver): what the stand-in answers
 * in STARTUP about the transport (DmdbCSI.startupServer, DbAccess, MsgSecurity): a plain connection,
 * message encryption (a Diffie-Hellman key agreement on the driver's group, then one symmetric
 * cipher for every message body, its MD5 digest appended) or TLS on the same socket. In every mode
 * a zlib-compressed request body is inflated; replies are never compressed.
 *
 * Setting: StandInServer.setTransport(Transport.plain() | fragmented(bytes) | encrypted(cipherId) | tls(context, needClientAuth)),
 * or -Dstandin.transport=<cipher id, e.g. 0x202> | ssl for StandInServer.main.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class Transport {
	/** The driver's Diffie-Hellman group (MsgSecurity). */
	private static final DHParameterSpec GROUP = new DHParameterSpec(new BigInteger("C009D877BAF5FAF416B7F778E6115DCB"
			+ "90D65217DCC2F08A9DFCB5A192C593EBAB02929266B8DBFC2021039FDBD4B7FDE2B996E00008F57AE6EFB4ED3F17B6D3", 16),
			BigInteger.valueOf(5));
	/** The IV bytes, of which a cipher takes as many as its block (0x22 is not among them). */
	private static final byte[] IV = { 0x20, 0x21, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2A, 0x2B, 0x2C, 0x2D, 0x2E,
			0x2F, 0x30 };

	/** neg_ret of the STARTUP reply: 0 plain, 1 message encryption, 2 TLS. */
	private final int negotiation;
	private final int cipher;
	private final SSLContext tls;
	private final boolean needClientAuth;
	private final AtomicInteger inflated = new AtomicInteger();
	/** The bytes of a reply written before the rest, 20 ms apart; 0 writes it at once. */
	private int split;

	private Transport(int negotiation, int cipher, SSLContext tls, boolean needClientAuth) {
		this.negotiation = negotiation;
		this.cipher = cipher;
		this.tls = tls;
		this.needClientAuth = needClientAuth;
	}

	public static Transport plain() {
		return new Transport(0, 0, null, false);
	}

	/** A plain connection whose replies leave in two writes, the first of that many bytes, as a network may deliver them. */
	public static Transport fragmented(int bytes) {
		Transport t = plain();
		t.split = bytes;
		return t;
	}

	/** Message encryption with the cipher of that id: algorithm (id & 0xFF80) and mode (id & 0x7F). */
	public static Transport encrypted(int cipherId) {
		return new Transport(1, cipherId, null, false);
	}

	/** TLS after STARTUP, with the context's key; needClientAuth asks the client for its certificate. */
	public static Transport tls(SSLContext context, boolean needClientAuth) {
		return new Transport(2, 0, context, needClientAuth);
	}

	/** The setting of StandInServer.main: null plain, "ssl" TLS with the JVM's key store, else a cipher id. */
	static Transport of(String setting) throws NoSuchAlgorithmException {
		if (setting == null)
			return plain();
		return setting.equals("ssl") ? tls(SSLContext.getDefault(), false) : encrypted(Integer.decode(setting));
	}

	/** The number of requests that arrived compressed. */
	public int inflated() {
		return inflated.get();
	}

	Link link(Socket socket) throws IOException {
		return new Link(socket);
	}

	/** One connection's streams, which turn into TLS or start encrypting after the STARTUP reply. */
	final class Link {
		private final Socket socket;
		private DataInputStream in;
		private OutputStream out;
		private boolean startTls;
		/** The session key agreed in STARTUP; key is set from it once the STARTUP reply is out. */
		private SecretKeySpec agreed, key;

		private Link(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = socket.getOutputStream();
			if (split > 0)
				out = new FilterOutputStream(out) {
					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						int n = Math.min(split, len);
						out.write(b, off, n);
						out.flush();
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							throw new InterruptedIOException();
						}
						out.write(b, off + n, len - n);
					}
				};
		}

		int negotiation() {
			return negotiation;
		}

		/**
		 * The transport part of the STARTUP reply after the version: for encryption the cipher id,
		 * the server's public key (64 bytes, big-endian), the cipher's name and an empty string.
		 */
		Wire.Reply offer(Wire.Request q, Wire.Reply r) throws SQLException {
			startTls = negotiation == 2;
			if (negotiation != 1)
				return r;
			q.i32();
			q.bytes(q.i32());
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
				generator.initialize(GROUP);
				KeyPair pair = generator.generateKeyPair();
				KeyAgreement agreement = KeyAgreement.getInstance("DH");
				agreement.init(pair.getPrivate());
				agreement.doPhase(KeyFactory.getInstance("DH").generatePublic(
						new DHPublicKeySpec(new BigInteger(1, q.bytes(64)), GROUP.getP(), GROUP.getG())), true);
				byte[] secret = agreement.generateSecret();
				int algorithm = cipher & 0xff80;
				int length = algorithm == 0x80 ? 8 : algorithm == 0x400 ? 24 : algorithm == 0x800 ? 32 : 16;
				byte[] k = Arrays.copyOf(secret, algorithm == 0x100 ? 24 : length);
				if (algorithm == 0x100) // DESede: K1, K2, K1
					System.arraycopy(secret, 0, k, 16, 8);
				agreed = new SecretKeySpec(k, algorithm == 0x80 ? "DES"
						: algorithm == 0x100 ? "DESede" : algorithm == 0x1000 ? "RC4" : "AES");
				byte[] y = ((DHPublicKey) pair.getPublic()).getY().toByteArray();
				byte[] pub = new byte[64];
				int n = Math.min(64, y.length);
				System.arraycopy(y, y.length - n, pub, 64 - n, n);
				return r.i32(cipher).bytes(pub).str32(name()).str32("");
			} catch (GeneralSecurityException e) {
				throw new SQLException("no key agreement: " + e, "08001", e);
			}
		}

		/** The JCE name of the cipher: RC4 has no mode; ECB and CBC pad, CFB and OFB do not. */
		private String name() {
			String algorithm = agreed.getAlgorithm();
			if (algorithm.equals("RC4"))
				return algorithm;
			switch (cipher & 0x7f) {
			case 1:
				return algorithm + "/ECB/PKCS5Padding";
			case 2:
				return algorithm + "/CBC/PKCS5Padding";
			case 4:
				return algorithm + "/CFB/NoPadding";
			case 8:
				return algorithm + "/OFB/NoPadding";
			default:
				return algorithm + "/" + (cipher & 0x7f);
			}
		}

		/** Every message starts from the cipher's initial state. */
		private byte[] crypt(int mode, byte[] data) throws IOException {
			try {
				Cipher c = Cipher.getInstance(name());
				if ((cipher & 0x7f) == 1 || (cipher & 0xff80) == 0x1000)
					c.init(mode, key);
				else
					c.init(mode, key, new IvParameterSpec(IV, 0, c.getBlockSize()));
				return c.doFinal(data);
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}

		private byte[] md5(byte[] data) throws IOException {
			try {
				return MessageDigest.getInstance("MD5").digest(data);
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
		}

		/** Reads a request and decrypts, then inflates its body; null at the end of the stream. */
		Wire.Request read() throws IOException {
			Wire.Request q = Wire.Request.read(in);
			if (q == null)
				return null;
			byte[] b = q.buf;
			if ((b[5] & 0xf0) == 0x10 && b.length > Wire.HEAD) {
				byte[] plain = crypt(Cipher.DECRYPT_MODE, Arrays.copyOfRange(b, Wire.HEAD, b.length - 16));
				if (!MessageDigest.isEqual(md5(plain), Arrays.copyOfRange(b, b.length - 16, b.length)))
					throw new IOException("the digest of a request does not match");
				b = body(b, plain);
			} else if (key != null && b.length > Wire.HEAD)
				throw new IOException("a plain request on an encrypted connection");
			if (b[39] == 1 && b.length > Wire.HEAD) {
				b = body(b, inflate(Arrays.copyOfRange(b, Wire.HEAD, b.length)));
				inflated.incrementAndGet();
			}
			return b == q.buf ? q : new Wire.Request(b);
		}

		private byte[] body(byte[] message, byte[] body) {
			byte[] b = Arrays.copyOf(message, Wire.HEAD + body.length);
			System.arraycopy(body, 0, b, Wire.HEAD, body.length);
			Wire.setLE(b, 6, body.length, 4);
			return b;
		}

		private byte[] inflate(byte[] data) throws IOException {
			Inflater inflater = new Inflater();
			try {
				inflater.setInput(data);
				ByteArrayOutputStream o = new ByteArrayOutputStream(data.length * 4);
				byte[] buf = new byte[8192];
				while (!inflater.finished()) {
					int n = inflater.inflate(buf);
					if (n == 0 && inflater.needsInput())
						throw new IOException("the compressed request ends early");
					o.write(buf, 0, n);
				}
				return o.toByteArray();
			} catch (DataFormatException e) {
				throw new IOException(e);
			} finally {
				inflater.end();
			}
		}

		/**
		 * Sends a reply (alarm pushes come from other threads), its body encrypted once the key is
		 * agreed; after the STARTUP reply, turns to TLS if that was offered.
		 */
		synchronized void send(Wire.Reply r) throws IOException {
			if (key != null && r.pos > Wire.HEAD) {
				byte[] plain = Arrays.copyOfRange(r.buf, Wire.HEAD, r.pos);
				r.pos = Wire.HEAD;
				r.bytes(crypt(Cipher.ENCRYPT_MODE, plain)).bytes(md5(plain));
				r.buf[5] |= 0x10;
			}
			r.send(out);
			key = agreed;
			if (startTls) {
				startTls = false;
				SSLSocket s = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
				s.setUseClientMode(false);
				s.setNeedClientAuth(needClientAuth);
				in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				out = s.getOutputStream();
			}
		}
	}
}
