/*
 * Implements java.sql.Blob over one column value that is reached by one of three routes: a local
 * array with a 5-byte header when lob_mode is 2, bytes held in the row, or calls through
 * statement.m_csi that name the row by dbid, tabid, rowid and colid. Each read or write method
 * first checks the lob_mode 2 cases, then the in-row or row-set case, and only then goes to the
 * server in chunks of at most Const.DM_MAX_BLOB_LEN_PER_MSG bytes. Writes and truncates set
 * isUpdated, and from then on length and getBytes ask the server instead of the in-row copy.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;
import dm6.jdbc.util.Comparison;
import dm6.jdbc.util.Convertion;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Positions in every method are 1-based, as in JDBC.
 */
public class DmdbBlob extends DmdbLob implements Blob {
    public DmdbBlob(DmdbStatement st, int colId, long curPos_) throws SQLException {
        super(st, colId, curPos_);
    }

    protected DmdbBlob(DmdbCallableStatement cstmt, int parameterId, byte[] value)
            throws SQLException {
        super(cstmt, parameterId, value);
    }

    protected DmdbBlob(byte[] bytes) throws SQLException {
        super(bytes);
    }

    public long length() throws SQLException {
        // in lob mode 2 the value holds a 5-byte header followed by the lob data
        if(null != statement && statement.lob_mode == 2) {
            // In lob mode 2 the first 5 bytes are the header, so a 15-byte value holds 10 data
            // bytes; fewer than 5 bytes is an error.
            long ret = value.length - 5;
            if(ret < 0)
                DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
            return ret;
        } else if((statement == null) && DmdbConnection.lob_mode == 2) {
            long ret = value.length - 5;
            if(ret < 0)
                DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
            return ret;
        } else if(!fromRowSetFlag && statement.dbInfo.getUpdatable() && (!statement.dbInfo.getUpdatable() || isUpdated)) {
            long ret = statement.m_csi.lob_get_len(statement.handle, curPos, dbid, tabid, rowid_high, rowid_low, colid,
                    Const.CMD_BLOB_GET_LEN_NEW);
            if(ret < 0)
                DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
            return ret;
        } else {
            // Other blobs take the length cached by the base class.
            return getLobLen();
        }
    }

    public byte[] getBytes(long pos, int length) throws SQLException {
        // A length of zero passes and yields an empty array or null, depending on the path.
        if(pos <= 0 || length < 0)
            DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);

        // buf starts at the requested size and is swapped for a shorter array when fewer bytes
        // remain.
        byte[] tmpBuf = null, buf = new byte[length];

        if(null != statement && statement.lob_mode == 2) {
            if(pos > value.length - 5)
                return null;
            // Trims to what is left: with 10 data bytes, pos 8 and length 5, only 3 bytes remain,
            // copied from index 8-1+5=12.
            if(value.length - 5 - pos + 1 < length)
                buf = new byte[(int) (value.length - 5 - pos + 1)];
            System.arraycopy(value, (int) pos - 1 + 5, buf, 0, buf.length);
            return buf;
        } else if((statement == null) && DmdbConnection.lob_mode == 2) {
            if(pos > value.length - 5)
                return null;
            if(value.length - 5 - pos + 1 < length)
                buf = new byte[(int) (value.length - 5 - pos + 1)];
            System.arraycopy(value, (int) pos - 1 + 5, buf, 0, buf.length);
            return buf;
        }

        // The in-row copy is used unless the blob has been written in an updatable result set.
        if(isValueInRow() && (fromRowSetFlag || !statement.dbInfo.getUpdatable() || (statement.dbInfo.getUpdatable() && !isUpdated))) {
            byte[] val = getValueInRow();
            if(pos > val.length)
                return null;
            if(val.length - pos + 1 < length)
                buf = new byte[(int) (val.length - pos + 1)];
            System.arraycopy(val, (int) pos - 1, buf, 0, buf.length);
            return buf;
        }

        // A row-set blob whose bytes are not in the row has no server to ask.
        if(fromRowSetFlag)
            return null;

        int toFetch;
        // The first request is capped at one message's worth.
        if(length > Const.DM_MAX_BLOB_LEN_PER_MSG)
            toFetch = Const.DM_MAX_BLOB_LEN_PER_MSG;
        else
            toFetch = length;
        int lobPos = (int) pos;
        int totalRead = 0;

