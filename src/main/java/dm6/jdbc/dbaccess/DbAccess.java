/*
 * Opens a TCP connection to the database server and frames messages over it. send takes a DmMsg,
 * may compress its body with zlib and may encrypt it with the negotiated symmetric cipher plus an
 * MD5 digest, then stamps the header CRC and writes it, padding short messages to a fixed length;
 * readPacket undoes these steps into the same DmMsg. Key exchange runs in order: setMsgCipherType,
 * then getClientPubKey, then genMsgCiphers with the server's public key, then set_msg_encrypt_type
 * to turn encryption on. readPacket reads into the msg field that send sets, so a send must come
 * before each read.
 */
package dm6.jdbc.dbaccess;

import com.jcraft.jzlib.ZlibUtil;

import dm6.jdbc.util.IPAddressUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.interfaces.DHPublicKey;

import org.ietf.jgss.GSSException;

/**
 * 用户类通过DbAccess与数据库通讯, 该类是网络通讯的底层，并根据是否传输密文而对传输内容进行相应处理。
 * 
 */
public class DbAccess
{
	/**
	 * 向dm发送数据的流
	 */
	private OutputStream dmOutput = null;

	/**
	 * 从dm获得数据的流
	 */
	private InputStream dmInput = null;

	/**
	 * 与dm的连接
	 */
	private Socket dmConnection = null;

	/**
	 * 使用的消息
	 */
	DmMsg msg = null;

	/**
	 * 用于与DM通讯的端口号
	 */
	private int netPort = Const.DEFAULTPORT;

	/**
	 * 主机名，DM服务器地址
	 */
	private String hostName = null;

	/**
	 * 网络报文大小
	 */
	private int netPacketSize = Const.NET_PACKET_SIZE;

	/**
	 * 消息加密方式
	 */
	private short msgEncryptType = 0;

	/**
	 * 客户端DH公私钥对
	 */
	private KeyPair clientKeyPair = null;

	/**
	 * 客户端指定的会话密钥加密算法
	 */
	private int msgCipherType = -1;

	/**
	 * 会话密钥加密器
	 */
	private Cipher encryptCipher = null;

	/**
	 * 会话密钥解密器
	 */
	private Cipher decryptCipher = null;

	/**
	 * 是否生成报文摘要，true：生成，false：不生成
	 */
	private boolean gen_digest = true;

	/**
	 * When this differs from Const.MSG_VAR_LEN_FLAG, send pads any message shorter than
	 * Const.DM_FIX_MSG_LEN up to that length.
	 */
	private byte varLenFlag;
	
	/**
	 * Read only by send: when set, outgoing messages longer than Const.DM_FIX_MSG_LEN are
	 * compressed.
	 */
	private boolean ifCompress = false;

	/**
	 * 参数为数据库服务器主机名、端口号
	 * 
	 */
	public DbAccess(String host, String port, byte flag, int timeout) throws IOException
	{
		// A null port keeps Const.DEFAULTPORT; a non-numeric string throws NumberFormatException.
		if (port != null)
			netPort = Integer.parseInt(port);
		
		hostName = host;
		varLenFlag = flag;

		// A literal IPv4 or IPv6 address is turned into bytes here so getByAddress can build the
		// address without a name lookup; only non-literal host names are resolved by
		// InetSocketAddress.
		byte[] addr = IPAddressUtil.textToNumericFormatV4(hostName);
		if( addr == null )
			addr = IPAddressUtil.textToNumericFormatV6(hostName);
		
		Socket socket = new Socket();
		InetSocketAddress socketAddress = null;
		if( addr != null )
		{
		    InetAddress address = InetAddress.getByAddress(hostName, addr);
		    socketAddress = new InetSocketAddress(address, netPort);
		}
		else
			socketAddress = new InetSocketAddress(hostName, netPort);

		// The timeout bounds only the connect, and zero waits without limit; SO_TIMEOUT 0 makes
		// later reads block until data or end of stream arrives.
		socket.connect(socketAddress, timeout);
		socket.setSoTimeout(0);
		
		changeSocket(socket);
	}

