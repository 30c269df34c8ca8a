/*
 * Writes bytes into a DmdbBlob or DmdbClob, starting at a position the caller gives. A blob write
 * hands the bytes to setBytes and moves position on by the byte count. A clob write decodes the
 * bytes into text with the platform default charset and writes that text with setString, moving
 * position on by characters. An incomplete character at the end of a write is kept and joined to
 * the next write.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.sql.SQLException;
import java.util.Arrays;

public class DmdbOutputStream extends OutputStream {
	private DmdbBlob blob;
	private DmdbClob clob;
	private int typeFlag;
	private long position = 0;
	/** Decodes a clob's bytes; the bytes of a character cut by the end of a write wait in rest. */
	private CharsetDecoder decoder = Charset.defaultCharset().newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE);
	private byte[] rest = new byte[0];

	public DmdbOutputStream(Object obj, long pos) throws SQLException // just
																		// support
																		// DmdbBlob
																		// or
																		// DmdbClob
	{
		if (obj instanceof DmdbBlob) {
			blob = (DmdbBlob) obj;
			typeFlag = Const.IS_BLOB;
		} else if (obj instanceof DmdbClob) {
			clob = (DmdbClob) obj;
			typeFlag = Const.IS_CLOB;
		} else
			throw new SQLException("Only permit DmdbBlob and DmdbClob object");
		position = pos;
	}

	/**
	 * Only the low 8 bits of value are written, through the three-argument write.
	 */
	public void write(int value) throws IOException {
		byte[] tempByte = new byte[1];
		tempByte[0] = (byte) value;
		write(tempByte, 0, 1);
	}

	public void write(byte buf[], int off, int len) throws IOException {
		byte[] tempByte = null;
		String tempStr = null;

		if (off < 0)
			throw new IndexOutOfBoundsException(new Integer(off).toString());
		if (len < 0)
			throw new IndexOutOfBoundsException(new Integer(len).toString());

		if (off + len > buf.length)
			throw new IndexOutOfBoundsException(new Integer(off + len).toString());

		try {
			if (typeFlag == Const.IS_BLOB) // Blob
			{
				blob.setBytes(position, buf, off, len);
				position += len;
			} else if (typeFlag == Const.IS_CLOB) // Clob
			{
				if (len == buf.length && off == 0)
					tempByte = buf;
				else {
					tempByte = new byte[len];
					System.arraycopy(buf, off, tempByte, 0, len);
				}

				// The platform default charset is used. position counts characters.
				ByteBuffer in = ByteBuffer.allocate(rest.length + len).put(rest).put(tempByte).flip();
				CharBuffer out = CharBuffer.allocate(rest.length + len);
				// endOfInput is false, so a partial sequence at the end stays unread in the input
				// buffer instead of being replaced.
				decoder.decode(in, out, false); // 使用OS默认的编码方式对字符进行转换
				tempStr = out.flip().toString();
				clob.setString(position, tempStr, 0, tempStr.length());
				position += tempStr.length();
				// Whatever the decoder left between the input's position and its limit becomes
				// rest for the next call.
				rest = Arrays.copyOfRange(in.array(), in.position(), in.limit());
			} else
				throw new SQLException("Fatal error occured in DmdbOutputStream ");
		} catch (SQLException e) {
			// A SQL error goes to DBError.SQLToIOException; position and rest are not advanced for
			// that write.
			DBError.SQLToIOException(e);
		}
	}
}
