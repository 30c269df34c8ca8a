/*
 * Serves chars from a DmdbBlob, DmdbClob, String or byte array chosen at construction, with read
 * dispatching on typeFlag. Blob and byte input map each byte to one char in the range 0 to 255,
 * with no charset decoding. Blob bytes are fetched in 32000-byte chunks cached in byteBuffer, and
 * Clob text in chunks of at least 8000 chars cached in charBuffer. currentPos tracks the position
 * in the source and curPos indexes the cached chunk. close only sets a flag, after which read
 * throws.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Class <code>DmdbReader</code> implements the <code>Reader</code> stream.This class as a Base class for Clob and  Blob type can handle the getCharacterStream method of these classes.
 * @see Reader 
 */
public class DmdbReader extends Reader
{

/**
 * Constructor DmdbReader
 * @param o {@link DmdbBlob}, {@link DmdbClob}, String or byte[] object
 * @throws NumberFormatException if o is none of these types.
 */
	public DmdbReader(Object o) throws NumberFormatException
	{
		// Any other argument type is rejected with NumberFormatException.
		if(o instanceof  DmdbBlob) {
			blob = (DmdbBlob) o;
			typeFlag = Const.IS_BLOB;
		}
		else if(o instanceof DmdbClob) {
			clob = (DmdbClob) o;
			typeFlag = Const.IS_CLOB;
		}
		else if(o instanceof String) {
			typeFlag = Const.IS_STRING;
			stringBuffer = (String)o;
		}
		else if(o instanceof byte[]) {
			typeFlag = Const.IS_BYTE;
			byteBuffer = (byte[])o;
		}
		else
			throw new NumberFormatException("cast error.");
	}

/**
 * @see DmdbBlob for details
 */
	private DmdbBlob blob = null;

/**
 * @see DmdbClob for details
 */
	private DmdbClob clob = null;
	
/**
 * flag indicate object type
 */
	private int typeFlag;

