/*
 * Holds one statement parameter's input and output values with their bound and null flags, plus an
 * optional registered SQL type and scale. Input comes from a byte array, an InputStream or a
 * Reader, each of which records a kind in type and a length; a Blob or Clob is read whole into
 * bytes. getBytes and getChars then hand the input out in slices according to that kind. Reading
 * either value or its null flag raises an SQLException until the matching side has been bound.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

public class DmdbParamValue implements Cloneable
{	
	// deep clone the object.
	public final Object clone()
	{
		DmdbParamValue o = null;
		try
		{
			o = (DmdbParamValue)super.clone();
			// super.clone copies every field shallowly, so only inValue gets its own array here;
			// streams, readers and outValue stay shared between the two copies.
			if(inValue != null) o.inValue = inValue.clone();
		}
		catch (CloneNotSupportedException e)
		{
			//should never happen
			e.printStackTrace();
		}
		return o;
	}

	public final boolean getInDataBound()
	{
		return inDataBound;
	}

	public final void setInDataBound(boolean inDataBound)
	{
		this.inDataBound = inDataBound;
	}
	
	public final boolean getOutDataBound()
	{
		return outDataBound;
	}

	public final void setOutDataBound(boolean outDataBound)
	{
		this.outDataBound = outDataBound;
	}

	public final boolean getIsInDataNull() throws SQLException
	{
		// Asking before any setter, or after clearInParam, is reported through DBError as an
		// invalid input value.
		if (getInDataBound())
		{
			return isInDataNull;
		}
		else
		{
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_INPUT_PARAMETER_VALUE);
			return false;
		}
	}

	/**
	 * Binds an empty array rather than null, so getInValue returns an empty array for SQL NULL;
	 * type and length keep whatever an earlier setter stored.
	 */
	public final void setInNull()
	{
		isInDataNull = true;
		inValue = new byte[0];
		inDataBound = true;
	}

	public final boolean getIsOutDataNull() throws SQLException
	{
		if (getOutDataBound())
		{
			return isOutDataNull;
		}
		else
		{
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_OUTPUT_PARAMETER_VALUE);
			return false;
		}
	}

	public final void setOutNull()
	{
		isOutDataNull = true;
		outDataBound = true;
		outValue = new byte[0];
	}

	public final byte[] getInValue() throws SQLException
	{
		if (getInDataBound())
		{
			return inValue;
		}
		else
		{
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_INPUT_PARAMETER_VALUE);
			return new byte[0];
		}
	}

	/**
	 * The array is stored without copying and its length is recorded, so a 10-byte array lets
	 * getBytes serve offsets 0 to 9.
	 */
	public final void setInValue(byte[] inValue)
	{
		if (inValue == null)
		{
			setInNull();
		}
		else
		{
			this.inValue = inValue;
			this.length = inValue.length;
			isInDataNull = false;
			inDataBound = true;
			this.type = Const.NORMAL_TYPE;
		}
	}

	public final byte[] getOutValue() throws SQLException
	{
		if (getOutDataBound())
		{
			return outValue;
		}
		else
		{
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_OUTPUT_PARAMETER_VALUE);
			return new byte[0];
		}
	}

	/**
	 * Unlike setInValue, a null array is stored as is and counts as bound and not null.
	 */
	public final void setOutValue(byte[] outValue)
	{
		this.outValue = outValue;
		outDataBound = true;
		isOutDataNull = false;
	}

	/**
	 * Only the byte value and its flags are reset; stream, reader, type and length stay as they
	 * were.
	 */
	public final void clearInParam()
	{
		inValue = null;
		inDataBound = false;
		isInDataNull = false;
	}

	public final void clearOutParam()
	{
		outValue = null;
		outDataBound = false;
		isOutDataNull = false;
	}

	/**
	 * A has-flag is kept beside the registered type so that a registered 0 can be told from a type
	 * that was never set; the scale works the same way.
	 */
	public final void setRegisterParamType(int type)
	{
		registerType = type;
		hasRegisterType = true;
	}

	public final int getRegisterParamType()
	{
		return registerType;
	}

	public final boolean hasRegisterType()
	{
		return hasRegisterType;
	}

	public final void setRegisterParamScale(int scale)
	{
		registerScale = scale;
		hasRegisterScale = true;
	}

	public final int getRegisterParamScale()
	{
		return registerScale;
	}

	public final boolean hasRegisterScale()
	{
		return hasRegisterScale;
	}
	
	/**
	 * The stream is only kept, not read; len is the byte count that getBytes will later serve from
	 * it.
	 */
	public final synchronized void setInputSteam
		(InputStream in, int len)
	{
		if (in == null)
		{
			setInNull();
		}
		else
		{
			input_stream = in;
			this.type = Const.INPUT_STREAM_TYPE;
			this.length = len;
			inDataBound = true;
			isInDataNull = false;
		}
	}
	
	public final InputStream getInputStream()
	{
		System.out.println("getInputStream error!!!!!!!!!");
		return input_stream;
	}
	
	public final synchronized void setReader(Reader r, int len)
	{
		if (r == null)
		{
			setInNull();
		}
		else
		{
			reader = r;
			this.type = Const.READER_TYPE;
			this.length = len;
			inDataBound = true;
			isInDataNull = false;
		}
	}

	public final Reader getReader()
	{
		System.out.println("getReader error!!!!!!!!!");
		
		return reader;
	}

	public final int getStreamType()
	{
		return this.type;
	}

	public final int getStreamLen()
	{
		return this.length;
	}
	
	public final void setBlob(Blob x) throws SQLException
	{
		if (x == null)
		{
			setInNull();
		}
		else
		{
			try
			{
				// The whole blob is read in one call. Its long length is cast to int, so a length
				// above Integer.MAX_VALUE does not fit. If the read fails, its error reaches the
				// caller and the previous in value is left as it was.
				setInValue(x.getBytes(1, (int)x.length()));
			}catch(SQLException sqle)
			{
				throw sqle;
			}
		}
	
	}
	
	public final void setClob(Clob x) throws SQLException
	{
		if (x == null)
		{
			setInNull();
		}
		else
		{
			try
			{
				// Positions in Clob are 1-based, so this reads the whole text.
				String s = x.getSubString(1, (int)x.length());
				// Text is encoded with the server encoding when known, else the platform default
				// charset. An unsupported encoding, like a failed read, is reported to the caller.
				if (serverEncoding != null) {
					try {
						setInValue(s.getBytes(serverEncoding));
					}
					catch (UnsupportedEncodingException e) {
						DBError.throwSQLException(e.toString(),-1);
					}
				}
				else setInValue(s.getBytes());
			}catch(SQLException sqle)
			{
				throw sqle;
			}
		}
	}
	
	/**
	 * Copies at most len bytes of the input, starting at input offset off, into val at val_off and
	 * returns the count. Requests over 32000 return 0 without copying. Example: length 100, off
	 * 90, len 20 gives realLen 10. For streams, off only bounds the count and the stream reads
	 * from its own position, so callers must ask for consecutive offsets in order.
	 */
	public final int getBytes(
		byte[] val,
		int val_off,
		int off,
		int len)
		throws SQLException
	{
		if (len > 32000)
			return 0;
		int realLen;
		int ret;
		switch(this.type)
		{
		case Const.NORMAL_TYPE:
			if (off >= length)
				return 0;
			if (off + len > length)
				realLen = length - off;
			else
				realLen = len;
			System.arraycopy(this.inValue, off, val, val_off, realLen);
			return realLen;
		case Const.INPUT_STREAM_TYPE:
		{
			if (off >= length)
				return 0;
			if (off + len > length)
				realLen = length - off;
			else
				realLen = len;
			try
			{
				// The stream may return fewer bytes than asked; end of stream is reported as 0.
				ret = this.input_stream.read(val, val_off, realLen);
				if (ret < 0)
					return 0;
				else
					return ret;
			}catch(IOException ex)
			{				
				DBError.throwSQLException(ex.toString(),-1);
			}
			break;
		}
		case Const.READER_TYPE:
			System.out.println("getBytes READER_TYPE error!!!!!!!!!");
			return 0;
		case Const.BLOB_TYPE:
			System.out.println("getBytes BLOB_TYPE error!!!!!!!!!");
			return 0;
		case Const.CLOB_TYPE:
			System.out.println("getBytes CLOB_TYPE error!!!!!!!!!");
			return 0;
		}
		return 0;
	}

	/**
	 * Works only on Reader input; off caps the count as in getBytes, but chars are always written
	 * from val[0]. Example: length 50, off 40, len 20 reads at most 10 chars.
	 */
	public int getChars(char[] val, int off, int len) throws SQLException
	{		
		int realLen;
		int ret;

		if (this.type == Const.READER_TYPE)
		{
			if (off >= length)
				return 0;
			if (off + len > length)
				realLen = length - off;
			else
				realLen = len;
			try
			{
				ret = this.reader.read(val, 0, realLen);
				if (ret < 0)
					return 0;
				else
					return ret;
			}catch(IOException ex)
			{				
				DBError.throwSQLException(ex.toString(),-1);
			}
		}
		return 0;
	}

	public Blob getBlob() {
		return blob;
	}
	public Clob getClob() {
		return clob;
	}
	
	private boolean inDataBound = false;
	private boolean outDataBound = false;
	private boolean isInDataNull = false;
	private boolean isOutDataNull = false;
	byte[] inValue = null;
	private byte[] outValue = null;

	private boolean hasRegisterType = false;
	private int		registerType = 0;

	private boolean hasRegisterScale = false;
	private int		registerScale = 0;

	private InputStream input_stream = null;
	private Reader reader  = null;
	private int type = 0;	// 0 bytes  1 inputStream  2 reader
	private int	length = 0;	
	/**
	 * Set by the constructor; when null, setClob falls back to the platform default charset.
	 */
	String serverEncoding = null;

	private Blob blob  = null;
	private Clob clob = null;
	
	public DmdbParamValue(String encoding)
	{
		serverEncoding = encoding;
	}
}