	/**
	 * 更换连接
	 * 
	 * @param socket
	 * @throws IOException
	 */
	public void changeSocket(Socket socket) throws IOException
	{
		dmConnection = socket;
		// Nagle's algorithm is turned off so each flushed message goes out at once instead of
		// waiting to join later writes.
		dmConnection.setTcpNoDelay(true);
		dmConnection.setKeepAlive(true);
		// Both buffers are sized from netPacketSize as it is at this moment, so setNetPacketSize
		// only affects sockets installed by a later changeSocket call.
		dmInput   = new BufferedInputStream(dmConnection.getInputStream(), netPacketSize);
		dmOutput = new BufferedOutputStream(dmConnection.getOutputStream(), netPacketSize);
	}
	
	/**
	 * 返回与服务器的连接
	 * 
	 * @return
	 */
	public final Socket getSocket()
	{
		return dmConnection;
	}

	/**
	 * 返回与服务器的连接的主机名
	 * 
	 * @return
	 */
	public final String getHostName()
	{
		return hostName;
	}

	/**
	 * 返回与服务器的连接端口
	 * 
	 * @return
	 */
	public final int getPortNumber()
	{
		return netPort;
	}

	/**
	 * 断开连接
	 */
	public final void close()
	{
		// Each resource is closed in its own try block so a failure on one does not leave the
		// others open, and each field is nulled either way so close can be called again.
		try
		{
			if (dmInput != null)
			{
				dmInput.close();
				dmInput = null;
			}
		}
		catch (Exception Ex)
		{
			dmInput = null;
		}
		try
		{
			if (dmOutput != null)
			{
				dmOutput.close();
				dmOutput = null;
			}
		}
		catch (Exception Ex)
		{
			dmOutput = null;
		}
		try
		{
			if (dmConnection != null)
			{
				dmConnection.close();
				dmConnection = null;
			}
		}
		catch (Exception Ex)
		{
			dmConnection = null;
		}
		// With msg cleared, readPacket cannot run again until send supplies a new message.
		msg = null;
	}

	protected void finalize()
	{
		close();
	}