	private String stringBuffer = null;
	/**
	 * For byte input this holds the whole source; for Blob input it holds the last fetched chunk.
	 */
	byte[] byteBuffer = null;
	char[] charBuffer = null;
/**
 * Now position
 */
	int currentPos = 0;
	static final int blobLen = 32000;
	static final int clobLen = 8000;
	/**
	 * Index into the cached chunk; byteLen and charLen are the lengths of that chunk.
	 */
	int curPos = 0;
	int byteLen;
	int charLen;
	
/**
 * Method read 
 * @param dest destination character field
 * @param destOff offset
 * @param readLen length to read
 * @return int length readed
 * @throws IOException
 */
	public int read(char[] dest,int destOff,int readLen) throws IOException
	{
		String tempString = null;
		int realLen= 0;

		if(closed) throw new IOException(Const.res.getString("error.ClosedStream"));
		if(destOff < 0 || readLen < 0 || destOff+readLen > dest.length)
		{
			throw new IndexOutOfBoundsException(Const.res.getString("error.IndexOutOfBound"));			
		}
		try{
			switch (typeFlag) {
				case Const.IS_BLOB://blob
					// A request larger than a chunk is fetched directly: readLen 40000 at
					// currentPos 0 asks for bytes 1 to 40000. Setting curPos to byteLen then marks
					// the cache as used up.
					if (readLen > blobLen) {
						byteBuffer = blob.getBytes(currentPos+1,readLen);
						if( byteBuffer == null || byteBuffer.length == 0) return -1;
						byteLen = byteBuffer.length;
						
						if(readLen > byteLen) readLen = byteLen;
						for(int i = 0;i<readLen;i++) {
							dest[destOff+i] = (char)(byteBuffer[i] & 0xFF);
							realLen++;
						}
						currentPos = currentPos + readLen;
						curPos = byteLen;
						return realLen;
					}
					else {
						// The cache starts empty (byteLen 0), so the first non-empty read always
						// fetches.
						if(curPos+readLen <= byteLen) {
							for(int i = 0; i<readLen;i++) {
								dest[destOff+i] = (char)(byteBuffer[curPos+i] & 0xFF);
								realLen++;
							}
							currentPos = currentPos + readLen;
							curPos = curPos + readLen;
							return realLen;
						}
						else { //读取的数据置空，到下一个bufferBlock中去读取
							// Because currentPos counts only the bytes actually returned, unread
							// bytes are fetched again. Example: with curPos 31990 in a 32000-byte
							// chunk, a 20-byte read refetches from the first of those 10 unread
							// bytes.
							byteBuffer = blob.getBytes(currentPos+1, blobLen);						
							if( byteBuffer == null || byteBuffer.length == 0) return -1;					
							byteLen = byteBuffer.length;
							curPos = 0;
							if(readLen > byteLen) readLen = byteLen;
							for(int i = 0;i<readLen;i++) {
								dest[destOff+i] = (char)(byteBuffer[curPos+i] & 0xFF);
								realLen++;
							}
							currentPos = currentPos + readLen;
							curPos = curPos + readLen;
							return realLen;
						}
					}
				case Const.IS_CLOB://clob
				{
					String tmpStr = "";
					int	   i,tmpLen,tmpReadLen;					
					// Chars left in the cached chunk are drained first.
					for(i = 0;i<readLen && curPos < charLen;i++) 
					{
						dest[destOff+i] = charBuffer[curPos++];
						realLen++;
					}
					if(i < readLen)
					{
						tmpReadLen = readLen - i ;
						// Example: readLen 100 with 30 chars cached drains 30, leaving tmpReadLen
						// 70, so 8000 chars are fetched.
						if(tmpReadLen > clobLen) tmpLen = tmpReadLen;
						else tmpLen = clobLen;
						tmpStr = clob.getSubString(currentPos+1,tmpLen);					
						if (tmpStr == null || tmpStr.length() == 0) {
							// An empty fetch ends the stream: the drained chars are returned, or
							// -1 when there are none.
							if(realLen > 0) return realLen;
							else return -1;
						}
						charBuffer = tmpStr.toCharArray();
						charLen = tmpStr.length(); //获取的真正字符长度，可能小于len值
						// currentPos advances by the requested size even if fewer chars arrive, so
						// after a short chunk the next fetch starts past the end and comes back
						// empty.
						currentPos += tmpLen;
						curPos = 0;						
						for (int j = 0;j< tmpReadLen && curPos<charLen; j++)
						{
							dest[destOff+i++] = charBuffer[curPos++];
							realLen++;
						}					
						return realLen;
					}
					else return realLen;
				}
				case Const.IS_STRING://string
				{
					if (stringBuffer == null) return -1;
					int len = stringBuffer.length();
					if (len <= currentPos) return -1;
					// Example: length 10, currentPos 8, readLen 5 returns 2 chars.
					if (len < (currentPos + readLen))
						readLen = len - currentPos;
					tempString = stringBuffer.substring(currentPos,currentPos + readLen);
					for (int i=0;i<tempString.length();i++)
					{
						dest[destOff+i] = tempString.charAt(i);
						realLen++;
					}
					currentPos = currentPos + readLen;
					return realLen;
				}
				case Const.IS_BYTE:
				{
					if(byteBuffer == null) return -1;
					int len = byteBuffer.length;
					if(len <= currentPos) return -1;
					if(len < (currentPos + readLen))
						readLen = len - currentPos;
					for (int i=0;i<readLen;i++)
					{
						// The mask maps byte 0x80 to char 128 instead of a negative value.
						dest[destOff+i] = (char)(byteBuffer[i+currentPos] & 0xFF);
						realLen++;
					}
					currentPos = currentPos + readLen;
					return realLen;
				}
				default:
					throw new IOException("io read error.");
			}//switch
		}catch(SQLException e)
		{
			// Database errors reach the caller converted through DBError.
			DBError.SQLToIOException(e);
		}
		return realLen;
	}
	/**
	 * The underlying Blob or Clob is not released here.
	 */
	public void close() throws IOException
	{
		closed = true;
	}

	private boolean closed = false;
}
