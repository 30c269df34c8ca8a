package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;
import dm6.jdbc.util.Convertion;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Clob built as DmdbBlob is. The text is read from value in lob mode 2 (a 5-byte header followed by
 * the text), or when it is in the row and not written on the server; otherwise from the server.
 * value holds the text in the server encoding; characters are the chars of the decoded String.
 * <p>
 * Meaning of the server's text commands (the same locator fields as the blob commands):
 * <ul>
 * <li>TEXT_GET_LEN_NEW (53): the reply is the length in characters.</li>
 * <li>TEXT_GET_SUB_STR_NEW (54): start_pos is the 1-based character to start at and length the most
 * characters wanted (at most 4000 a call here). byte_pos is the 1-based byte position in the stored
 * text where character start_pos begins, or 0 when not known (the first call of a read); the server
 * may ignore it. The reply gives byteLen bytes holding charLen characters (charLen 0 at or past the
 * end) and byte_off, the 1-based byte position of the character after the last one sent, which the
 * next call of the same read sends as byte_pos.</li>
 * <li>TEXT_SET_STR_NEW (55): start_pos is the 1-based character to start writing at, and len bytes
 * hold whole characters in the server encoding (at most 4000 a call here). They overwrite the text
 * from start_pos on and extend it past its end. The reply gives the bytes written at 64, the
 * characters written at 68 (0 or less stops the write) and a flag at 72 (0); the client uses only
 * the characters.</li>
 * <li>TEXT_TRUNCATE_NEW (57): length is the new length in characters.</li>
 * <li>getBytes reads raw bytes of an off-row text with BLOB_GET_SUB_STR_NEW (59), whose start_pos and
 * length then count bytes of the stored text, as the length at offset 1 of an off-row value does.</li>
 * </ul>
 */
public class DmdbClob extends DmdbLob implements Clob {
	String serverEncoding = null; // encoding of a rowset value

	public DmdbClob(DmdbStatement st, int colId, long curPos_) throws SQLException {
		super(st, colId, curPos_);
	}

	protected DmdbClob(DmdbCallableStatement cstmt, int parameterId, byte[] value) throws SQLException {
		super(cstmt, parameterId, value);
	}

	protected DmdbClob(byte[] bytes, String serverEncoding) {
		super(bytes);
		this.serverEncoding = serverEncoding;
	}

	private String getEncoding() {
		return statement == null ? serverEncoding : statement.connection.getServerEncoding();
	}

	private boolean isInMemory() {
		return (null != statement && statement.lob_mode == 2) || (statement == null && DmdbConnection.lob_mode == 2);
	}

	// A lob read with 59 or 54 on a read-only result set names no row, as DmdbBlob.getBytes does.
	private long getReadPos() {
		return statement.dbInfo.getUpdatable() ? curPos : -1L;
	}

	/**
	 * The text in the server encoding when value holds it (lob mode 2, or in the row and not
	 * written on the server of an updatable result set), else null.
	 */
	private byte[] getLocalBytes() throws SQLException {
		if (isInMemory()) {
			if (value.length < 5)
				DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
			return Convertion.getBytes(value, 5, value.length - 5);
		}
		if (isValueInRow() && (fromRowSetFlag || !statement.dbInfo.getUpdatable() || !isUpdated))
			return getValueInRow();
		return null;
	}

	private String getLocalString() throws SQLException {
		byte[] val = getLocalBytes();
		return val == null ? null : Convertion.getString(val, 0, val.length, getEncoding());
	}

	// Stores str as an in-row value: flag 1, the byte length, then the bytes.
	private void setLocalString(String str) {
		byte[] bs = Convertion.getBytes(str, getEncoding());
		value = new byte[5 + bs.length];
		value[0] = Const.FLD_TEXT_IN_ROW;
		Convertion.setInt(value, 1, bs.length);
		System.arraycopy(bs, 0, value, 5, bs.length);
	}

	/** Returns the length in characters. */
	public long length() throws SQLException {
		String str = getLocalString();
		if (str != null)
			return str.length();
		if (fromRowSetFlag)
			return getLobLen();
		long ret = statement.m_csi.lob_get_len(statement.handle, getReadPos(), dbid, tabid, rowid_high, rowid_low, colid, Const.CMD_TEXT_GET_LEN_NEW);
		if (ret < 0)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
		return ret;
	}

	/**
	 * Returns up to len bytes of the text in the server encoding from the 1-based byte position pos,
	 * or null when pos lies past the end.
	 */
	public byte[] getBytes(long pos, int len) throws SQLException {
		if (pos <= 0 || len < 0)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
		byte[] val = getLocalBytes();
		if (val != null) {
			if (pos > val.length)
				return null;
			return Convertion.getBytes(val, (int) pos - 1, (int) Math.min(len, val.length - pos + 1));
		}
		if (fromRowSetFlag)
			return null;

		byte[] buf = new byte[len];
		int totalRead = 0;
		while (totalRead < len) {
			byte[] tmpBuf = statement.m_csi.blob_get_bytes(statement.handle, getReadPos(), dbid, tabid, rowid_high, rowid_low,
					colid, (int) pos + totalRead, Math.min(len - totalRead, Const.DM_MAX_BLOB_LEN_PER_MSG));
			if (tmpBuf == null)
				break;
			System.arraycopy(tmpBuf, 0, buf, totalRead, tmpBuf.length);
			totalRead += tmpBuf.length;
		}
		return totalRead == len ? buf : Convertion.getBytes(buf, 0, totalRead);
	}

