/*
 * Reads the values of a stored-procedure call's parameters and converts them to the Java types
 * that the CallableStatement getters ask for; each parameter's value is held as raw bytes in the
 * inherited params array. The working index-based getters check the index, then take the input
 * bytes when the parameter is input-only and the output bytes otherwise. They record that side's
 * null state in wasNullFlag and decode by the parameter's JDBC SQL type, often by calling a
 * sibling getter and converting its result. Most name-based overloads turn the name into a 1-based
 * index with a case-insensitive search and hand off to the index-based method.
 * registerOutParameter stores a type and an optional scale, which getObject and getBigDecimal read
 * later, and resetState and close clear wasNullFlag.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;
import dm6.jdbc.util.Convertion;
import dm6.sql.DmdbDateTime;
import dm6.sql.DmdbIntervalDT;
import dm6.sql.DmdbIntervalYM;
import dm6.sql.DmdbTime;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * Adds output-parameter registration and typed reading of parameter values on top of the
 * prepared-statement machinery, which supplies params, dbInfo, checkIndex, the setters and the LOB
 * access used by getBytes.
 */
public class DmdbCallableStatement extends DmdbPreparedStatement implements CallableStatement {
    /**
     * Connection held here so that string decoding can ask it for the server encoding; it is set
     * both by the constructor and by the reuse initializer.
     */
    DmdbConnection conn;
    /**
     * Null state of the value read most recently, as reported by wasNull; the getters overwrite it
     * before they decode anything, so it describes only the latest read.
     */
    boolean wasNullFlag;
    
    /**
     * Prepares an existing object for new SQL without building a new one; the superclass is set up
     * first, and then the connection and statement kind are set again because the
     * prepared-statement setup does not know this is a callable statement.
     */
    void initializeReuseCallableStmt(DmdbConnection conn, String sql) throws SQLException {
    	super.initializeReusePreparedStmt(conn, sql);
    	this.conn = conn;
    	this.type = CALLABLE_STATEMENT;
    }