	/**
	 * 消息体解密
	 * 
	 * @param byteSource
	 * @param length
	 * @return
	 */
	private byte[] accessDecrypto(byte[] byteSource, int length) throws IOException
	{
		int msg_body_len = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
		byte[] cipher_content = null;
		byte[] plain_content = null;

		// A message no longer than its header has no body to decrypt, and an empty array comes
		// back rather than the header.
		if (Const.MSG_HEAD_SIZE >= length)
			return new byte[0];

		try
		{
			// The header travels unencrypted, so it is copied as is and only the bytes after it
			// are decrypted.
			baos.write(byteSource, 0, Const.MSG_HEAD_SIZE);

			msg_body_len = length - Const.MSG_HEAD_SIZE;
			cipher_content = new byte[msg_body_len];
			System.arraycopy(byteSource, Const.MSG_HEAD_SIZE,
					 cipher_content, 0, msg_body_len);

			plain_content = symmetricDecrypto(cipher_content, msg_body_len);
			baos.write(plain_content);

			return baos.toByteArray();
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
		finally
		{
			try
			{
				baos.close();
			}
			catch (IOException ioex)
			{
				System.out.println(ioex.getMessage());
			}
		}
	}

	/**
	 * 对称解密
	 * 
	 * @param byteSource
	 * @param length
	 * @return
	 */
	public byte[] symmetricDecrypto(byte[] byteSource, int length) throws IOException
	{
		int msg_body_len = 0;
		byte[] digest = new byte[16];
		byte[] plain_text = null;

		// With digests on, the last 16 bytes are the MD5 digest of the plaintext that
		// symmetricEncrypto appends; e.g. a 48-byte input holds 32 bytes of ciphertext followed by
		// the digest.
		if (gen_digest)
		{
			msg_body_len = length - 16;
			System.arraycopy(byteSource, msg_body_len, digest, 0, 16);
		}
		try
		{
			if (gen_digest)
			{
				plain_text = decryptCipher.doFinal(byteSource, 0,
							 length-16);
				// A digest mismatch becomes an IOException through the catch below, just like a
				// cipher failure.
				if (!(checkMessageDigest(Const.MD5, 
							 plain_text, digest)))
					throw new Exception();
			}
			else
			{
				plain_text = decryptCipher.doFinal(byteSource, 0,
							 length);
			}
			
			return plain_text;
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * 读取一条消息, 如果消息加密过则解密
	 * 
	 * @return
	 * @throws IOException
	 */
	public final DmMsg readPacket() throws IOException
	{
		int msgLen;
		
		// A single read of up to Const.MSG_MAX_LEN bytes may return only part of the header, so
		// the header is completed before its length field is used.
		int ret_len = readOnce(dmInput, msg.getBuffer(), 0, Const.MSG_MAX_LEN);
		if (ret_len == -1)
			throw new IOException();
		if (ret_len < Const.MSG_HEAD_SIZE)
			ret_len += readFully(dmInput, msg.getBuffer(), ret_len, Const.MSG_HEAD_SIZE - ret_len);
		
		int bodyLen = msg.getLength();
		// Rejects negative lengths and any length whose sum with the header size would overflow
		// int.
		if (bodyLen < 0 || bodyLen > Integer.MAX_VALUE - Const.MSG_HEAD_SIZE)
			throw new IOException();
		msgLen = bodyLen + Const.MSG_HEAD_SIZE;
		
		// setBuffer(int) keeps the bytes already read while it enlarges the array.
		if (msgLen > msg.getBufLength())
			msg.setBuffer(msgLen);

		if( ret_len < msgLen && ret_len != -1)
			readFully(dmInput, msg.getBuffer(), ret_len, msgLen - ret_len);

		// The encryption type sits in the command field bits outside Const.MSG_HEAD_CMD_MSK; a
		// header-only message is left alone.
		if (Const.MSG_ENCRYPT_SIMPLE == msg.getEncryptType() && msgLen > Const.MSG_HEAD_SIZE)
		{
			/* 如果是消息加密方式为对称算法加密，则需要进行解密 */
			byte[] decrypt_buffer = accessDecrypto(msg.getBuffer(), msgLen);
			int decrypt_buffer_length = decrypt_buffer.length - Const.MSG_HEAD_SIZE;
			msg.setBuffer(decrypt_buffer);
			// After decryption the length field must describe the plaintext body, and the CRC is
			// recomputed because header bytes changed.
			msg.setLength(decrypt_buffer_length);
			msg.setCRC(msg.calculateCRC());
		}

		/* 如果消息压缩过则解压缩 */
		int compressType = msg.getByte(Const.MSG_HEAD_COMP_TYPE);
		if( compressType == Const.MSG_COMPRESS_SIMPLE && msg.getLength() != 0)
		{
			byte[] tmp = new byte[msg.getLength()];
			System.arraycopy(msg.getBuffer(), Const.MSG_HEAD_SIZE, tmp, 0, msg.getLength());
			
			byte[] decomBuf = ZlibUtil.uncompress(tmp);
			if (decomBuf.length > Integer.MAX_VALUE - Const.MSG_HEAD_SIZE)
				throw new IOException();
			// The buffer grows only when the inflated body does not fit behind the header.
			if (decomBuf.length > msg.getBufLength() - Const.MSG_HEAD_SIZE)
				msg.setBuffer(decomBuf.length + Const.MSG_HEAD_SIZE);
			msg.setLength(decomBuf.length);
			System.arraycopy(decomBuf, 0, msg.getBuffer(), Const.MSG_HEAD_SIZE, decomBuf.length);
			msg.setCRC(msg.calculateCRC());
		}
		
		return msg;
	}

	/**
	 * 读取若干byte到buffer
	 * 
	 * @param in
	 * @param b
	 * @param off
	 * @param len
	 * @return
	 * @throws IOException
	 */
	private final int readFully(InputStream in, byte[] b, int off, int len) throws IOException
	{
		// Loops because one read may return fewer bytes than asked; it returns len when done, or
		// throws EOFException if the stream ends first.
		if (len < 0)
			throw new IndexOutOfBoundsException();
		int n = 0;
		while (n < len)
		{
			int count = in.read(b, off + n, len - n);
			if (count < 0)
				throw new EOFException();
			n += count;
		}
		return n;
	}
	
	/**
	 * Unlike readFully, this issues one read and returns whatever count it gives, including -1 at
	 * end of stream.
	 */
	private final int readOnce(InputStream in, byte[] b, int off, int len) throws IOException
    {
        if( len < 0 )
            throw new IndexOutOfBoundsException();
        
        int count = in.read(b, off, len);
        
        return count;        
    }

	/**
	 * 消息加密
	 * 
	 * @param byteSource
	 * @param length
	 * @return
	 */
	private byte[] accessEncrypto(byte[] byteSource, int length) throws IOException
	{
		int msg_body_len = length - Const.MSG_HEAD_SIZE;
		byte[] plain_content = null;
		byte[] cipher_content = null;
		byte[] cipher_msg = null;

		// A header-only message yields an empty array; send never calls this in that case.
		if (0 >= msg_body_len)
			return new byte[0];
		try
		{
			plain_content = new byte[msg_body_len];
			System.arraycopy(byteSource, Const.MSG_HEAD_SIZE,
							 plain_content, 0, msg_body_len);

			cipher_content = symmetricEncrypto(plain_content, msg_body_len);

			// The result is the unchanged header followed by the ciphertext and digest, so it is
			// usually longer than the input.
			cipher_msg = new byte[Const.MSG_HEAD_SIZE + cipher_content.length];
			System.arraycopy(byteSource, 0, cipher_msg, 0, Const.MSG_HEAD_SIZE);
			System.arraycopy(cipher_content, 0, cipher_msg,
							 Const.MSG_HEAD_SIZE, cipher_content.length);
			return cipher_msg;
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * 对称加密
	 * 
	 * @param byteSource
	 * @param length
	 * @return
	 */
	private byte[] symmetricEncrypto(byte[] byteSource, int length) throws IOException
	{
		ByteArrayOutputStream baos = null;

		// This sets only the initial capacity: 8 bytes beyond the input, plus 16 for the MD5
		// digest when digests are on; the stream grows if more is written.
		if (gen_digest)
			baos = new ByteArrayOutputStream(length 
							 + 8
							 + 16);
		else
			baos = new ByteArrayOutputStream(length
							 + 8);
		try
		{
			baos.write(encryptCipher.doFinal(byteSource, 0,
							 length));

			// The digest covers the plaintext, so the receiver must decrypt before it can check
			// it.
			if (gen_digest)
				baos.write(genMessageDigest(
					       Const.MD5,
					       byteSource));
			
			return baos.toByteArray();
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
		finally
		{
			try
			{
				baos.close();
			}
			catch (IOException ioex)
			{
				System.out.println(ioex.getMessage());
			}
		}
	}

	/**
	 * 发送一条消息，如果加密过则加密
	 * 
	 * @param msgIn
	 * @throws IOException
	 */
	public final void send(DmMsg msgIn) throws IOException
	{

		this.msg = msgIn;
		// msgLen counts header plus body; realLen keeps the uncompressed body length, which goes
		// into the header so the receiver knows the original size.
		int msgLen = msg.getLength() + Const.MSG_HEAD_SIZE;
		int realLen = msg.getLength();
		// Only messages longer than the fixed frame length are compressed; shorter ones are marked
		// uncompressed.
		if( ifCompress && msgLen > Const.DM_FIX_MSG_LEN)
		{
			int offset = Const.MSG_HEAD_SIZE;
			
			byte[] tmp = new byte[msg.getLength()];
			System.arraycopy(msg.getBuffer(), Const.MSG_HEAD_SIZE, tmp, 0, msg.getLength());
			
			byte[] comBuf = ZlibUtil.compress(tmp);
			msg.setLength(comBuf.length);
			// The compressed bytes overwrite the body in place in the caller's buffer, so this
			// call changes msgIn.
			System.arraycopy(comBuf, 0, msg.buffer, offset, comBuf.length);
			msgLen = comBuf.length + Const.MSG_HEAD_SIZE;
			msg.setByte(Const.MSG_COMPRESS_SIMPLE, Const.MSG_HEAD_COMP_TYPE);
		}
		else
		{
			msg.setByte(Const.MSG_COMPRESS_NONE, Const.MSG_HEAD_COMP_TYPE);
		}
		msg.setInt(realLen, Const.MSG_HEAD_REAL_LEN);

		// Compression runs first because encrypted bytes do not compress. The encryption bits are
		// ORed into the command field before encrypting, since the header is sent in clear.
		if (Const.MSG_ENCRYPT_SIMPLE == msgEncryptType && msgLen > Const.MSG_HEAD_SIZE)
		{
			msg.setEncryptType(Const.MSG_ENCRYPT_SIMPLE);

			byte[] encrypt_buffer = accessEncrypto(msg.getBuffer(), msgLen);
			int encrypt_buffer_length = encrypt_buffer.length - Const.MSG_HEAD_SIZE;
			msg.setBuffer(encrypt_buffer);
			msg.setLength(encrypt_buffer_length);

			msgLen = encrypt_buffer_length + Const.MSG_HEAD_SIZE;
		}

		// The CRC is computed last so it covers the final header, including the compression flag,
		// real length, encryption bits and body length.
		msg.setCRC(msg.calculateCRC());
		
		// In fixed-length mode a short message is sent as exactly Const.DM_FIX_MSG_LEN bytes; with
		// encryption on, the bytes past the ciphertext are zeroed first.
		if( msgLen < Const.DM_FIX_MSG_LEN && varLenFlag != Const.MSG_VAR_LEN_FLAG)
		{
			if(Const.MSG_ENCRYPT_SIMPLE == msgEncryptType)
			{
				for(int i = msgLen; i < Const.DM_FIX_MSG_LEN; i++)
				{
					msg.buffer[i] = 0;
				}
			}
			msgLen = Const.DM_FIX_MSG_LEN;
		}
		dmOutput.write(msg.getBuffer(), 0, msgLen);
		dmOutput.flush();
	}

	/**
	 * 设置消息加密方式
	 * 
	 * @param new_type
	 */
	public final void set_msg_encrypt_type(short new_type)
	{
		msgEncryptType = new_type;
	}

	/**
	 * 查询消息机密方式
	 * 
	 * @return
	 */
	public final short get_msg_encrypt_type()
	{
		return msgEncryptType;
	}

	/**
	 * 网络报文
	 * 
	 * @return
	 */
	public final int getNetPacketSize()
	{
		return netPacketSize;
	}

	/**
	 * 设置网络报文的大小
	 * 
	 * @param netPacketSize
	 */
	public final void setNetPacketSize(int netPacketSize)
	{
		this.netPacketSize = netPacketSize;
	}

	/**
	 * 生成消息摘要
	 * 
	 * @param algorithm，摘要算法类型
	 * @param msg_text，原消息
	 * @return
	 * @throws IOException
	 */
	private final byte[] genMessageDigest(int algorithm, byte[] msg_text)
			throws IOException
	{
		MessageDigest md = null;
		byte[] msg_digest = null;

		// Only Const.MD5 is handled; any other algorithm value returns null.
		switch (algorithm)
		{
		case Const.MD5:
			try
			{
				md = MessageDigest.getInstance("MD5");
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new IOException();
			}
			break;
		default:
			break;
		}
		if (md == null)
			return null;

		md.reset();
		md.update(msg_text);
		msg_digest = md.digest();

		return msg_digest;
	}

	/**
	 * 检查信息摘要
	 * 
	 * @param algorithm
	 * @param msg_text
	 * @param digest
	 * @return
	 * @throws IOException
	 */
	private final boolean checkMessageDigest(int algorithm, byte[] msg_text,
			byte[] digest) throws IOException
	{
		byte[] msg_digest = genMessageDigest(algorithm, msg_text);

		// Compares the lengths first and then every byte, returning false at the first mismatch.
		if (digest.length != msg_digest.length)
			return false;

		for (int i = 0; i < digest.length; i++)
			if (digest[i] != msg_digest[i])
				return false;

		return true;
	}

	/**
	 * 返回客户端DH公钥
	 * 
	 * @return
	 */
	public final byte[] getClientPubKey()
	{
		// The key pair is created on the first call and kept, so genMsgCiphers later uses the
		// private half that matches the public value sent to the server.
		if (null == clientKeyPair)
			clientKeyPair = MsgSecurity.newClientKeyPair();

		// Only the public value Y is returned, converted to bytes by MsgSecurity.bn2Bytes.
		return MsgSecurity
				.bn2Bytes(((DHPublicKey) clientKeyPair.getPublic()).getY());
	}

	/**
	 * 计算DH会话密钥
	 * 
	 * @param serverPubKey
	 * @return
	 */
	private final byte[] computeSessionKey(byte[] serverPubKey)
	{
		return MsgSecurity.computeSessionKey(clientKeyPair.getPrivate(),
												   serverPubKey);
	}

	/**
	 * 以服务器返回的DH公钥、客户端指定的算法、查询客户端的DH公钥为参数，
	 * 生成对称密钥以及对称加解密器
	 * 
	 * @param serverPubKey
	 *            byte[], 服务器返回的DH公钥
	 * @throws SQLException
	 */
	public final void genMsgCiphers(byte[] serverPubKey) throws SQLException
	{
		byte[] tempSessionKey = null;
		byte[] sessionKey = null;
		SymmCipherDesc cipherDesc = null;

		// Without setMsgCipherType no ciphers are built, and the method returns without error.
		if (-1 == msgCipherType)
			return;

		// Needs clientKeyPair, so getClientPubKey must have been called first.
		tempSessionKey = computeSessionKey(serverPubKey);

		cipherDesc = new SymmCipherDesc(msgCipherType);
		int keySize = cipherDesc.getKeyLength();
		// For DES3 the key is made 8 bytes longer, and those last 8 bytes copy the first 8; e.g.
		// if getKeyLength returned 16, sessionKey has 24 bytes with bytes 16-23 equal to bytes
		// 0-7.
		if (Const.DES3 == cipherDesc
				.getAlgorithmType())
			keySize += 8;
		sessionKey = new byte[keySize];
		System.arraycopy(tempSessionKey, 0, sessionKey, 0, keySize);

		if (Const.DES3 == cipherDesc
				.getAlgorithmType())
			System.arraycopy(tempSessionKey, 0, sessionKey, keySize
							 - 8,
							 8);

		try
		{

			encryptCipher = MsgSecurity.newCipher(Cipher.ENCRYPT_MODE,
												  cipherDesc, sessionKey);
			decryptCipher = MsgSecurity.newCipher(Cipher.DECRYPT_MODE,
												  cipherDesc, sessionKey);

		}
		catch (Exception e)
		{
			// Both ciphers are cleared together so a half-built pair is never left in place; the
			// failure then surfaces as a negotiation SQLException.
			encryptCipher = null;
			decryptCipher = null;
			DBError.throwSQLException(ErrorDefinition.ECJDBC_NEGOTIATE_FAIL);
		}
	}
	/**
	 * 设置客户端指定的会话密钥加密算法
	 * 
	 * @param msgCipherType
	 */
	public void setMsgCipherType(int msgCipherType)
	{
		this.msgCipherType = msgCipherType;
	}

	/**
	 * 获取用户认证相关信息
	 * 
	 * @return 认证所需要的外部数据
	 */
	public AuthInfo getAuthInfo(int authType) throws SQLException
	{
		Auth auth = null;
		AuthInfo tempAuthInfo = null;

		try
		{
			// Authentication uses the canonical host name of the connected peer, not hostName as
			// the caller gave it.
			auth = new Auth(dmConnection.getInetAddress()
								.getCanonicalHostName(), authType);
		}
		catch (UnknownHostException e1)
		{
			DBError.throwSQLException(ErrorDefinition.ECJDBC_GET_FQDN_FAIL);
		}

		try
		{
			tempAuthInfo = auth.getAuthInfo();
		}
		catch (GSSException e)
		{
			DBError.throwSQLException(ErrorDefinition.ECJDBC_KERBEROS_FAIL);
		}

		return tempAuthInfo;
	}

	/**
	 * Takes effect on the next send; readPacket decompresses according to the header flag whatever
	 * this is set to.
	 */
	public void setIfCompress(boolean flag)
	{
		ifCompress = flag;
	}
}
