/*
 * Pairs the column description inherited from DmdbField with a DmdbParamValue that holds the
 * parameter's data. Every value method here forwards unchanged to that object. The constructor
 * builds it with the connection's server encoding, which decides how Clob text becomes bytes.
 */
package dm6.jdbc.driver;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

public class DmdbParameter extends DmdbField implements Cloneable
{
	// deep clone the object.
	public final Object clone()
	{
		// After the inherited clone, value is replaced with its own clone so that the two
		// parameters don't share bound flags or input bytes.
		DmdbParameter o = (DmdbParameter)super.clone();
		if(value != null) o.value = (DmdbParamValue)value.clone();
		return o;
	}

	public final boolean getInDataBound()
	{
		return value.getInDataBound();
	}

    public final void setInDataBound(boolean inDataBound)
	{
		value.setInDataBound(inDataBound);
	}

    public final boolean getOutDataBound()
	{
		return value.getOutDataBound();
	}

	public final void setOutDataBound(boolean outDataBound)
	{
		value.setOutDataBound(outDataBound);
	}
	
	public final boolean getIsInDataNull() throws SQLException
	{
		return value.getIsInDataNull();
	}

	public final void setInNull()
	{
		value.setInNull();
	}

	public final boolean getIsOutDataNull() throws SQLException
	{
		return value.getIsOutDataNull();
	}

	public final void setOutNull()
	{
		value.setOutNull();
	}

	public final byte[] getInValue() throws SQLException
	{
		return value.getInValue();
	}

	public final void setInValue(byte[] inValue)
	{
		value.setInValue(inValue);
	}

	public final byte[] getOutValue() throws SQLException
	{
		return value.getOutValue();
	}

	public final void setOutValue(byte[] outValue)
	{
		value.setOutValue(outValue);
	}

	public final void clearInParam()
	{
		value.clearInParam();
	}

	public final void clearOutParam()
	{
		value.clearOutParam();
	}

	public final void setRegisterParamType(int type)
	{
		value.setRegisterParamType(type);
	}

	public final int getRegisterParamType()
	{
		return value.getRegisterParamType();
	}

	public final boolean hasRegisterType()
	{
		return value.hasRegisterType();
	}

	public final void setRegisterParamScale(int scale)
	{
		value.setRegisterParamScale(scale);
	}

	public final int getRegisterParamScale()
	{
		return value.getRegisterParamScale();
	}

	public final boolean hasRegisterScale()
	{
		return value.hasRegisterScale();
	}

	public final synchronized void setInputSteam
		(InputStream in, int len)
	{
		// This locks the parameter, and the DmdbParamValue method also locks the value object.
		value.setInputSteam(in, len);
	}
					
	public final InputStream getInputStream()
	{
		return value.getInputStream();
	}
	public final synchronized void setReader(Reader r, int len)
	{
		value.setReader(r, len);
	}
					
	public final Reader getReader()
	{
		return value.getReader();
	}

	public final int getStreamType()
	{
		return value.getStreamType();
	}

	public final int getStreamLen()
	{
		return value.getStreamLen();
	}
									
	public final void setBlob(Blob x) throws SQLException
	{
		value.setBlob(x);	
	}
	public final void setClob(Clob x) throws SQLException
	{
		value.setClob(x);	
	}

	public final int getBytes(
		byte[] val,
		int val_off,
		int off,
		int len)
		throws SQLException
	{
		return value.getBytes(val,
			val_off,
			off,
			len);
	}
	
	public final int getChars(char[] val, int off, int len) throws SQLException
	{
		return value.getChars(val, off, len);
	}

	/**
	 * Set once by the constructor and replaced only in clone.
	 */
	DmdbParamValue value;

	public DmdbParameter(DmdbConnection conn)
	{
		super(conn);
		// Whatever this returns, null included, is what setClob uses to pick a charset.
		String serverEncoding = conn.getServerEncoding();
		this.value = new DmdbParamValue(serverEncoding);
	}
}