    /**
     * Passes the cursor type, concurrency and holdability on to the prepared-statement
     * constructor, then marks this statement as callable and keeps the connection for later
     * encoding lookups.
     */
    DmdbCallableStatement(DmdbConnection conn, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        super(conn, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        this.conn = conn;
        type = CALLABLE_STATEMENT;
    }
    
    /**
     * Records the SQL type that getObject later uses to choose a return type; it is synchronized
     * so that registration does not interleave with other synchronized calls on this statement.
     */
    public synchronized void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {    	
    	int pCount = dbInfo.getParameterCount();
    	// Indexes are 1-based and bounded by the parameter count the statement metadata reports;
    	// for example, with 3 parameters, index 0 or 4 is rejected before params is touched.
    	if (parameterIndex < 1 || parameterIndex > pCount) DBError.throwSQLException(Const.res.getString("error.InvalidParamIndex"));
        params[parameterIndex-1].setRegisterParamType(sqlType);
    }

    /**
     * Registers the type through the two-argument overload, so its index check runs first; a
     * negative scale then raises an error after the type has already been stored on the parameter.
     */
    public synchronized void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        registerOutParameter(parameterIndex, sqlType);
        if(scale < 0) {
            DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_SCALE);
        } 
        // Stores the scale next to the type; getBigDecimal applies it only when both have been
        // registered, and the NUMERIC decoder prefers it over the server-reported scale.
        params[parameterIndex-1].setRegisterParamType(sqlType);
        params[parameterIndex-1].setRegisterParamScale(scale);
    }

    /**
     * Reports only the null state left by the last getter call, so it must be called after the
     * read it refers to.
     */
    public boolean wasNull() throws SQLException {
        return wasNullFlag;
    }

    /**
     * Converts any parameter type to text: character data is decoded with the server encoding,
     * numbers and dates go through their typed getters and String.valueOf, and binary and BLOB
     * data become hex text. A null value returns null and leaves wasNullFlag set.
     */
    public String getString(int parameterIndex) throws SQLException {
        checkIndex(parameterIndex);
        String returnStr = null;
        byte[] bs = null;
        // Input-only parameters expose their bound input bytes; every other direction reads the
        // bytes returned by the call. The same choice is repeated in each getter below.
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        } else {
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return null;
        }

        // The switch uses the parameter's own JDBC type, not the registered one, so the conversion
        // follows how the value was described.
        int jdbcsqltype = params[parameterIndex-1].getJdbcSqlType();
        switch(jdbcsqltype) {
            case Types.CHAR:
            case Types.VARCHAR:
                // Decodes the whole byte array with the connection's server encoding; the default
                // branch does the same, so the typed getters' string fallbacks never loop back
                // into another conversion.
                returnStr = Convertion.getString(bs, 0, bs.length, conn.getServerEncoding());
                break;
            case Types.NUMERIC:
            case Types.DECIMAL: 
                // Delegates to getBigDecimal, so any registered scale is applied before the value
                // is turned into text.
                returnStr = String.valueOf(getBigDecimal(parameterIndex));
                break;
            case Types.BIT:
            case Types.TINYINT: 
                returnStr = String.valueOf(getByte(parameterIndex));
                break;
            case Types.SMALLINT: 
                returnStr = String.valueOf(getShort(parameterIndex));
                break;
            case Types.INTEGER: 
                returnStr = String.valueOf(getInt(parameterIndex));
                break;
            case Types.BIGINT: 
                returnStr = String.valueOf(getLong(parameterIndex));
                break;
            case Types.REAL: 
                returnStr = String.valueOf(getFloat(parameterIndex));
                break;
            case Types.FLOAT:
            case Types.DOUBLE: 
                returnStr = String.valueOf(getDouble(parameterIndex));
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                // getBytes is used here rather than the raw bytes so that the max-field-size cap
                // applies before hex encoding.
                bs = getBytes(parameterIndex);
                returnStr = Convertion.bytesToHexString(bs);
                break;
            case Types.DATE: 
                returnStr = String.valueOf(getDate(parameterIndex));
                break;
            case Types.TIME: 
            	// TIME text is built straight from the raw bytes through DmdbDateTime rather than
            	// through getTime.
            	DmdbDateTime dt = new DmdbDateTime(bs);
            	returnStr = dt.getTimeInString();
                break;
            case Types.TIMESTAMP: 
                returnStr = String.valueOf(getTimestamp(parameterIndex));
                break;
            case Types.BLOB:
                bs = getBytes(parameterIndex);
                returnStr = Convertion.bytesToHexString(bs);
                break;
            case Types.LONGVARCHAR:
            case Types.CLOB:
                // For LONGVARCHAR and CLOB, getBytes first strips the LOB header or fetches the
                // data from the server, and only then is the content decoded as text.
                bs = getBytes(parameterIndex);
                returnStr = Convertion.getString(bs, 0, bs.length, conn.getServerEncoding());
                break;    
            case Types.BOOLEAN:
            	returnStr = String.valueOf(getBoolean(parameterIndex));
            	break;
            default:
                returnStr = Convertion.getString(bs, 0, bs.length, conn.getServerEncoding());
                break;
        }
        return returnStr;
    }

    /**
     * Numeric types count as true when strictly positive, so -1 and 0 are both false. Other types
     * are read as text, and a value counts as true when it starts with T or t, or with 1 once
     * whitespace is trimmed. A null value gives false.
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        checkIndex(parameterIndex);
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
        }

        if(wasNullFlag) {
            return false;
        }

        int type = params[parameterIndex-1].getJdbcSqlType();
        boolean ret = false;
        switch(type) {
            case Types.BIT: 
            case Types.TINYINT: 
            case Types.BOOLEAN: 
                ret = getByte(parameterIndex)>0;
                break;
            case Types.SMALLINT: 
                ret = getShort(parameterIndex)>0;
                break;
            case Types.INTEGER: 
                ret = getInt(parameterIndex)>0;
                break;
            case Types.BIGINT: 
                ret = getLong(parameterIndex)>0;
                break;
            case Types.REAL: 
                ret = getFloat(parameterIndex)>0;
                break;
            case Types.DOUBLE: 
            case Types.FLOAT: 
                ret = getDouble(parameterIndex)>0;
                break;
            case Types.NUMERIC:
            case Types.DECIMAL: 
                // The decimal is narrowed to a byte before the sign test; for example, 0.5 gives
                // byteValue 0 and so false.
                ret = getBigDecimal(parameterIndex).byteValue()>0;
                break;
            default:
                // The T and t test runs on the untrimmed string, while only the 1 test trims; for
                // example, " true" is false but " 1" is true.
                String str = getString(parameterIndex);
                
                if(str == null) {
                    ret = false;
                } else {
                	ret = str.startsWith("T") || str.startsWith("t") || str.trim().startsWith("1");
                }
                break;
        }
        return ret;
    }

    /**
     * Same-width types read the first byte directly, while wider types are range-checked against
     * -128..127 and then cast, and all other types are parsed as text. A null value returns 0, so
     * callers need wasNull to tell the two apart.
     */
    public byte getByte(int parameterIndex) throws SQLException {
        checkIndex(parameterIndex);
        byte ret = 0;
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else {
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return 0;
        }
        int type = params[parameterIndex-1].getJdbcSqlType();
        switch(type) {
            case Types.BOOLEAN: 
            case Types.BIT: 
            case Types.TINYINT: 
                // One-byte types store their value in the first byte, so no further decoding is
                // needed.
                ret = bs[0];
                break;
            case Types.SMALLINT: 
                short tmp1 = getShort(parameterIndex);
                // The wider value is checked before the cast; for example, a SMALLINT of 300
                // raises the overflow error instead of wrapping to 44.
                if(tmp1 < Byte.MIN_VALUE || tmp1 > Byte.MAX_VALUE) {
                    throw new SQLException(Const.res.getString("error.overflow"));
                }
                ret = (byte)tmp1;
                break;
            case Types.INTEGER: 
                int tmp2 = getInt(parameterIndex);
                if(tmp2 < Byte.MIN_VALUE || tmp2 > Byte.MAX_VALUE) {
                    throw new SQLException(Const.res.getString("error.overflow"));
                }
                ret = (byte)tmp2;
                break;
            case Types.BIGINT: 
                long tmp3 = getLong(parameterIndex);
                if(tmp3 < Byte.MIN_VALUE || tmp3 > Byte.MAX_VALUE) {
                    throw new SQLException(Const.res.getString("error.overflow"));
                }
                ret = (byte)tmp3;
                break;
            case Types.REAL: 
                float tmp4 = getFloat(parameterIndex);
                if(tmp4 < Byte.MIN_VALUE || tmp4 > Byte.MAX_VALUE) {
                    throw new SQLException(Const.res.getString("error.overflow"));
                }
                ret = (byte)tmp4;
                break;
            case Types.DOUBLE: 
            case Types.FLOAT: 
                double tmp5 = getDouble(parameterIndex);
                if(tmp5 < Byte.MIN_VALUE || tmp5 > Byte.MAX_VALUE) {
                    throw new SQLException(Const.res.getString("error.overflow"));
                }
                ret = (byte)tmp5;
                break;
            case Types.NUMERIC:
            case Types.DECIMAL: 
                // Unlike the other wide branches, there is no range check here:
                // BigDecimal.byteValue keeps the low eight bits, so 300 gives 44.
                ret = getBigDecimal(parameterIndex).byteValue();
                break;
            default:
                String str = getString(parameterIndex);
                try {
                    // Text is parsed as a double and then narrowed, so "12.9" gives 12; text that
                    // is not a number raises the digital-format error.
                    ret = (Double.valueOf(str)).byteValue();
                } catch(NumberFormatException e) {
                	DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_DIGITAL_FORMAT);
                }
                break;
        }
        return ret;
    }

    /**
     * One-byte types widen through getByte, SMALLINT is decoded from its own two bytes, and wider
     * numeric types are checked against -32768..32767 before the cast. NUMERIC and DECIMAL narrow
     * without a check, and all other types parse as text.
     */
    public short getShort(int parameterIndex) throws SQLException {
        checkIndex(parameterIndex);
        short ret = 0;
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return 0;
        }

        int type =  params[parameterIndex-1].getJdbcSqlType();
        switch(type) {
            case Types.BOOLEAN: 
            case Types.BIT: 
            case Types.TINYINT: 
                ret = (short)getByte(parameterIndex);
                break;
            case Types.SMALLINT: 
                // A SMALLINT value is two raw bytes, and Convertion turns them into the short.
                ret = Convertion.twoByteToShort(bs);
                break;
            case Types.INTEGER: 
                int tmp1 = getInt(parameterIndex);
                if(tmp1 < Short.MIN_VALUE || tmp1 > Short.MAX_VALUE) {
                    throw new SQLException(Const.res.getString("error.overflow"));
                }
                ret = (short)tmp1;
                break;
            case Types.BIGINT: 
                long tmp2 = getLong(parameterIndex);
                if(tmp2 < Short.MIN_VALUE || tmp2 > Short.MAX_VALUE) {
                    throw new SQLException(Const.res.getString("error.overflow"));
                }
                ret = (short)tmp2;
                break;
            case Types.REAL: 
                float tmp3 = getFloat(parameterIndex);
                if(tmp3 < Short.MIN_VALUE || tmp3 > Short.MAX_VALUE) {
                    throw new SQLException(Const.res.getString("error.overflow"));
                }
                ret = (short)tmp3;
                break;
            case Types.DOUBLE: 
            case Types.FLOAT: 
                double tmp4 = getDouble(parameterIndex);
                if(tmp4 < Short.MIN_VALUE || tmp4 > Short.MAX_VALUE) {
                    throw new SQLException(Const.res.getString("error.overflow"));
                }
                ret = (short)tmp4;
                break;
            case Types.NUMERIC:
            case Types.DECIMAL: 
                ret = getBigDecimal(parameterIndex).shortValue();
                break;
            default:
                String str = getString(parameterIndex);
                try {
                    ret = (Double.valueOf(str)).shortValue();
                } catch(NumberFormatException e) {
                	DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_DIGITAL_FORMAT);
                }
                break;
        }
        return ret;
    }

    /**
     * Smaller integers widen through their own getters, INTEGER decodes four raw bytes, and BIGINT
     * and floating-point values must fit the int range or an overflow error is raised. For
     * example, a DOUBLE of 3.0E9 is rejected, while 42.7 becomes 42.
     */
    public int getInt(int parameterIndex) throws SQLException {
        checkIndex(parameterIndex);
        int ret = 0;
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return 0;
        }
        int type = params[parameterIndex-1].getJdbcSqlType();
        switch(type) {
            case Types.BOOLEAN: 
            case Types.BIT: 
            case Types.TINYINT: 
                ret = (int) getByte(parameterIndex);
                break;
            case Types.SMALLINT: 
                ret = (int) getShort(parameterIndex);
                break;
            case Types.INTEGER: 
                // INTEGER values are four raw bytes, decoded to an int by Convertion.
                ret = Convertion.fourByteToInt(bs);
                break;
            case Types.BIGINT: 
                long tmp1 = getLong(parameterIndex);
                if(tmp1 < Integer.MIN_VALUE || tmp1 > Integer.MAX_VALUE) {
                    throw new SQLException(Const.res.getString("error.overflow"));
                }
                ret = (int)tmp1;
                break;
            case Types.REAL: 
                float tmp2 = getFloat(parameterIndex);
                if(tmp2 < Integer.MIN_VALUE || tmp2 > Integer.MAX_VALUE) {
                    throw new SQLException(Const.res.getString("error.overflow"));
                }
                ret = (int)tmp2;
                break;
            case Types.DOUBLE: 
            case Types.FLOAT: 
                double tmp3 = getDouble(parameterIndex);
                if(tmp3 < Integer.MIN_VALUE || tmp3 > Integer.MAX_VALUE) {
                    throw new SQLException(Const.res.getString("error.overflow"));
                }
                ret = (int)tmp3;
                break;
            case Types.NUMERIC:
            case Types.DECIMAL: 
                ret = getBigDecimal(parameterIndex).intValue();
                break;
            default:
                String str = getString(parameterIndex);
                try {
                    ret = (Double.valueOf(str)).intValue();
                } catch(NumberFormatException e) {
                    DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_DIGITAL_FORMAT);
                }
                break;
        }
        return ret;
    }

    /**
     * Every integer type widens through its own getter, and BIGINT decodes eight raw bytes.
     * Floating-point values are cast with no range check, where a Java cast clamps to the long
     * range and turns NaN into 0. Other types parse as text.
     */
    public long getLong(int parameterIndex) throws SQLException {
        checkIndex(parameterIndex);
        long ret = 0;
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return 0;
        }
        int type = params[parameterIndex-1].getJdbcSqlType();
        switch(type) {
            case Types.BOOLEAN: 
            case Types.BIT: 
            case Types.TINYINT: 
                ret = (long) getByte(parameterIndex);
                break;
            case Types.SMALLINT: 
                ret = (long) getShort(parameterIndex);
                break;
            case Types.INTEGER: 
                ret = (long) getInt(parameterIndex);
                break;
            case Types.BIGINT: 
                ret = Convertion.eightByteToLong(bs);
                break;
            case Types.REAL: 
                // The float-to-long cast drops the fraction; for example, -2.9 gives -2.
                ret = (long) getFloat(parameterIndex);
                break;
            case Types.DOUBLE: 
            case Types.FLOAT: 
                ret = (long) getDouble(parameterIndex);
                break;
            case Types.NUMERIC:
            case Types.DECIMAL: 
                ret = getBigDecimal(parameterIndex).longValue();
                break;
            default:
                String str = getString(parameterIndex);
                try {
                    ret = (Double.valueOf(str)).longValue();
                } catch(NumberFormatException e) {
                    DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_DIGITAL_FORMAT);
                }
                break;
        }
        return ret;
    }

    /**
     * REAL values are four raw bytes holding the IEEE float bits. FLOAT values may be stored in
     * double or float width, DOUBLE values are narrowed from getDouble, and integer and decimal
     * types convert through their own getters.
     */
    public float getFloat(int parameterIndex) throws SQLException {
        checkIndex(parameterIndex);
        float ret = 0;
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return 0;
        }
        int type = params[parameterIndex-1].getJdbcSqlType();
        switch(type) {
            case Types.BOOLEAN: 
            case Types.BIT: 
            case Types.TINYINT: 
                ret = (float) getByte(parameterIndex);
                break;
            case Types.SMALLINT: 
                ret = (float) getShort(parameterIndex);
                break;
            case Types.INTEGER: 
                ret = (float) getInt(parameterIndex);
                break;
            case Types.BIGINT: 
                ret = (float) getLong(parameterIndex);
                break;
            case Types.REAL: 
                // The four bytes become an int that Float.intBitsToFloat reads as the float's bit
                // pattern.
                ret = Float.intBitsToFloat(Convertion.fourByteToInt(bs));
                break;
            case Types.FLOAT: 
            	// the value may arrive as an 8-byte double or a 4-byte float
            	if(bs.length == DmdbType.DATA_DOUBLE_LEN) {
            		double d = Double.longBitsToDouble(Convertion.eightByteToLong(bs));
            		ret = (float)d;
            	} else if(bs.length == DmdbType.DATA_FLOAT_LEN) {
            		ret = Float.intBitsToFloat(Convertion.fourByteToInt(bs));
            	} else {
            		// A FLOAT value whose byte length matches neither width is treated as a bad
            		// numeric format.
            		DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_DIGITAL_FORMAT);
            	}
                break;
            case Types.DOUBLE: 
            	ret = (float) getDouble(parameterIndex);
                break;
            case Types.NUMERIC:
            case Types.DECIMAL: 
                ret = getBigDecimal(parameterIndex).floatValue();
                break;
            default:
                String str = getString(parameterIndex);
                try {
                    ret = (Double.valueOf(str)).floatValue();
                } catch(NumberFormatException e) {
                    DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_DIGITAL_FORMAT);
                }
                break;
        }
        return ret;
    }

    /**
     * DOUBLE and FLOAT values are read as eight raw bytes of IEEE double bits; smaller types widen
     * through their getters, NUMERIC and DECIMAL convert through getBigDecimal, and anything else
     * parses as text.
     */
    public double getDouble(int parameterIndex) throws SQLException {
        checkIndex(parameterIndex);
        double ret = 0;
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return 0;
        }
        int type = params[parameterIndex-1].getJdbcSqlType();
        switch(type) {
            case Types.BOOLEAN: 
            case Types.BIT: 
            case Types.TINYINT: 
                ret = (double) getByte(parameterIndex);
                break;
            case Types.SMALLINT: 
                ret = (double) getShort(parameterIndex);
                break;
            case Types.INTEGER: 
                ret = (double) getInt(parameterIndex);
                break;
            case Types.BIGINT: 
                ret = (double) getLong(parameterIndex);
                break;
            case Types.REAL: 
            	ret = (double) getFloat(parameterIndex);
                break;
            case Types.DOUBLE: 
            case Types.FLOAT: 
                // This branch expects the eight-byte double layout for FLOAT as well, unlike
                // getFloat, which also accepts four bytes.
                ret = Double.longBitsToDouble(Convertion.eightByteToLong(bs));
                break;
            case Types.NUMERIC:
            case Types.DECIMAL: 
                ret = getBigDecimal(parameterIndex).doubleValue();
                break;
            default:
                String str = getString(parameterIndex);
                try {
                    ret = (Double.valueOf(str)).doubleValue();
                } catch(NumberFormatException e) {
                    DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_DIGITAL_FORMAT);
                }
                break;
        }
        return ret;
    }

    /**
     * Decodes with the server-defined scale and then rounds to the caller's scale with HALF_UP;
     * for example, 2.345 at scale 2 gives 2.35 and at scale 0 gives 2. Any registered scale is
     * ignored here.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        checkIndex(parameterIndex);
        BigDecimal bd = getBigDecimalWithServerDefinedScale(parameterIndex);
        if(wasNullFlag) {
            return null;
        }
        // The null check must read wasNullFlag after the helper runs, because the helper is what
        // sets it and returns null for a null value.
        return bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Returns the raw bytes for most types. LOB types carry a header whose first byte says whether
     * the content is inline or must be fetched from the server. The result is then cut to the
     * statement's max field size when that size is positive.
     */
    public byte[] getBytes(int parameterIndex) throws SQLException {
        checkIndex(parameterIndex);
        byte[] data = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            data = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            data = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return null;
        }
        // len starts as the full byte count; only the inline LOB branch changes it, and the size
        // cap below compares against it.
        int len = data.length;

        int type = params[parameterIndex-1].getJdbcSqlType();
        switch(type) {
            case Types.BLOB:
            case Types.CLOB:
            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
                // A LOB value needs at least the one flag byte and four length bytes; anything
                // shorter raises the LOB length error.
                if(data.length < 5) {
                    DBError.throwSQLException(Const.res.getString("error.Lob.length"));
                }
                byte[] lengthBytes, metaDataPointer, chunkSizeBytes;
                boolean realData;

                // When the lowest bit of the first byte is set, the content follows the header
                // inline; every other flag value takes the server-fetch path.
                if((data[0]&0x01) == 0x01) {
                    realData = true;
                } else if((data[0]&0x02) == 0x02) {
                    realData = false;
                } else {
                    realData = false;
                }

                if(realData) { // real data
                    lengthBytes = new byte[4];
                    System.arraycopy(data, 1, lengthBytes, 0, 4);
                    // The stored length is trusted only up to the bytes actually present; for
                    // example, with 15 bytes received and a stated length of 20, len = min(10, 20)
                    // = 10 bytes are copied from offset 5.
                    len = Math.min(data.length-5, Convertion.fourByteToInt(lengthBytes));
                    byte[] buf = new byte[len];
                    System.arraycopy(data, 5, buf, 0, len);
                    data = buf;
                } else { // metadata

                    // In the fetch case, the header holds a locator and a chunk size, and both are
                    // passed on so the content is read from the server through m_csi, starting at
                    // position 1.
                    metaDataPointer = Convertion.getMetaDataPointer(data);
                    chunkSizeBytes = new byte[4];

                    System.arraycopy(data, 1, chunkSizeBytes, 0, 4);
                    int chunkSize = Convertion.fourByteToInt(chunkSizeBytes);

                    data = m_csi.getBlobData(handle, true, metaDataPointer, 1, chunkSize);
                }
                break;
            default:
                break;
        }
        // A max field size of 0 means no limit; for example, with a limit of 4 and 10 bytes, only
        // the first 4 are returned, in a new array.
        int maxFieldSize = getMaxFieldSize();
        if((maxFieldSize > 0) && (len > maxFieldSize)) {
            len = maxFieldSize;
            byte[] buf = new byte[len];
            System.arraycopy(data, 0, buf, 0, len);
            return buf;
        } else {
            return data;
        }
    }

    /**
     * DATE bytes decode straight to a Date, TIMESTAMP values keep their millisecond time as a
     * Date, and all other types are parsed from their text, with a parse failure raising the
     * data-format error.
     */
    public Date getDate(int parameterIndex) throws SQLException {
        checkIndex(parameterIndex);
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return null;
        }
        int type = params[parameterIndex-1].getJdbcSqlType();

        // The DmdbDateTime is built before the switch even though the default branch works from
        // text instead.
        DmdbDateTime dt = new DmdbDateTime(bs);    
        switch(type) {
            case Types.DATE: 
                return dt.getDate();
            case Types.TIMESTAMP: 
                return new Date(dt.getTimestamp().getTime());
            default:
                // Any exception from parsing the text, not only a format error, is reported as the
                // data-format error.
                try {
                    return DmdbDateTime.getDateByString(getString(parameterIndex));
                } catch(Exception ex) {
                    DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_DATA_FORMAT);
                }
        }
        // Java needs a return after the switch because the catch block does not end in one.
        return Date.valueOf("1900-01-01");
    }

    /**
     * TIME bytes decode straight to a Time, and TIMESTAMP values keep their millisecond time as a
     * Time. Other types go through Time.valueOf, so their text must be in hh:mm:ss form or the
     * time-format error is raised.
     */
    public Time getTime(int parameterIndex) throws SQLException {
        checkIndex(parameterIndex);
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return null;
        }
        if(wasNullFlag) {
            return null;
        }
        int type = params[parameterIndex-1].getJdbcSqlType();

        // The DmdbDateTime is built here for the two binary branches; the default branch ignores
        // it and works from text.
        DmdbDateTime dt = new DmdbDateTime(bs);
        switch(type) {
            case Types.TIME: 
                return dt.getTime();
            case Types.TIMESTAMP: 
                return new Time(dt.getTimestamp().getTime());
            default:
                try {
                    return Time.valueOf(getString(parameterIndex));
                } catch(Exception ex) {
                    DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_TIME_FORMAT);
                }
        }
        return Time.valueOf("00:00:00");
    }

    /**
     * DATE and TIME values widen to a Timestamp through their millisecond time, TIMESTAMP bytes
     * decode directly, and other types parse from text, with failures raising the datetime-format
     * error.
     */
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        checkIndex(parameterIndex);
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return null;
        }
        int type = params[parameterIndex-1].getJdbcSqlType();

        DmdbDateTime dt = new DmdbDateTime(bs);    
        switch(type) {
            case Types.DATE: 
                return new Timestamp(dt.getDate().getTime());
            case Types.TIME: 
                return new Timestamp(dt.getTime().getTime());
            case Types.TIMESTAMP: 
                return dt.getTimestamp();
            default:
                try {
                    // Parsing is done by DmdbDateTime.getTimestampByString rather than
                    // Timestamp.valueOf, so the text format it accepts is whatever that parser
                    // allows.
                    return DmdbDateTime.getTimestampByString(getString(parameterIndex));
                } catch(Exception ex) {
                    DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_DATETIME_FORMAT);
                }
        }
        return Timestamp.valueOf("1900-01-01 00:00:00");
    }

    /**
     * Chooses the Java type from the registered SQL type, not the parameter's own type. A cursor
     * registration returns the statement's current result set even when the value is null. Without
     * a registration, a non-null value raises the unknown-type error, and types not listed fall
     * back to getBytes.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        checkIndex(parameterIndex);
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
        }
        
        // This is read before the null check so that a cursor output can return its result set
        // even when the parameter itself is reported as null.
        int registeredJdbcSqlType = params[parameterIndex-1].getRegisterParamType();
        // cursor out parameter
        if (registeredJdbcSqlType == DmdbType.CURSOR){
        	return this.getResultSet();
        }
        
        if(wasNullFlag) {
            return null;
        }
        
        // A non-null value with no registered type cannot be mapped, so an error is raised instead
        // of guessing a type.
        if (!params[parameterIndex-1].hasRegisterType()) {
        	DBError.throwSQLException(ErrorDefinition.ECJDBC_UNKNOWN_PARAMETER_TYPE);
        }
        
        switch(registeredJdbcSqlType) {
            case Types.BOOLEAN: 
            case Types.BIT: 
                return new Boolean(getBoolean(parameterIndex));
            case Types.TINYINT: 
            case Types.SMALLINT: 
            case Types.INTEGER: 
                return new Integer(getInt(parameterIndex));
            case Types.BIGINT: 
                return new Long(getLong(parameterIndex));
            case Types.FLOAT: 
                return new Float(getDouble(parameterIndex));
            case Types.DOUBLE: 
                return new Double(getDouble(parameterIndex));
            case Types.REAL: 
                return new Float(getFloat(parameterIndex));
            case Types.CHAR: 
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return getString(parameterIndex);

            case Types.NUMERIC: 
            case Types.DECIMAL: 
                return getBigDecimal(parameterIndex);

            case Types.DATE: 
                return getDate(parameterIndex);

            case Types.TIME: 
                return getTime(parameterIndex);

            case Types.TIMESTAMP: 
                return getTimestamp(parameterIndex);
            case Types.BLOB:
                return getBlob(parameterIndex);
            case Types.CLOB:
                return getClob(parameterIndex);
            // JAVA_OBJECT is mapped by the driver's internal data type, and only the two interval
            // kinds are recognized; any other kind falls through to the raw bytes.
            case Types.JAVA_OBJECT: 
                int dataType = params[parameterIndex-1].getCType();
                if(dataType == DmdbType.DATA_INTERVAL_DT) {
                    return getINTERVALDT(parameterIndex);
                } else if(dataType == DmdbType.DATA_INTERVAL_YM) {
                    return getINTERVALYM(parameterIndex);
                }
                break;
        }
        // Types that are not listed, and JAVA_OBJECT values that are not intervals, are returned
        // as byte arrays, with LOB headers stripped and the size cap applied.
        return getBytes(parameterIndex);
    }


    /**
     * Decodes with the server-defined scale and then rounds HALF_UP to the registered scale, but
     * only when both a type and a scale were registered; otherwise the decoded scale is kept.
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        checkIndex(parameterIndex);
        BigDecimal bd = getBigDecimalWithServerDefinedScale(parameterIndex);
        if(wasNullFlag) {
            return null;
        }
        if(params[parameterIndex-1].hasRegisterType() && params[parameterIndex-1].hasRegisterScale()) {
        	int scale = params[parameterIndex-1].getRegisterParamScale();
            return bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
        }else {
            return bd;
        }
    }
    
    /**
     * Shared decoder for both getBigDecimal overloads. It does not check the index itself, so its
     * callers must do so. It sets wasNullFlag and returns null for a null value. Integer and
     * floating types convert exactly through their getters, so a REAL of 0.1 yields the full
     * binary expansion rather than 0.1.
     */
    private BigDecimal getBigDecimalWithServerDefinedScale(int parameterIndex) throws SQLException {
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return null;
        }
        int type = params[parameterIndex-1].getJdbcSqlType();
        BigDecimal ret = null;
        switch(type) {
            case Types.BOOLEAN: 
            case Types.BIT: 
            case Types.TINYINT: 
                ret = new BigDecimal(getByte(parameterIndex));
                break;
            case Types.SMALLINT: 
                ret = new BigDecimal(getShort(parameterIndex));
                break;
            case Types.INTEGER: 
                ret = new BigDecimal(getInt(parameterIndex));
                break;
            case Types.BIGINT: 
                ret = new BigDecimal(getLong(parameterIndex));
                break;
            case Types.REAL: 
                ret = new BigDecimal(getFloat(parameterIndex));
                break;
            case Types.DOUBLE: 
            case Types.FLOAT: 
                ret = new BigDecimal(getDouble(parameterIndex));
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                // The scale comes from registerOutParameter when one was given, and from the
                // server's parameter description otherwise; the precision is used only for the
                // odd-precision trim below.
                int CType = params[parameterIndex-1].getCType();
            	int prec = params[parameterIndex-1].getPrecision();
            	int scale;
            	if(params[parameterIndex-1].hasRegisterScale()) {
            		scale = params[parameterIndex-1].getRegisterParamScale();
            	} else {
            		scale = params[parameterIndex-1].getScale();
            	}
                // Two byte layouts are handled: a packed digit-per-nibble form, and a scaled
                // eight-byte integer.
                if(CType == DmdbType.DATA_DEC) {
                    // packed decimal: two nibbles per byte, low nibble first
                    String s = null;
                	try {
                		int tmp;
                        StringBuffer sb = new StringBuffer(10);                        
                        // Each byte gives two characters, low nibble first; for example, byte 0x21
                        // appends 1 then 2, giving "12". Nibbles above 0x0c are appended as their
                        // decimal numbers.
                        for(int j = 0; j < bs.length; j++){
                        	tmp = (bs[j])&0x0f;
                			switch(tmp){
                				case 0x0a:sb.append('.');break; // '.'
                				case 0x0b:sb.append('+');break; // '+'
                				case 0x0c:sb.append('-');break; // '-'
                				default:sb.append(tmp);
                			}
                			tmp = ((bs[j]) >>>4)&0x0f;
                			switch(tmp){
                				case 0x0a:sb.append('.');break; // '.'
                				case 0x0b:sb.append('+');break; // '+'
                				case 0x0c:sb.append('-');break; // '-'
                				default:sb.append(tmp);
                			}
                        }
                        
                    	s = sb.toString();
                    	
                    	// A leading '0' produced by the first nibble is dropped; for example,
                    	// "012.5" becomes "12.5".
                    	if(s.charAt(0) == '0'){
                    		s = s.substring(1);
                    	}
                    	
                        // A sign character found after the first position marks the end of the
                        // digits, so everything from it on is cut; for example, "12.5-0" becomes
                        // "12.5".
                        if(s.indexOf("-", 1) != -1) {
                            s = s.substring(0, s.indexOf("-", 1));
                        }
                        if(s.indexOf("+", 1) != -1) {
                            s = s.substring(0, s.indexOf("+", 1));
                        }
                        // A second '.' also ends the number, so text from it onward is dropped.
                        int dotIndex = s.indexOf(".");
                        if(s.indexOf(".", dotIndex+1) != -1) {
                            s = s.substring(0, s.indexOf(".", dotIndex + 1));
                        }                        
                        
                        // With an odd precision, extra fraction digits beyond the scale are cut
                        // off without rounding; for example, "12.3456" at scale 2 becomes "12.34"
                        // before setScale.
                        if(prec%2!=0){
                        	int ind = s.indexOf('.');
                        	if(ind>-1){
                        		if( s.length()-ind-1 >scale){
                       			 	s = s.substring(0,ind)+s.substring(ind, ind+scale+1);                        			
                        		}
                        	}
                        	
                        }

                        // The parsed text is then given exactly the target scale, with HALF_UP
                        // rounding in case it carries more digits.
                        ret = new BigDecimal(s);
                        ret = ret.setScale(scale, BigDecimal.ROUND_HALF_UP); 
                	} catch(NumberFormatException e) {
                	    DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_BIGDIGITAL_FORMAT);
                	}
                } else {                    
                	// The non-packed form is an integer of unscaled digits; the decimal point is
                	// put back by inserting it scale places from the right.
                	long tmp = Convertion.eightByteToLong(bs);
                	String s = ""+tmp;
                	int len = s.length();
                	// When the digits do not reach past the point, zeros are padded in front; for
                	// example, 5 at scale 3 becomes "005" and then "0.005".
                	if(len <= scale) {
                		for(int k = 0; k < (scale-len); k++) {
                			s = "0" + s;
                		}
                		s = "0." + s;
                	}else{
                		// Otherwise the point goes scale places from the right; for example, 12345
                		// at scale 2 becomes "123.45".
                		String subStr1 = s.substring(0, len-scale);
                		String subStr2 = s.substring(len-scale);
                		s = subStr1+"."+subStr2;
                	}
                	ret = new BigDecimal(s);
                	ret = ret.setScale(scale, BigDecimal.ROUND_HALF_UP);                   
                }
                break;
            default:
                // Other types reach BigDecimal through their text, so character data must be in
                // plain numeric form or the big-digital-format error is raised.
                String str = getString(parameterIndex);
                try {
                    ret = new BigDecimal(str);
                } catch(NumberFormatException e) { 
                    DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_BIGDIGITAL_FORMAT);
                }
                break;
        }
        return ret;
    }

    /**
     * Type maps are not supported; the error helper is called, and null is returned only if it
     * comes back.
     */
    public Object getObject(int parameterIndex, Map map) throws SQLException {
    	DBError.throwUnsupportedSQLException();
        return null;
    }

    public Ref getRef(int parameterIndex) throws SQLException {
    	DBError.throwUnsupportedSQLException();
        return null;
    }

    /**
     * Wraps the raw LOB bytes, header included, in a DmdbBlob that keeps this statement and the
     * index, rather than stripping them as getBytes does.
     */
    public Blob getBlob(int parameterIndex) throws SQLException {
    	checkIndex(parameterIndex);
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return null;
        }
        return new DmdbBlob(this, parameterIndex, bs);
    }

    /**
     * Like getBlob, but wraps the raw bytes in a DmdbClob that also keeps this statement and the
     * index.
     */
    public Clob getClob(int parameterIndex) throws SQLException {
    	checkIndex(parameterIndex);
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return null;
        }
        return new DmdbClob(this, parameterIndex, bs);
    }

    public Array getArray(int parameterIndex) throws SQLException {
    	DBError.throwUnsupportedSQLException();
        return null;
    }

    /**
     * Reads the Date, then clears the caller's calendar and loads it with the value's millisecond
     * time; the result is built from that calendar, which is left holding the value.
     */
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
    	checkIndex(parameterIndex);
    	 Date d = getDate(parameterIndex); 
		 if(wasNullFlag){
			    return null;
		 } 
		 cal.clear();
		 cal.setTimeInMillis(d.getTime()); 
		 return new Date(cal.getTime().getTime());
    }

    /**
     * Same pattern as the calendar getDate, applied to the Time value.
     */
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {

    	checkIndex(parameterIndex);
	    Time time = getTime(parameterIndex); 
	    if(wasNullFlag){
	    	return null;
	    }
	    cal.clear();
	    cal.setTimeInMillis(time.getTime()); 
	    return new Time(cal.getTime().getTime());
    }

    /**
     * Same pattern as the calendar getDate; the Timestamp is rebuilt from the calendar's
     * millisecond time.
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
    	checkIndex(parameterIndex);
    	Timestamp timestamp = getTimestamp(parameterIndex);
    	if(wasNullFlag){
    		return null;
    	}     
    	cal.clear();
    	cal.setTimeInMillis(timestamp.getTime()); 
    	return new Timestamp(cal.getTime().getTime());
    }

    /**
     * Registration by type name is not supported, so the name-based overload below that forwards
     * here ends in the same error.
     */
    public synchronized void registerOutParameter(int paramIndex, int sqlType,
                                                  String typeName) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }
    
    /**
     * Name lookup raises the invalid-name error before anything is registered, so an unknown name
     * leaves every registration as it was.
     */
    public synchronized void registerOutParameter(String parameterName,int sqlType)
    throws SQLException 
    {
    	
    	int parameterIndex = getParamIndex(parameterName);
    	registerOutParameter(parameterIndex, sqlType);
    }

    public synchronized void registerOutParameter(String parameterName,int sqlType,int scale)
    throws SQLException
    {
    	int parameterIndex = getParamIndex(parameterName);
    	registerOutParameter(parameterIndex,sqlType,scale);
    }

    public synchronized void registerOutParameter(String parameterName,int sqlType,String typeName)
    throws SQLException 
    {
    	int parameterIndex = getParamIndex(parameterName);
    	registerOutParameter(parameterIndex,sqlType,typeName);
    }

    public URL getURL(int parameterIndex) throws SQLException {
    	DBError.throwUnsupportedSQLException();
    	return null;

    }

    public void setURL(String parameterName, URL val) throws SQLException {
    	DBError.throwUnsupportedSQLException();
    }

    /**
     * Each named setter below resolves the name and then calls the inherited index-based setter
     * with the same arguments.
     */
    public void setNull(String parameterName, int sqlType) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setNull(parameterIndex,sqlType);
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setBoolean(parameterIndex,x);
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setByte(parameterIndex,x);
    }

    public void setShort(String parameterName, short x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setShort(parameterIndex,x);
    }

    public void setInt(String parameterName, int x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setInt(parameterIndex,x);

    }

    public void setLong(String parameterName, long x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setLong(parameterIndex,x);

    }

    public void setFloat(String parameterName, float x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setFloat(parameterIndex,x);

    }

    public void setDouble(String parameterName, double x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setDouble(parameterIndex,x);
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setBigDecimal(parameterIndex,x);
    }

    public void setString(String parameterName, String x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setString(parameterIndex,x);
    }

    public void setBytes(String parameterName, byte [] x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setBytes(parameterIndex,x);
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setDate(parameterIndex,x);
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setTime(parameterIndex,x);
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setTimestamp(parameterIndex,x);
    }

    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setAsciiStream(parameterIndex,x,length);
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setBinaryStream(parameterIndex,x,length);
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {

        int parameterIndex = getParamIndex(parameterName);
        setObject(parameterIndex,x,targetSqlType,scale);
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setObject(parameterIndex,x,targetSqlType);
    }

    public void setObject(String parameterName, Object x) throws SQLException {

        int parameterIndex = getParamIndex(parameterName);
        setObject(parameterIndex,x);
    }

    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setCharacterStream(parameterIndex,reader,length);
    }

    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {

        int parameterIndex = getParamIndex(parameterName);
        setDate(parameterIndex,x,cal);
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {

        int parameterIndex = getParamIndex(parameterName);
        setTime(parameterIndex,x,cal);
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setTimestamp(parameterIndex,x,cal);
    }
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setNull(parameterIndex,sqlType,typeName);
    }
    /**
     * The named getters below call the index-based getters, so they set wasNullFlag in the same
     * way.
     */
    public String getString(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getString(parameterIndex);
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getBoolean(parameterIndex);
    }

    public byte getByte(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getByte(parameterIndex);
    }

    public short getShort(String parameterName) throws SQLException {

        int parameterIndex = getParamIndex(parameterName);
        return getShort(parameterIndex);
    }

    public int getInt(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getInt(parameterIndex);
    }

    public long getLong(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getLong(parameterIndex);
    }

    public float getFloat(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getFloat(parameterIndex);
    }

    public double getDouble(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getDouble(parameterIndex);
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getBytes(parameterIndex);
    }

    public Date getDate(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);

        return getDate(parameterIndex);
    }

    public Time getTime(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getTime(parameterIndex);
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getTimestamp(parameterIndex);
    }

    public Object getObject(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getObject(parameterIndex);
    }


    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getBigDecimal(parameterIndex);
    }

    /**
     * This resolves the name first and then reaches the unsupported index-based map overload, so
     * an unknown name raises the invalid-name error instead.
     */
    public Object getObject(String parameterName, Map map) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getObject(parameterIndex,map);
    }

    public Ref getRef(String parameterName) throws SQLException {
    	DBError.throwUnsupportedSQLException();
    	return null;
    }

    public Blob getBlob(String parameterName) throws SQLException {

        int parameterIndex = getParamIndex(parameterName);
        return getBlob(parameterIndex);
    }

    public Clob getClob(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getClob(parameterIndex);    }

    public Array getArray(String parameterName) throws SQLException {
    	DBError.throwUnsupportedSQLException();
    	return null;
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getDate(parameterIndex,cal);
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getTime(parameterIndex,cal);
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getTimestamp(parameterIndex,cal);
    }

    /**
     * Unknown names are reported before the unsupported index-based getURL is reached.
     */
    public URL getURL(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getURL(parameterIndex);
    }
	
	/**
	 * Returns a year-month interval with the parameter's precision. The raw bytes are used when
	 * the internal type is a year-month interval; any other type is parsed from its text by the
	 * DmdbIntervalYM string constructor.
	 */
	public DmdbIntervalYM getINTERVALYM(int parameterIndex) throws SQLException {
    	checkIndex(parameterIndex);
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return null;
        }
        int type = params[parameterIndex-1].getCType();
        switch(type) {
            case DmdbType.DATA_INTERVAL_YM:
                return new DmdbIntervalYM(bs, params[parameterIndex-1].getPrecision());
            default:
                String str = getString(parameterIndex);
                return new DmdbIntervalYM(str, params[parameterIndex-1].getPrecision());
        }
    }
	
	public DmdbIntervalYM getINTERVALYM(String parameterName) throws SQLException {
        return getINTERVALYM(getParamIndex(parameterName));
    }

    /**
     * Returns a day-time interval built with the parameter's precision and scale, from the raw
     * bytes when the internal type is a day-time interval and from text otherwise.
     */
    public DmdbIntervalDT getINTERVALDT(int parameterIndex) throws SQLException {
    	checkIndex(parameterIndex);
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return null;
        }
        int type = params[parameterIndex-1].getCType();
        switch(type) {
            case DmdbType.DATA_INTERVAL_DT:
                return new DmdbIntervalDT(bs, params[parameterIndex-1].getPrecision(), params[parameterIndex-1].getScale());
            default:
                String str = getString(parameterIndex);
                return new DmdbIntervalDT(str, params[parameterIndex-1].getPrecision(), params[parameterIndex-1].getScale());
        }
    }

    public DmdbIntervalDT getINTERVALDT(String parameterName) throws SQLException {
        return getINTERVALDT(getParamIndex(parameterName));
    }

    /**
     * Returns a DmdbTime from TIME bytes directly, from a DATETIME value by way of its Timestamp,
     * or from the text of any other type.
     */
    public DmdbTime getTIME(int parameterIndex) throws SQLException {
    	checkIndex(parameterIndex);
        byte[] bs = null;
        if(params[parameterIndex-1].getInOutType() == Const.DM_PARA_IO_IN) {
        	wasNullFlag = params[parameterIndex-1].getIsInDataNull();
            bs = params[parameterIndex-1].getInValue();
        }else{
        	wasNullFlag = params[parameterIndex-1].getIsOutDataNull();
            bs = params[parameterIndex-1].getOutValue();
        }
        if(wasNullFlag) {
            return null;
        }
        int type = params[parameterIndex-1].getCType();
        switch(type) {
            case DmdbType.DATA_TIME:
                return new DmdbTime(bs);
            case DmdbType.DATA_DATETIME:
                Timestamp ts = getTimestamp(parameterIndex);
                // Builds "time.nanos" text for DmdbTime, with the nanosecond count appended as a
                // plain number; for example, 10:20:30 and 500000000 nanoseconds give
                // "10:20:30.500000000".
                String str = String.valueOf(new Time(ts.getTime()))+"."+ts.getNanos();
                return new DmdbTime(str);
            default:
                String str1 = getString(parameterIndex);
                return new DmdbTime(str1);
        }
    }

    public DmdbTime getTIME(String parameterName) throws SQLException {
    	int index = getParamIndex(parameterName);
        return getTIME(index);
    }

    public void setTIME(String parameterName, DmdbTime t) throws java.sql.SQLException {
    	int parameterIndex = getParamIndex(parameterName);
    	setTIME(parameterIndex,t);
    }
    
    public void setINTERVALDT(String parameterName, DmdbIntervalDT dt) throws SQLException {
    	int parameterIndex = getParamIndex(parameterName);
        setINTERVALDT(parameterIndex,dt);
    }

    public void setINTERVALYM(String parameterName, DmdbIntervalYM ym) throws SQLException {
    	int parameterIndex = getParamIndex(parameterName);
        setINTERVALYM(parameterIndex,ym);
    }

    /**
     * Linear, case-insensitive search over the parameter names that returns the first match as a
     * 1-based index; for example, with names A and b, "B" gives 2. A name with no match raises the
     * invalid-name error.
     */
    private int getParamIndex(String paramName) throws SQLException{
    	int index=-1;
    	int CountNum = dbInfo.getParameterCount();
    	for(int i = 0; i<CountNum;i++){
    		if(params[i].getName().equalsIgnoreCase(paramName))
    		{
    			index = i;
    			break;
    		}
    	}
    	if(index == -1) DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_PARAMETER_NAME);
    	// The loop index is 0-based, so one is added to match the indexes the other methods take.
    	return index+1;

    }


    @Override
    public String getPrintMsg() { return printMsg; }

    /**
     * Clears the null flag along with the inherited state, so a reused statement does not report a
     * null left over from an earlier call.
     */
    @Override
    void resetState() throws SQLException {
        super.resetState();
        wasNullFlag=false;
    }

    /**
     * The inherited close runs first, and the null flag is cleared after it.
     */
    @Override
    public synchronized void close() throws SQLException {
        super.close();
        wasNullFlag=false;
    }

    /**
     * Typed getObject, the stream, NClob, RowId and SQLXML getters below are not supported and
     * always call the unsupported-operation helper.
     */
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public java.sql.NClob getNClob(String parameterName) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    /**
     * National strings are read the same way as ordinary strings, so the server encoding is used
     * for them as well.
     */
    public String getNString(int parameterIndex) throws SQLException {
        return getString(parameterIndex);
    }

    public String getNString(String parameterName) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        return getString(parameterIndex);
    }

    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public java.sql.RowId getRowId(String parameterName) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    /**
     * Stream and LOB setters without a length are not supported; the overloads that take a length
     * resolve the name and call the inherited setter.
     */
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setAsciiStream(parameterIndex,x,length);
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setBinaryStream(parameterIndex,x,length);
    }

    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setCharacterStream(parameterIndex,reader,length);
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setBlob(parameterIndex,x);
    }

    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setBlob(parameterIndex,inputStream,length);
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setClob(parameterIndex,x);
    }

    public void setClob(String parameterName, Reader reader) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setClob(parameterIndex,reader,length);
    }

    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setNCharacterStream(parameterIndex,value,length);
    }

    public void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setNClob(parameterIndex,value);
    }

    public void setNClob(String parameterName, Reader reader) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setNClob(parameterIndex,reader,length);
    }

    public void setNString(String parameterName, String value) throws SQLException {
        int parameterIndex = getParamIndex(parameterName);
        setNString(parameterIndex,value);
    }

    public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

}