	/**
	 * pos is 1-based. Returns "" when pos lies past the end, and a shorter string when fewer than
	 * len characters remain.
	 */
	public String getSubString(long pos, int len) throws SQLException {
		if (pos <= 0 || len < 0)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
		String str = getLocalString();
		if (str != null) {
			if (pos > str.length())
				return "";
			return str.substring((int) pos - 1, (int) Math.min(str.length(), pos - 1 + len));
		}
		if (fromRowSetFlag)
			return "";

		StringBuffer buf = new StringBuffer();
		byte[] byteOff = new byte[4];
		int bytePos = 0;
		while (buf.length() < len) {
			String tmp = statement.m_csi.text_get_subString(statement.handle, getReadPos(), dbid, tabid, rowid_high, rowid_low,
					colid, (int) pos + buf.length(), bytePos, Math.min(len - buf.length(), 4000), byteOff);
			if (tmp == null || tmp.length() == 0)
				break;
			buf.append(tmp);
			bytePos = Convertion.getInt(byteOff, 0);
		}
		return buf.toString();
	}

	public Reader getCharacterStream() throws SQLException {
		return new DmdbReader(this);
	}

	/** pos is 1-based. A pos past the end is error 6057. */
	public Reader getCharacterStream(long pos, long len) throws SQLException {
		if (pos > length())
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
		return new DmdbReader(getSubString(pos, (int) len));
	}

	public InputStream getAsciiStream() throws SQLException {
		return new DmdbInputStream(this, fromRowSetFlag, serverEncoding);
	}

	/** Returns the 1-based position of searchstr at or after start, or -1 when there is none. */
	public long position(String searchstr, long start) throws SQLException {
		if (fromRowSetFlag || start < 1)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
		long n = length();
		if (searchstr.length() > n - start + 1 || start > n)
			return -1;
		long pos = getSubString(start, (int) (n - start + 1)).indexOf(searchstr);
		if (pos >= 0)
			pos += start;
		return pos;
	}

	public long position(Clob searchstr, long start) throws SQLException {
		// A null pattern or a rowset clob yields -1 rather than an error.
		if (fromRowSetFlag || searchstr == null)
			return -1;
		return position(searchstr.getSubString(1, (int) searchstr.length()), start);
	}

	public int setString(long pos, String str) throws SQLException {
		return setString(pos, str, 0, str.length());
	}

	/**
	 * Writes len characters of str from offset, starting at the 1-based pos. Lob mode 2 and rowset
	 * values are rewritten in value; a pos more than one past the end makes substring throw
	 * IndexOutOfBoundsException. The server is sent whole characters, at most 4000 a call, and a
	 * reply of 0 or less stops the write, returning the characters written so far.
	 */
	public int setString(long pos, String str, int offset, int len) throws SQLException {
		if (pos <= 0 || len < 0 || offset < 0 || offset + len > str.length())
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
		if (!fromRowSetFlag && statement != null && !statement.dbInfo.getUpdatable())
			DBError.throwSQLException(ErrorDefinition.ECJDBC_RESULTSET_IS_READ_ONLY);

		if (isInMemory() || fromRowSetFlag) {
			String old = getLocalString();
			int end = (int) pos - 1 + len;
			setLocalString(old.substring(0, (int) pos - 1) + str.substring(offset, offset + len)
					+ (end < old.length() ? old.substring(end) : ""));
			return len;
		}

		byte[] byteLen = new byte[4], flag = new byte[4];
		int ret = 0;
		while (ret < len) {
			int n = Math.min(len - ret, 4000);
			// a surrogate pair is not split between two calls
			if (n < len - ret && Character.isHighSurrogate(str.charAt(offset + ret + n - 1)))
				n--;
			byte[] bs = Convertion.getBytes(str, offset + ret, n, getEncoding());
			int written = statement.m_csi.text_set_string(statement.handle, curPos, dbid, tabid, rowid_high, rowid_low, colid,
					(int) pos + ret, bs, 0, bs.length, byteLen, flag);
			if (written <= 0)
				return ret;
			ret += written;
		}
		isUpdated = true;
		return ret;
	}

	public OutputStream setAsciiStream(long pos) throws SQLException {
		// With getComOra, position 0 is accepted and treated as 1.
		if (statement != null && statement.connection.getComOra() && pos == 0l)
			pos = 1l;
		if (pos <= 0)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
		return new DmdbOutputStream(this, pos);
	}

	/** The writer encodes with the platform default charset, which DmdbOutputStream decodes with. */
	public Writer setCharacterStream(long pos) throws SQLException {
		return new OutputStreamWriter(setAsciiStream(pos));
	}

	/**
	 * Keeps the first len characters. In lob mode 2 a len beyond the text makes substring throw
	 * IndexOutOfBoundsException.
	 */
	public void truncate(long len) throws SQLException {
		if (len < 0)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
		if (isInMemory()) {
			setLocalString(getLocalString().substring(0, (int) len));
			isUpdated = true;
			return;
		}
		if (fromRowSetFlag || !statement.dbInfo.getUpdatable())
			DBError.throwSQLException(ErrorDefinition.ECJDBC_RESULTSET_IS_READ_ONLY);
		statement.m_csi.blob_text_truncate(statement.handle, curPos, dbid, tabid, rowid_high, rowid_low, colid, (int) len, Const.CMD_TEXT_TRUNCATE_NEW);
		isUpdated = true;
	}

	/** Holds no server resource of its own, so there is nothing to release. */
	public void free() throws SQLException {
	}
}