        // Ends when the server returns null or length bytes have arrived. lobPos advances by the bytes
        // actually returned, not by the amount requested.
        for(;;) {
            // fetch from server
            if(!statement.dbInfo.getUpdatable())
                tmpBuf = statement.m_csi.blob_get_bytes(statement.handle, -1L, dbid, tabid, rowid_high, rowid_low, colid, lobPos, toFetch);
            else
                tmpBuf = statement.m_csi.blob_get_bytes(statement.handle, curPos, dbid, tabid, rowid_high, rowid_low, colid, lobPos, toFetch);
            // A null reply means nothing more is stored at lobPos.
            if(tmpBuf == null)
                break;
            System.arraycopy(tmpBuf, 0, buf, totalRead, tmpBuf.length);

            lobPos += tmpBuf.length;
            totalRead += tmpBuf.length;

            // The next request is what is still missing, capped again below.
            toFetch = length - totalRead;
            if(toFetch <= 0)
                break;
            if(toFetch > Const.DM_MAX_BLOB_LEN_PER_MSG)
                toFetch = Const.DM_MAX_BLOB_LEN_PER_MSG;
        }

        // Nothing at pos: it lies past the end, as on the in-row path.
        if(totalRead == 0 && length > 0)
            return null;
        // A full read returns buf itself; a short one is copied into an array of exactly totalRead
        // bytes.
        if(totalRead == length)
            return buf;

