/*
 * Presents a BLOB, a CLOB or a byte array as an InputStream. A byte array is served straight from
 * byteBuffer. A LOB is pulled from the server in chunks of at least 32000 units through getBytes
 * or getSubString; each chunk is held in byteBuffer and handed out over later reads until it is
 * used up. CLOB text is turned into bytes with the server encoding.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.util.Convertion;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class DmdbInputStream extends InputStream {
	public DmdbBlob blob = null;
	private DmdbClob clob = null;
	private int typeFlag;

	boolean fromRowSet = false;
	String serverEncoding = null;
	byte[] byteBuffer = null;
	/**
	 * currentPos counts the LOB units already fetched from the server (characters for a CLOB), and
	 * fetchedLen the bytes a CLOB's fetched text became. curPos and byteLen describe the chunk held
	 * in byteBuffer.
	 */
	int currentPos = 0;
	int fetchedLen = 0;
	final static int blobLen = 32000;
	int curPos = 0;
	int byteLen = 0;

	/**
	 * Any object other than the three supported kinds is rejected with NumberFormatException, and
	 * so is null, since it fails every instanceof test.
	 */
	public DmdbInputStream(Object obj, boolean fromRowSet, String serverEncoding) throws NumberFormatException {
		this.fromRowSet = fromRowSet;

		if (fromRowSet)
			this.serverEncoding = serverEncoding;

		if (obj instanceof DmdbBlob) {
			typeFlag = Const.IS_BLOB;
			blob = (DmdbBlob) obj;
		} else if (obj instanceof DmdbClob) {
			typeFlag = Const.IS_CLOB;
			clob = (DmdbClob) obj;
		} else if (obj instanceof byte[]) {
			typeFlag = Const.IS_BYTE;
			byteBuffer = (byte[]) obj;
			curPos = 0;
			if (byteBuffer == null)
				byteLen = 0;
			else
				byteLen = byteBuffer.length;
		} else
			throw new NumberFormatException("cast error.");
	}

	/**
	 * The byte is masked so a real byte reads as 0 to 255, which leaves -1 free to mean end of
	 * stream.
	 */
	public int read() throws IOException {
		int retLen;
		byte[] buf = new byte[1];
		retLen = read(buf);
		if (retLen == -1)
			return -1;
		return buf[0] & 0x00FF;
	}

	public int read(byte[] buffer) throws IOException {
		int bufLen = 0;
		int retLen = -1;
		int needLen = buffer.length;

		try {
			switch (typeFlag) {
			case Const.IS_BLOB:
				bufLen = 0;
				retLen = -1;
				needLen = buffer.length;
				// First drains what is left of the held chunk into the start of buffer. Example: a
				// 100-byte buffer with 30 bytes left in the chunk gets those 30 here, leaving
				// needLen at 70.
				if (curPos < byteLen) {
					if (buffer.length > (byteLen - curPos))
						bufLen = byteLen - curPos;
					else
						bufLen = buffer.length;
					System.arraycopy(byteBuffer, curPos, buffer, 0, bufLen);
					curPos += bufLen;

					needLen -= bufLen;
					retLen = bufLen;
				}
				// Once the chunk is used up, a new one of max(needLen, 32000) bytes is fetched
				// from the 1-based LOB offset currentPos + 1. Its first min(needLen, byteLen)
				// bytes go right after what was already copied. In the example, 70 bytes land at
				// offset 30 and 100 is returned.
				if (curPos >= byteLen) {
					if (needLen > blobLen)
						bufLen = needLen;
					else
						bufLen = blobLen;

					byteBuffer = blob.getBytes(currentPos + 1, bufLen);
					// An empty fetch ends the read, which returns the bytes already copied, or -1
					// if there were none.
					if (byteBuffer == null || byteBuffer.length == 0)
						break;
					byteLen = byteBuffer.length;

					curPos = 0;
					currentPos += byteLen;

					int realNeedLen = needLen;
					if (byteLen < realNeedLen)
						realNeedLen = byteLen;
					System.arraycopy(byteBuffer, curPos, buffer, buffer.length - needLen, realNeedLen);

					curPos += realNeedLen;
					if (retLen == -1)
						retLen = realNeedLen;
					else
						retLen += realNeedLen;
				}
				break;
			case Const.IS_CLOB:
				// For data not from a rowset, the encoding comes from the connection of the clob's
				// statement.
				if (!fromRowSet) {
					DmdbConnection conn = (DmdbConnection) clob.statement.getConnection();
					this.serverEncoding = conn.getServerEncoding();
				}
				if (curPos < byteLen) {
					if (buffer.length > (byteLen - curPos))
						bufLen = byteLen - curPos;
					else
						bufLen = buffer.length;
					System.arraycopy(byteBuffer, curPos, buffer, 0, bufLen);
					curPos += bufLen;

					needLen -= bufLen;
					retLen = bufLen;
				}
				if (curPos >= byteLen) {
					if (needLen > blobLen)
						bufLen = needLen;
					else
						bufLen = blobLen;

					// Here bufLen counts characters. currentPos moves by characters and fetchedLen
					// by encoded bytes, so the two differ for multi-byte encodings.
					String str = clob.getSubString(currentPos + 1, bufLen);
					if (str == null || str.length() < 1)
						break;
					byteBuffer = Convertion.getBytes(str, 0, str.length(), serverEncoding);
					byteLen = byteBuffer.length;

					curPos = 0;
					currentPos += str.length();
					fetchedLen += byteLen;

					int realNeedLen = needLen;
					if (byteLen < realNeedLen)
						realNeedLen = byteLen;
					System.arraycopy(byteBuffer, curPos, buffer, buffer.length - needLen, realNeedLen);

					curPos += realNeedLen;
					if (retLen == -1)
						retLen = realNeedLen;
					else
						retLen += realNeedLen;
				}
				break;
			case Const.IS_BYTE:
				if (curPos >= byteLen)
					return -1;
				if (buffer.length > (byteLen - curPos))
					bufLen = byteLen - curPos;
				else
					bufLen = buffer.length;
				System.arraycopy(byteBuffer, curPos, buffer, 0, bufLen);
				curPos += bufLen;
				retLen = bufLen;
				break;
			default:
				throw new IOException("io read error.");
			}
		} catch (SQLException e) {
			DBError.SQLToIOException(e);
			return -1;
		}
		return retLen;
	}

	public int available() throws IOException {
		int length = 0;
		// The chunks of a LOB before the one held are read: what is left is the rest of that chunk
		// and what is still on the server.
		switch (typeFlag) {
		case Const.IS_BLOB:
			length = blob.getLobLen() - currentPos + byteLen;
			break;
		case Const.IS_CLOB:
			length = clob.getLobLen() - fetchedLen + byteLen;
			break;
		case Const.IS_BYTE:
			length = byteBuffer.length;
			break;
		default:
			throw new IOException("io read error.");
		}
		return (length - curPos);
	}

}