        byte[] tmpVal = new byte[totalRead];
        System.arraycopy(buf, 0, tmpVal, 0, totalRead);
        return tmpVal;
    }

    public InputStream getBinaryStream() throws SQLException {
        return new DmdbInputStream(this, fromRowSetFlag, null);
    }

    public long position(byte pattern[], long start) throws SQLException {
        if(fromRowSetFlag || start < 1)
            DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
        // The whole blob from start is read into memory and searched locally.
        int n = (int) length();

        // A pattern longer than the bytes from start to the end cannot match, so -1 is returned
        // without reading.
        if(pattern.length > n - start + 1 || start > n) {
            return -1;
        }

        byte[] bs = getBytes(start, n);
        // A non-negative index is shifted by start; a negative result is returned unchanged.
        long pos = Comparison.getIndexOfByteArray(pattern, bs);
        if(pos >= 0)
            pos += start;
        return pos;
    }

    public long position(java.sql.Blob pattern, long start) throws SQLException {
        // A null pattern or a row-set blob gives -1 before start is checked.
        if(fromRowSetFlag || pattern == null)
            return -1;
        if(start < 1)
            DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
        int n = (int) length();

        if(pattern.length() > n - start + 1) {
            return -1;
        }

        // The pattern blob is read whole, then searched for as bytes.
        byte[] bytes = pattern.getBytes(1, (int) pattern.length());
        return position(bytes, start);
    }

    @Override
	public int setBytes(long pos, byte[] bytes) throws SQLException {
        return setBytes(pos, bytes, 0, bytes.length);
    }

    @Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        // Offset and length checks throw SQLException here, so the IndexOutOfBoundsException
        // checks below only see an offset+len beyond the array.
        if(pos <= 0 || len < 0 || offset < 0)
            DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
        if(!fromRowSetFlag && statement != null && !statement.dbInfo.getUpdatable())
            DBError.throwSQLException(ErrorDefinition.ECJDBC_RESULTSET_IS_READ_ONLY);

        if(offset < 0)
            throw new IndexOutOfBoundsException(new Integer(offset).toString());
        if(len < 0)
            throw new IndexOutOfBoundsException(new Integer(len).toString());
        if(offset + len > bytes.length)
            throw new IndexOutOfBoundsException(new Integer(offset + len).toString());

        if(null != statement && statement.lob_mode == 2) {
            // In lob mode 2 the bytes are written in place after the 5-byte header, so the array
            // must already reach pos+len-1+5.
            System.arraycopy(bytes, offset, value, (int) pos - 1 + 5, len);
            return len;
        } else if((statement == null) && DmdbConnection.lob_mode == 2) {
            System.arraycopy(bytes, offset, value, (int) pos - 1 + 5, len);
            return len;
        }

        if(!fromRowSetFlag && !statement.dbInfo.getUpdatable())
            DBError.throwSQLException(ErrorDefinition.ECJDBC_RESULTSET_IS_READ_ONLY);

        if(fromRowSetFlag) {
            // A row-set blob is capped at 1024 bytes in total.
            if(len + pos - 1 > 1024)
                DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
            // build a 5-byte header (flag + length) followed by the data
            byte[] bs = new byte[(int) pos + len - 1 + 5];
            // The header length is the data length pos+len-1; with pos 3 and len 4 that is 6, in
            // an 11-byte array with data from index 7.
            byte[] tmpbs = Convertion.IntToByteArray((int) pos + len - 1);
            bs[0] = Const.FLD_TEXT_IN_ROW;
            System.arraycopy(tmpbs, 0, bs, 1, 4);
            System.arraycopy(bytes, offset, bs, 5 + (int) pos - 1, len);
            // The old value is replaced, so bytes before pos read as zero.
            value = bs;
            // Dropping the statement makes later calls take the statement-free branches.
            statement = null;
            return len;
        }
        int lobPos = (int) pos;
        int chunkOffset = offset;
        int toSend;
        if(len > Const.DM_MAX_BLOB_LEN_PER_MSG)
            toSend = Const.DM_MAX_BLOB_LEN_PER_MSG;
        else
            toSend = len;
        // cnt is len divided by 16000 rounded up, so 40000 bytes give 3 calls.
        int cnt = (len + 15999) / 16000;
        int ret = 0;
        int written;
        for(int k = 0; k < cnt; k++) {
            written = statement.m_csi.blob_set_bytes(statement.handle, curPos, dbid, tabid, rowid_high, rowid_low, colid, lobPos, bytes, chunkOffset,
                    toSend);
            // A non-positive reply stops the loop and returns the count so far, leaving isUpdated
            // unset.
            if(written > 0) {
                ret += written;
                lobPos += toSend;
                chunkOffset += toSend;
                // On the next-to-last pass the final call is sized to the rest, for cnt 3 that is
                // len minus twice the per-message limit.
                if(k == cnt - 2)
                    toSend = len - (k + 1) * Const.DM_MAX_BLOB_LEN_PER_MSG;
                else
                    toSend = Const.DM_MAX_BLOB_LEN_PER_MSG;
            } else
                return ret;
        }

        isUpdated = true;
        return ret;

    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        // When connection.getComOra() holds, a position of 0 is taken as 1.
        if(statement != null && statement.connection.getComOra() && pos == 0l)
            pos = 1l;
        if(pos <= 0)
            DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
        // The stream writes through this blob starting at pos.
        return new DmdbOutputStream(this, pos);
    }

    public void truncate(long len) throws SQLException {
        if(len < 0)
            DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
        if(null != statement && statement.lob_mode == 2) {
            // The new array keeps the 5 header bytes and the first len data bytes.
            byte[] tmp = new byte[(int) len + 5];
            System.arraycopy(value, 0, tmp, 0, (int) len + 5);
            value = tmp;
            isUpdated = true;
            return;
        } else if((statement == null) && DmdbConnection.lob_mode == 2) {
            byte[] tmp = new byte[(int) len + 5];
            System.arraycopy(value, 0, tmp, 0, (int) len + 5);
            value = tmp;
            isUpdated = true;
            return;
        }
        // Server truncation needs an updatable, non-row-set result set.
        if(fromRowSetFlag || !statement.dbInfo.getUpdatable()) {
            DBError.throwSQLException(ErrorDefinition.ECJDBC_RESULTSET_IS_READ_ONLY);
        }
        statement.m_csi.blob_text_truncate(statement.handle, curPos, dbid, tabid, rowid_high, rowid_low, colid, (int) len,
                Const.CMD_BLOB_TRUNCATE_NEW);
        isUpdated = true;
        return;
    }

    public java.io.Reader getCharacterStream() throws SQLException {
        return new DmdbReader(this);
    }

    /**
     * Holds no server resource of its own, so there is nothing to release.
     */
    public void free() throws SQLException {
    }

    /**
     * pos is 1-based. A pos past the end is error 6057.
     */
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        // A null from getBytes, meaning nothing at pos, becomes an error rather than an empty
        // stream.
        byte[] bytes = getBytes(pos, (int) length);
        if(bytes == null)
            DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_LENGTH_OR_OFFSET);
        return new java.io.ByteArrayInputStream(bytes);
    }
}
