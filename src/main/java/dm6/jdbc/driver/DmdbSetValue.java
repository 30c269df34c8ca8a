/*
 * Turns a Java value into the bytes held by a DmdbParamValue, choosing the encoding from the
 * java.sql.Types code (sqlType) and, in some branches, the column type code (cType), precision and
 * scale. When the Java type matches the target, a setter writes bytes directly. Otherwise it
 * widens, narrows, parses or formats the value and calls the setter for the matching Java type, so
 * setBoolean to DECIMAL runs setBoolean, then setBigDecimal, then the decimal encoding. Null
 * object arguments, and blank strings for most non-character targets, end in setNull. Combinations
 * not listed raise a data-conversion SQLException through DBError, and the only state shared
 * between calls is the server encoding name.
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

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Converts Java values into parameter bytes according to the target SQL type.
 */

public class DmdbSetValue {
	/**
	 * Charset name that setString passes to String.getBytes for CHAR, VARCHAR, LONGVARCHAR and
	 * CLOB targets; when null the platform default charset is used. Binary targets and
	 * setUnicodeStream use the default charset regardless.
	 */
	String serverEncoding;
	
	/**
	 * Only stores the encoding name; null is accepted and means the default charset.
	 */
	public DmdbSetValue(String serverEncoding){
		this.serverEncoding = serverEncoding;
	}

	/**
	 * Every null or blank shortcut in the class ends here, marking the parameter as an input NULL
	 * instead of storing bytes.
	 */
	void setNull(DmdbParamValue paraVal) throws SQLException{
		paraVal.setInNull();
	}
	
	/**
	 * Maps true/false to 1/0 and sends that number to the numeric setter for the target, so
	 * numeric columns receive 1 or 0. Character targets receive the words "true"/"false" instead,
	 * and date, time and binary targets are refused.
	 */
	void setBoolean(DmdbParamValue paraVal, boolean x, int sqlType, int cType, int prec, int scale) throws SQLException{
		int V = x?1:0;

		switch(sqlType){		
		// BIT and TINYINT both go through setByte, which writes the 0 or 1 byte unchanged.
		case Types.BIT :
		case Types.TINYINT :
			setByte(paraVal, (byte)V, sqlType, cType, prec, scale);
			break;
			
		case Types.SMALLINT :
			setShort(paraVal, (short)V, sqlType, cType, prec, scale);
			break;
		
		case Types.INTEGER :
			setInt(paraVal, V, sqlType, cType, prec, scale);
			break;

		case Types.BIGINT :
			setLong(paraVal, V, sqlType, cType, prec, scale);
			break;
					
		case Types.REAL :
			setFloat(paraVal, V, sqlType, cType, prec, scale);
			break;
			
		case Types.DOUBLE :
		case Types.FLOAT :
			setDouble(paraVal, V, sqlType, cType, prec, scale);
			break;
			
        // Written here rather than through setByte because setByte would send BOOLEAN straight
        // back to setBoolean.
        case Types.BOOLEAN:
            paraVal.setInValue(Convertion.byteToByteArray((byte)V));
            break;
            
		case Types.DECIMAL :
		case Types.NUMERIC :
			// The BigDecimal is 1 or 0 with scale 0; setBigDecimal then rescales it to the column
			// scale, e.g. 1.00 at scale 2.
			setBigDecimal(paraVal, new BigDecimal((double)V), sqlType, cType, prec, scale);
			break;
			
		case Types.CHAR :
		case Types.VARCHAR :
		case Types.LONGVARCHAR :
		case Types.CLOB :
			// String.valueOf on the boolean gives "true" or "false", which setString then checks
			// against prec, so a CHAR(3) column rejects "false".
			setString(paraVal, String.valueOf(x), sqlType, cType, prec, scale);
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}
	
	/**
	 * TINYINT takes the byte as is. Wider numeric, decimal and character targets receive the
	 * widened value. BIT and BOOLEAN reduce it to zero or nonzero.
	 */
	void setByte(DmdbParamValue paraVal, byte x, int sqlType, int cType, int prec, int scale) throws SQLException{
		switch(sqlType){
        case Types.BIT:
        	if(x > Byte.MAX_VALUE || x < Byte.MIN_VALUE){
        		DBError.throwSQLException(ErrorDefinition.ECJDBC_OVER_FLOW);
        	}
        	// Any nonzero byte becomes 1, e.g. -5 stores 1 and 0 stores 0, so BIT only ever
        	// carries 0 or 1.
        	if(x==0) x=0;
        	else x=1;
        	paraVal.setInValue(Convertion.byteToByteArray(x));
        	break;
		case Types.TINYINT :
			paraVal.setInValue(Convertion.byteToByteArray(x));
			break;

		case Types.BIGINT :
			setLong(paraVal, x, sqlType, cType, prec, scale);
			break;

		case Types.SMALLINT :
			setShort(paraVal, x, sqlType, cType, prec, scale);
			break;

		case Types.INTEGER :
			setInt(paraVal, x, sqlType, cType, prec, scale);
			break;
					
		case Types.REAL :
			setFloat(paraVal, x, sqlType, cType, prec, scale);
			break;
			
		case Types.DOUBLE :
		case Types.FLOAT :
			setDouble(paraVal, x, sqlType, cType, prec, scale);
			break;
			
		case Types.DECIMAL :
		case Types.NUMERIC :
			// Every byte value converts to double exactly, so the BigDecimal equals x before
			// setBigDecimal rounds it to the scale.
			setBigDecimal(paraVal, new BigDecimal((double)x), sqlType, cType, prec, scale);
			break;
			
		case Types.CHAR :
		case Types.VARCHAR :
		case Types.LONGVARCHAR :
		case Types.CLOB :
			setString(paraVal, String.valueOf(x), sqlType, cType, prec, scale);
			break;
			
		case Types.BOOLEAN :
			// setBoolean writes Types.BOOLEAN itself, so this call does not come back into
			// setByte.
			setBoolean(paraVal, x != 0, sqlType, cType, prec, scale);
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}

	
	/**
	 * SMALLINT is written directly. Narrower targets are range-checked against the byte range
	 * before the cast, so 200 raises ECJDBC_OVER_FLOW for both TINYINT and BIT, even though BIT
	 * would only store 1.
	 */
	void setShort(DmdbParamValue paraVal, short x, int sqlType, int cType, int prec, int scale) throws SQLException{
		switch(sqlType){
        case Types.BIT:
        	if(x > Byte.MAX_VALUE || x < Byte.MIN_VALUE){
        		DBError.throwSQLException(ErrorDefinition.ECJDBC_OVER_FLOW);
        	}
        	// Only values already inside the byte range get here, and they collapse to 0 or 1
        	// before setByte writes them.
        	if(x==0) x=0;
        	else x=1;
        	setByte(paraVal, (byte)x, sqlType, cType, prec, scale);
        	break;
		case Types.TINYINT :
        	// Without this check the (byte) cast below would wrap, e.g. 300 would arrive as 44.
        	if(x > Byte.MAX_VALUE || x < Byte.MIN_VALUE){
        		DBError.throwSQLException(ErrorDefinition.ECJDBC_OVER_FLOW);
        	}
			setByte(paraVal, (byte)x, sqlType, cType, prec, scale);
			break;

		case Types.BIGINT :
			setLong(paraVal, x, sqlType, cType, prec, scale);
			break;

		case Types.SMALLINT :
			paraVal.setInValue(Convertion.shortToByteArray(x));
			break;

		case Types.INTEGER :
			setInt(paraVal, x, sqlType, cType, prec, scale);
			break;
					
		case Types.REAL :
			setFloat(paraVal, x, sqlType, cType, prec, scale);
			break;
			
		case Types.DOUBLE :
		case Types.FLOAT :
			setDouble(paraVal, x, sqlType, cType, prec, scale);
			break;
			
		case Types.DECIMAL :
		case Types.NUMERIC :
			setBigDecimal(paraVal, new BigDecimal((double)x), sqlType, cType, prec, scale);
			break;
			
		case Types.CHAR :
		case Types.VARCHAR :
		case Types.LONGVARCHAR :
		case Types.CLOB :
			setString(paraVal, String.valueOf(x), sqlType, cType, prec, scale);
			break;
			
		case Types.BOOLEAN :
			setBoolean(paraVal, x != 0, sqlType, cType, prec, scale);
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}

	
	/**
	 * INTEGER is written directly and BINARY gets the raw big-endian bytes. Narrower integer
	 * targets are range-checked before casting, and other numeric, decimal and character targets
	 * are delegated.
	 */
	void setInt(DmdbParamValue paraVal, int x, int sqlType, int cType, int prec, int scale) throws SQLException{
		switch(sqlType){		
        case Types.BIT:
        	if(x > Byte.MAX_VALUE || x < Byte.MIN_VALUE){
        		DBError.throwSQLException(ErrorDefinition.ECJDBC_OVER_FLOW);
        	}
        	if(x==0) x=0;
        	else x=1;
        	setByte(paraVal, (byte)x, sqlType, cType, prec, scale);
        	break;
		case Types.TINYINT :
        	if(x > Byte.MAX_VALUE || x < Byte.MIN_VALUE){
        		DBError.throwSQLException(ErrorDefinition.ECJDBC_OVER_FLOW);
        	}
			setByte(paraVal, (byte)x, sqlType, cType, prec, scale);
			break;
			
		case Types.BIGINT :
			setLong(paraVal, x, sqlType, cType, prec, scale);
			break;
			
		case Types.SMALLINT :
			// Guards the (short) cast, which would otherwise wrap 40000 to -25536.
			if(x > Short.MAX_VALUE || x < Short.MIN_VALUE){
				DBError.throwSQLException(ErrorDefinition.ECJDBC_OVER_FLOW);
			}
			setShort(paraVal, (short)x, sqlType, cType, prec, scale);
			break;
			
		case Types.INTEGER: 
			paraVal.setInValue(Convertion.IntToByteArray(x));
			break;
		
		case Types.BINARY:
			// 大端字节序，按 prec 右对齐
			byte[] b = new byte[4];
			// c has exactly prec bytes, and a fresh array starts zero-filled, so for prec above 4
			// the unused leading bytes are 0.
			byte[] c = new byte[prec];
			int position =3;
			// Filling from index 3 down leaves the most significant byte at b[0], e.g. 0x01020304
			// gives {1,2,3,4}.
			b[position--] = (byte)(x & 0xff);
			b[position--] = (byte)(x >>> 8);
			b[position--] = (byte)(x >>> 16);
			b[position--] = (byte)(x >>> 24);
			
			// With prec 2 the low-order bytes {3,4} are kept and the high ones dropped. With prec
			// 6 the four bytes land at the end as {0,0,1,2,3,4}.
			if(prec<=b.length){
				System.arraycopy(b, b.length-prec, c, 0, prec);
			}else{
				System.arraycopy(b, 0, c, prec-b.length, b.length);
			}
			// c.length already equals prec, so the BINARY branch of setBytes stores c without
			// padding or cutting.
			setBytes(paraVal,c,sqlType,cType,prec,scale);
			break;
			
		case Types.REAL :
			setFloat(paraVal, x, sqlType, cType, prec, scale);
			break;
			
		case Types.DOUBLE :
		case Types.FLOAT :
			setDouble(paraVal, x, sqlType, cType, prec, scale);
			break;
			
		case Types.DECIMAL :
		case Types.NUMERIC :
			// Every int converts to double exactly, so no digits are lost on the way to
			// setBigDecimal.
			setBigDecimal(paraVal, new BigDecimal((double)x), sqlType, cType, prec, scale);
			break;
			
		case Types.CHAR :
		case Types.VARCHAR :
		case Types.LONGVARCHAR :
		case Types.CLOB :
			// The decimal text, e.g. "-42", is then checked by setString against prec as encoded
			// bytes.
			setString(paraVal, String.valueOf(x), sqlType, cType, prec, scale);
			break;
			
		case Types.BOOLEAN :
			setBoolean(paraVal, x != 0, sqlType, cType, prec, scale);
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}
	
	/**
	 * Besides the integer, binary, float, decimal, character and boolean targets, long also feeds
	 * temporal types. TIME reads x as epoch milliseconds, while DATE and TIMESTAMP read x as a
	 * count of days.
	 */
	void setLong(DmdbParamValue paraVal, long x, int sqlType, int cType, int prec, int scale) throws SQLException{
		switch(sqlType){		
        case Types.BIT:
        	if(x > Byte.MAX_VALUE || x < Byte.MIN_VALUE){
        		DBError.throwSQLException(ErrorDefinition.ECJDBC_OVER_FLOW);
        	}
        	if(x==0) x=0;
        	else x=1;
        	setByte(paraVal, (byte)x, sqlType, cType, prec, scale);
        	break;
		case Types.TINYINT :
        	if(x > Byte.MAX_VALUE || x < Byte.MIN_VALUE){
        		DBError.throwSQLException(ErrorDefinition.ECJDBC_OVER_FLOW);
        	}
			setByte(paraVal, (byte)x, sqlType, cType, prec, scale);
			break;

		case Types.BIGINT:
			paraVal.setInValue(Convertion.longToByteArray(x));
			break;
		
		// Same scheme as setInt but with eight bytes, e.g. x = 258 (0x0102) with prec 3 gives
		// {0x00,0x01,0x02}.
		case Types.BINARY:
			// 大端字节序，按 prec 右对齐
			byte[] b = new byte[8];
			byte[] c = new byte[prec];
			int position =7;
			b[position--] = (byte)(x & 0xff);
			b[position--] = (byte)(x >>>8);
			b[position--] = (byte)(x >>> 16);
			b[position--] = (byte)(x >>> 24);
			b[position--] = (byte)(x >>> 32);
			b[position--] = (byte)(x >>> 40);
			b[position--] = (byte)(x >>> 48);
			b[position--] = (byte)(x >>> 56);
			
			if(prec<=8){
				System.arraycopy(b, 8-prec, c, 0, prec);
			}else{
				System.arraycopy(b, 0, c, prec-b.length, b.length);
			}
			setBytes(paraVal,c,sqlType,cType,prec,scale);
			break;
			
		case Types.SMALLINT :
			if(x > Short.MAX_VALUE || x < Short.MIN_VALUE){
				DBError.throwSQLException(ErrorDefinition.ECJDBC_OVER_FLOW);
			}
			setShort(paraVal, (short)x, sqlType, cType, prec, scale);
			break;

		case Types.INTEGER :
			// Needed because (int) keeps only the low 32 bits, so 4294967297 would otherwise be
			// stored as 1.
			if(x > Integer.MAX_VALUE || x < Integer.MIN_VALUE){
				DBError.throwSQLException(ErrorDefinition.ECJDBC_OVER_FLOW);
			}
			setInt(paraVal, (int)x, sqlType, cType, prec, scale);
			break;
			
		case Types.REAL :
			setFloat(paraVal, x, sqlType, cType, prec, scale);
			break;
			
		case Types.DOUBLE :
		case Types.FLOAT :
			setDouble(paraVal, x, sqlType, cType, prec, scale);
			break;
			
		case Types.DECIMAL :
		case Types.NUMERIC :
			setBigDecimal(paraVal, new BigDecimal((double)x), sqlType, cType, prec, scale);
			break;
			
		case Types.CHAR :
		case Types.VARCHAR :
		case Types.LONGVARCHAR :
		case Types.CLOB :
			setString(paraVal, String.valueOf(x), sqlType, cType, prec, scale);
			break;
			
		case Types.BOOLEAN :
			setBoolean(paraVal, x != 0L, sqlType, cType, prec, scale);
			break;
			
		case Types.TIME:
			// The java.sql.Time constructor takes x as milliseconds since the epoch, and setTime
			// then formats it as hh:mm:ss.
			setTime(paraVal, new Time(x), sqlType, cType, prec, scale);
			break;
			
		// Day counts above 2958463 are refused. An accepted x is multiplied by 86400000 ms per day
		// and shifted by Const.MiSeconds_1900_1970. Because x is long, the product is computed in
		// long arithmetic and does not overflow int.
		case Types.DATE:		
			if(x>2958463){
				DBError.throwSQLException(ErrorDefinition.EC_DATETIME_OVERFLOW);
			}
			setDate(paraVal, new Date(86400000*x-Const.MiSeconds_1900_1970), sqlType, cType, prec, scale);
			break;
	
		case Types.TIMESTAMP:			
			if(x>2958463){
				DBError.throwSQLException(ErrorDefinition.EC_DATETIME_OVERFLOW);
			}
			// Uses the same day-to-Date conversion, but sends the Date's yyyy-mm-dd text to
			// setString with sqlType TIMESTAMP, which parses it back through
			// DmdbDateTime.getTimestampByString.
			setString(paraVal, new Date(86400000*x-Const.MiSeconds_1900_1970).toString(), sqlType, cType, prec, scale);
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}

	
	/**
	 * REAL is written directly. Integer targets use Java casts, which drop the fraction, so 3.9f
	 * sent to INTEGER stores 3. Wider and decimal targets keep the float's exact binary value.
	 */
	void setFloat(DmdbParamValue paraVal, float x, int sqlType, int cType, int prec, int scale) throws SQLException{
		switch(sqlType){		
        // The range test is on the float itself, so -0.5f passes and, being nonzero, stores 1.
        // Both 0.0f and -0.0f compare equal to 0 and store 0.
        case Types.BIT:
        	if(x > Byte.MAX_VALUE || x < Byte.MIN_VALUE){
        		DBError.throwSQLException(ErrorDefinition.ECJDBC_OVER_FLOW);
        	}
        	if(x==0) x=0;
        	else x=1;
        	setByte(paraVal, (byte)x, sqlType, cType, prec, scale);
        	break;
		case Types.TINYINT :
			setByte(paraVal, (byte)x, sqlType, cType, prec, scale);
			break;
			
		case Types.BIGINT :
			setLong(paraVal, (long)x, sqlType, cType, prec, scale);
			break;
			
		case Types.SMALLINT :
			setShort(paraVal, (short)x, sqlType, cType, prec, scale);
			break;
			
		case Types.REAL :
			paraVal.setInValue(Convertion.floatToByteArray(x));
			break;
			
		case Types.INTEGER :
			setInt(paraVal, (int)x, sqlType, cType, prec, scale);
			break;
			
		case Types.DOUBLE :
		case Types.FLOAT :
			// Widening to double is exact but keeps the binary error of the float, e.g. 0.1f
			// becomes 0.100000001490116119384765625.
			setDouble(paraVal, x, sqlType, cType, prec, scale);
			break;

		case Types.DECIMAL :
		case Types.NUMERIC :
			// new BigDecimal(float) widens to double and captures that exact binary expansion.
			// setBigDecimal then rounds HALF_UP to the column scale, so 0.1f at scale 2 stores
			// 0.10.
			setBigDecimal(paraVal, new BigDecimal(x), sqlType, cType, prec, scale);
			break;
			
		case Types.CHAR :
		case Types.VARCHAR :
		case Types.LONGVARCHAR :
		case Types.CLOB :
			// Float.toString gives the shortest text that round-trips, e.g. "0.1", or scientific
			// form such as "1.0E10" for large magnitudes.
			setString(paraVal, String.valueOf(x), sqlType, cType, prec, scale);
			break;
			
		case Types.BOOLEAN :
			setBoolean(paraVal, x != 0.0F, sqlType, cType, prec, scale);
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}

	/**
	 * DOUBLE and FLOAT targets are written directly. REAL narrows to float, which rounds and turns
	 * magnitudes beyond the float range into infinity. Integer targets drop the fraction through
	 * Java casts.
	 */
	void setDouble(DmdbParamValue paraVal, double x, int sqlType, int cType, int prec, int scale) throws SQLException{
		switch(sqlType){		
        case Types.BIT:
        	// As in setFloat, the test is on the double, so fractions such as 0.3 pass and become
        	// 1 because they are nonzero.
        	if(x > Byte.MAX_VALUE || x < Byte.MIN_VALUE){
        		DBError.throwSQLException(ErrorDefinition.ECJDBC_OVER_FLOW);
        	}
        	if(x==0) x=0;
        	else x=1;
        	setByte(paraVal, (byte)x, sqlType, cType, prec, scale);
        	break;
		case Types.TINYINT :
			setByte(paraVal, (byte)x, sqlType, cType, prec, scale);
			break;
			
		case Types.BIGINT :
			setLong(paraVal, (long)x, sqlType, cType, prec, scale);
			break;
			
		case Types.SMALLINT :
			setShort(paraVal, (short)x, sqlType, cType, prec, scale);
			break;
			
		case Types.INTEGER :
			setInt(paraVal, (int)x, sqlType, cType, prec, scale);
			break;
			
		case Types.REAL :
			setFloat(paraVal, (float)x, sqlType, cType, prec, scale);
			break;
			
		case Types.DOUBLE :
		case Types.FLOAT :
			paraVal.setInValue(Convertion.doubleToByteArray(x));
			break;

		case Types.DECIMAL :
		case Types.NUMERIC :
			// The BigDecimal holds the exact binary value, e.g. 0.1 becomes
			// 0.1000000000000000055511151231257827021181583404541015625, which scale 2 in
			// setBigDecimal rounds to 0.10.
			setBigDecimal(paraVal, new BigDecimal(x), sqlType, cType, prec, scale);
			break;
			
		case Types.CHAR :
		case Types.VARCHAR :
		case Types.LONGVARCHAR :
		case Types.CLOB :
			// Double.toString switches to scientific form at 10^7 and above, so 10000000.0 becomes
			// "1.0E7" before setString sees it.
			setString(paraVal, String.valueOf(x), sqlType, cType, prec, scale);
			break;
			
		case Types.BOOLEAN :
			setBoolean(paraVal, x != 0.0, sqlType, cType, prec, scale);
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}

	/**
	 * Null stores SQL NULL. DECIMAL and NUMERIC get the driver's decimal encoding. Other numeric
	 * targets are narrowed with byteValue, shortValue, intValue, longValue, floatValue or
	 * doubleValue, where the integer ones drop the fraction and keep only low-order bits.
	 */
	void setBigDecimal(DmdbParamValue paraVal, BigDecimal x, int sqlType, int cType, int prec, int scale) throws SQLException{
		if (x == null) {
			setNull(paraVal);
			return;
		}

		switch(sqlType){		
        case Types.BIT:
        	byte value=0;
        	// The range test is on the exact decimal, so 0.5 passes. Its byteValue is 0, so BIT
        	// stores 0, whereas the BOOLEAN branch below treats 0.5 as true.
        	if(x.compareTo(BigDecimal.valueOf(Byte.MAX_VALUE)) > 0 || x.compareTo(BigDecimal.valueOf(Byte.MIN_VALUE)) < 0){
        		DBError.throwSQLException(ErrorDefinition.ECJDBC_OVER_FLOW);
        	}
        	if(x.byteValue()==0) value=0;
        	else value=1;
        	setByte(paraVal, value, sqlType, cType, prec, scale);
        	break;
		case Types.TINYINT :
			setByte(paraVal, x.byteValue(), sqlType, cType, prec, scale);
			break;

		case Types.SMALLINT :
			setShort(paraVal, x.shortValue(), sqlType, cType, prec, scale);
			break;

		case Types.INTEGER :
			setInt(paraVal, x.intValue(), sqlType, cType, prec, scale);
			break;
			
		case Types.BIGINT :
			setLong(paraVal, x.longValue(), sqlType, cType, prec, scale);
			break;
			
		case Types.REAL :
			setFloat(paraVal, x.floatValue(), sqlType, cType, prec, scale);
			break;
			
		case Types.DOUBLE :
		case Types.FLOAT :
			setDouble(paraVal, x.doubleValue(), sqlType, cType, prec, scale);
			break;

		case Types.DECIMAL :
		// The value is rounded to scale HALF_UP, its absolute digits are checked against prec, and
		// then it is encoded either as sign-prefixed text (cType DATA_DEC) or as a long holding
		// the unscaled digits.
		case Types.NUMERIC :
			
			// toPlainString 在 1.5 以前的 JVM 中不可用
			String vmVersion = System.getProperty("java.version");
			String mainVersion;
			if (vmVersion.indexOf("1.6.") != -1){
				mainVersion = "1.6";
			}
			else if(vmVersion.indexOf("1.5.") != -1){
				mainVersion = "1.5";
			}else if(vmVersion.startsWith("1.") && vmVersion.compareTo("1.5") < 0){
				mainVersion = "1.4";
			}else{
				mainVersion = "1.6";
			}		
			// The level only chooses between toString and toPlainString below. Every level from
			// 1.5 up gives toPlainString, which never uses exponent notation.
			double version =Double.valueOf(mainVersion);			
			String s = null;		
			byte[] inValueBytes = null;
			// HALF_UP rounds ties away from zero, e.g. 12.345 at scale 2 becomes 12.35 and -12.345
			// becomes -12.35.
			x=x.setScale(scale, BigDecimal.ROUND_HALF_UP);
			if(version<1.5){	
				// The sign is dropped here and added back separately, so s holds only digits and
				// at most one '.'.
				s = x.abs().toString();
			}else{
				s = x.abs().toPlainString();	
			}				
	
			// Length rules shared with the branch below: without a point the digit count must not
			// exceed prec. With a point the text may be at most prec+1 long, or exactly prec+2
			// when it starts with "0". So prec 3 accepts 1.23 and 0.123 but rejects 12.34.
			if(cType == DmdbType.DATA_DEC){
				int length = s.length();
				int point=s.indexOf('.');
				if((length>prec)&&point==-1){
					DBError.throwSQLException(ErrorDefinition.ECJDBC_PARAMETER_PREC_TOO_BIG);
				}
				if((length>prec+1)&&point!=-1){
					if(!s.startsWith("0") ||length != prec+2){
						DBError.throwSQLException(ErrorDefinition.ECJDBC_PARAMETER_PREC_TOO_BIG);
					}
				}
				// s contains only digits and '.', so in any ASCII-compatible default charset these
				// bytes are their ASCII codes.
				byte[] b = s.getBytes();
				// Byte 0 is kept for the sign, e.g. -12.35 becomes '-','1','2','.','3','5'.
				inValueBytes = new byte[length+1];
				System.arraycopy(b, 0, inValueBytes, 1, length);		
					
				// The sign is taken after rounding, and BigDecimal has no negative zero, so -0.004
				// at scale 2 becomes 0.00 and gets '+'.
				int signNum = x.signum();
				if (signNum < 0){	
					inValueBytes[0]='-';
				}else{
					inValueBytes[0]='+';
				}	
			}
			else{
				// Here the digits become a long: removing the point turns 12.35 at scale 2 into
				// "1235", i.e. 1235, with '-' put back for negatives.
				int length = s.length();
				int point=s.indexOf('.');
				if((length>prec)&&point==-1){
					DBError.throwSQLException(ErrorDefinition.ECJDBC_PARAMETER_PREC_TOO_BIG);
				}
				if((length>prec+1)&&point!=-1){
					if(!s.startsWith("0") ||length != prec+2){
						DBError.throwSQLException(ErrorDefinition.ECJDBC_PARAMETER_PREC_TOO_BIG);
					}
				}
					if(point!=-1){
						s=s.substring(0, point)+s.substring(point+1);
					}				
					long tmp = 0;			
					int signNum = x.signum();
					if (signNum < 0){	
						s = "-" + s;
					}
					 // More than 18 or 19 digits exceed the long range, and then the parse throws
					 // NumberFormatException rather than a SQLException.
					 tmp = new Long(s).longValue();		
					 inValueBytes = Convertion.longToByteArray(tmp);			
			}	
			
			// Both encodings end here, so inValueBytes is set on every path that does not throw.
			paraVal.setInValue(inValueBytes);

			break;

		case Types.CHAR :
		case Types.VARCHAR :
		case Types.LONGVARCHAR :
		case Types.CLOB :
			// BigDecimal.toString may use exponent form, e.g. 0.0000001 becomes "1E-7", and that
			// is the text setString checks and stores.
			setString(paraVal, String.valueOf(x), sqlType, cType, prec, scale);
			break;
        case Types.BOOLEAN:
        	// Any nonzero value, even 0.5, counts as true, unlike the BIT branch, which goes
        	// through byteValue.
        	boolean b_v = x.signum() == 0;
           	setBoolean(paraVal, !b_v, sqlType, cType, prec, scale);
        	break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}

	/**
	 * For numeric, temporal, boolean and interval targets, an empty or whitespace-only string
	 * stores SQL NULL. Otherwise the text is parsed with the Java parse methods, whose
	 * NumberFormatException passes through unchanged. Character targets are encoded with
	 * serverEncoding, and binary targets use the default charset.
	 */
	void setString(DmdbParamValue paraVal, String x, int sqlType, int cType, int prec, int scale) throws SQLException{	
		if(x==null){
			setNull(paraVal);
			return;
		}
		switch(sqlType){		
        // "false" in any letter case gives 0. Otherwise the trimmed text gives 1 as soon as a
        // character other than '0' appears, so "000" gives 0 while "2", "true" and "0.0" give 1.
        // For blank text the loop never runs and val stays 1.
        case Types.BIT:
        	byte val=1;
        	if(x.compareToIgnoreCase("false")!=0){
	        	for(int i=0;i<x.trim().length();i++){
	        		val=0;
	        		if(x.trim().charAt(i)!='0'){
	        			val=1;
	        			break;
	        		}
	        	}
        	}else{
        		val=0;
        	}
        	setByte(paraVal, val, sqlType, cType, prec, scale);
        	break;
		case Types.TINYINT :
			if(x.trim().length()>0){	
				// Byte.parseByte already rejects out-of-range text such as "200" with
				// NumberFormatException, before setByte sees it.
				setByte(paraVal, Byte.parseByte(x), sqlType, cType, prec, scale);
			}
			else{
			    setNull(paraVal);
			}			
			break;
			
		case Types.BIGINT:
			if(x.trim().length()>0){	
				setLong(paraVal, Long.parseLong(x), sqlType, cType, prec, scale);
			}
			else{
			    setNull(paraVal);
			}		
			break;
			
		// The bytes come from the default charset and are cut to prec without error, e.g. "hello"
		// with prec 3 stores "hel".
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BLOB:
			byte[] bs = x.getBytes();
			int length =bs.length;
			if(prec<length){
				bs = new byte[prec];
				System.arraycopy(x.getBytes(), 0, bs, 0, prec);
			}
			else{
				bs = x.getBytes();
			}
			paraVal.setInValue(bs);
			break;
			
		// BINARY needs exactly prec bytes: shorter text is padded with zero bytes and longer text
		// is cut, e.g. "ab" with prec 4 stores 'a','b',0,0.
		case Types.BINARY:
			byte[] bsBytes = x.getBytes();
			int lengthByte =bsBytes.length;
			byte[] bsByte;
			if(prec!=lengthByte){
				bsByte = new byte[prec];
				if(prec>lengthByte){
					System.arraycopy(x.getBytes(), 0, bsByte, 0, lengthByte);
					for(int i = lengthByte;i<prec;i++){
						bsByte[i]=(byte)0;
					}
				}else{
					System.arraycopy(x.getBytes(), 0, bsByte, 0, prec);
				}	
			}
			else{
				bsByte = x.getBytes();
			}
			paraVal.setInValue(bsByte);
			break;
			
			
		// Unlike the binary targets, over-long text is refused rather than cut, and prec is
		// compared with the encoded byte count. So in a multi-byte encoding a string can fail even
		// when it has fewer than prec characters.
		case Types.VARCHAR: 
		case Types.LONGVARCHAR:
		case Types.CLOB:	 		
			try {  //按服务器编码转换
				byte[] inValueBytes=null;
				if (serverEncoding!=null){
					inValueBytes =x.getBytes(serverEncoding);
				}else{
					inValueBytes =x.getBytes();
				} 
				int length1 = inValueBytes.length;
				byte bsBytes1[];
				if(prec<length1) {//判定是否越界
					DBError.throwSQLException(Const.res.getString("error.StringCut"));
					break;
				}else{
					bsBytes1 = inValueBytes;
				}
				paraVal.setInValue(bsBytes1);
				
			} catch (UnsupportedEncodingException e) {
			    // Raised when serverEncoding names a charset the JVM does not support.
			    DBError.throwSQLException("encoding methods not supported!");
			}
			break;
			
		// Exact-length text is kept as is. Shorter text is padded with spaces to prec only when
		// cType is DATA_CHAR, e.g. "ab" with prec 4 becomes "ab  ", and is sent unpadded
		// otherwise. Longer text is refused.
		case Types.CHAR: 
			 
			try {  //按服务器编码转换
				byte[] inValueBytes=null;
				if (serverEncoding!=null){
					inValueBytes =x.getBytes(serverEncoding);
				}else{
					inValueBytes =x.getBytes();
				} 
				int length1 = inValueBytes.length;
				byte bsBytes1[];
				if(prec==length1) {
					bsBytes1 = inValueBytes;
				}else if(prec>length1){
					
					if(cType==DmdbType.DATA_CHAR){
						bsBytes1 = new byte[prec];		
						System.arraycopy(inValueBytes, 0, bsBytes1, 0, length1);
						for(int i=length1;i<prec;i++){
							bsBytes1[i]=(byte)' ';
						}
					}else{
						bsBytes1 = inValueBytes;
					}				
				}
				else {//判定是否越界
					DBError.throwSQLException(Const.res.getString("error.StringCut"));
					break;
				}
				paraVal.setInValue(bsBytes1);
				
			} catch (UnsupportedEncodingException e) {
			    DBError.throwSQLException("encoding methods not supported!");
			}
 			break;
			
		case Types.DECIMAL :
		case Types.NUMERIC :
			if(x.trim().length()>0){	
				// new BigDecimal accepts forms such as "1.5E3", and setBigDecimal then applies the
				// scale and precision rules.
				setBigDecimal(paraVal, new BigDecimal(x), sqlType, cType, prec, scale);
			}
			else{
			    setNull(paraVal);
			}
			
			break;

		case Types.SMALLINT :
			if(x.trim().length()>0){	
				setShort(paraVal, Short.parseShort(x), sqlType, cType, prec, scale);
			}
			else{
			    setNull(paraVal);
			}			
			break;

		case Types.INTEGER :
			if(x.trim().length()>0){	
				setInt(paraVal, Integer.parseInt(x), sqlType, cType, prec, scale);
			}
			else{
			    setNull(paraVal);
			}
			break;
					
		case Types.REAL :
			if(x.trim().length()>0){	
				setFloat(paraVal, Float.parseFloat(x), sqlType, cType, prec, scale);
			}
			else{
			    setNull(paraVal);
			}			
			break;
			
		case Types.DOUBLE :
		case Types.FLOAT :
			if(x.trim().length()>0){	
				setDouble(paraVal, Double.parseDouble(x), sqlType, cType, prec, scale);
			}
			else{
			    setNull(paraVal);
			}
			break;
			
		case Types.TIMESTAMP :
			if(x.trim().length()>0){	
				// The parsed Timestamp goes through setTimestamp's TIMESTAMP branch, which formats
				// it and parses it again with DmdbDateTime.
				setTimestamp(paraVal, DmdbDateTime.getTimestampByString(x), sqlType, cType, prec, scale);
			}
			else{
			    setNull(paraVal);
			}	
			break;
			
		case Types.TIME :
			if(x.trim().length()>0){	
				// The text goes straight into DmdbTime without a java.sql.Time round trip, so
				// setTime is not involved.
				DmdbTime t=new DmdbTime(x);
				paraVal.setInValue(t.getByteArrayValue());
			}
			else{
			    setNull(paraVal);
			}	
			break;
			
		case Types.DATE :
			if(x.trim().length()>0){	
				setDate(paraVal, DmdbDateTime.getDateByString(x), sqlType, cType, prec, scale);
			}
			else{
			    setNull(paraVal);
			}
			break;
			
        case Types.BOOLEAN:
			if(x.trim().length()>0){	
				// Boolean.valueOf is true only for "true" in any letter case, so "1", "yes" or "
				// true" with a space all become false.
				setBoolean(paraVal, Boolean.valueOf(x), sqlType, cType, prec, scale);
			}
			else{
			    setNull(paraVal);
			}
			break;
			
       // scale packs two 4-bit fields: the low nibble becomes secPrec and the next nibble
       // loadPrec, e.g. scale 0x26 gives secPrec 6 and loadPrec 2. cType chooses the interval
       // kind, and the full packed scale is passed on.
       case Types.JAVA_OBJECT: // interval
    	   if(x.trim().length()>0){	
				    int secPrec  = scale&0xf;
				    int loadPrec = (scale>>4)&0xf;
				    switch( cType ){
				            case DmdbType.DATA_INTERVAL_YM:				              	
				            	setINTERVALYM(paraVal, new DmdbIntervalYM(x,loadPrec), sqlType, cType, prec, scale);
				                break;
				            case DmdbType.DATA_INTERVAL_DT:				            	
				            	setINTERVALDT(paraVal, new DmdbIntervalDT(x,loadPrec,secPrec), sqlType, cType, prec, scale);
				                break;
				            default:
				                DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_TIME_INTERVAL);
				    }
				}
				else{
				    setNull(paraVal);
				}
				break;
			default :
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}
	

	
	/**
	 * Switches on cType, not sqlType. Character, text and binary column codes get the interval's
	 * text through setString, whose sqlType switch then decides the bytes. DATA_INTERVAL_YM gets
	 * the interval's own byte form. Null stores SQL NULL.
	 */
	public void setINTERVALYM(DmdbParamValue paraVal,DmdbIntervalYM ym,int sqlType,int cType,int prec,int scale) throws SQLException{
		if(ym==null){
 			setNull(paraVal);
 			return;
 		}
		switch(cType){		
		case DmdbType.DATA_CHAR: 		
		case DmdbType.DATA_VARCHAR2:
		case DmdbType.DATA_VARCHAR:	
        case DmdbType.DATA_BLOB:	
        case DmdbType.DATA_BINARY:
        case DmdbType.DATA_VARBINARY:
        case DmdbType.DATA_TEXT:
			setString(paraVal, String.valueOf(ym.toString()), sqlType, cType, prec, scale);
			break;
		case DmdbType.DATA_INTERVAL_YM :
 	
			// The packed scale is passed whole, so convertStrToBs receives both nibbles described
			// in setString's interval branch.
			paraVal.setInValue(ym.convertStrToBs(scale));
		
			break;
		
			default :
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
		
	}
	
	
	/**
	 * Mirrors setINTERVALYM for day-time intervals: text for character and binary column codes,
	 * and the interval's own byte form for DATA_INTERVAL_DT.
	 */
	public void setINTERVALDT(DmdbParamValue paraVal,DmdbIntervalDT dt,int sqlType,int cType,int prec,int scale) throws SQLException{
		if(dt==null){
 			setNull(paraVal);
 			return;
 		}
		switch(cType){		
		case DmdbType.DATA_CHAR: 		
		case DmdbType.DATA_VARCHAR2:		
		case DmdbType.DATA_VARCHAR:	
        case DmdbType.DATA_BLOB:		
        case DmdbType.DATA_BINARY:
        case DmdbType.DATA_VARBINARY:
        case DmdbType.DATA_TEXT:
			setString(paraVal, String.valueOf(dt.toString()), sqlType, cType, prec, scale);
			break;
		case DmdbType.DATA_INTERVAL_DT :
 	
			paraVal.setInValue(dt.convertStrToBs(scale));
			  
			break;
		
			default :
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
		
	}
	
	
	/**
	 * Fits raw bytes to the target without any charset conversion. Variable-length binary and
	 * character targets are cut to prec, BINARY is made exactly prec long, and CHAR is cut or
	 * space-padded. Unlike setString, over-long input is cut silently instead of raising an error.
	 */
	void setBytes(DmdbParamValue paraVal, byte[] x, int sqlType, int cType, int prec, int scale) throws SQLException{
		if(x==null){
			setNull(paraVal);
			return;
		}

		switch(sqlType){		
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BLOB:
			byte[] bs = x;
			int length =bs.length;
			if(prec<length){
				bs = new byte[prec];
				System.arraycopy(x, 0, bs, 0, prec);
			}
			else{
				bs = x;
			}
			paraVal.setInValue(bs);
			break;
			
		case Types.BINARY:
			byte[] bsBytes =x;
			int lengthByte =bsBytes.length;
			byte[] bsByte;
			if(prec!=lengthByte){
				bsByte = new byte[prec];
				if(prec>lengthByte){
					System.arraycopy(x, 0, bsByte, 0, lengthByte);
					for(int i = lengthByte;i<prec;i++){
						bsByte[i]=(byte)0;
					}
				}else{
					System.arraycopy(x, 0, bsByte, 0, prec);
				}	
			}
			else{
				bsByte = x;
			}
			paraVal.setInValue(bsByte);
			break;
			
		// The bytes are taken as already encoded text, so a cut at prec can split a multi-byte
		// character.
		case Types.VARCHAR: 
		case Types.LONGVARCHAR:
		case Types.CLOB:
			byte[] bsBytes1 = x;
			int length1 = bsBytes1.length;
			if(prec<length1){
				bsBytes1 = new byte[prec];
				System.arraycopy(x, 0, bsBytes1, 0, prec);
			}
			else{
				bsBytes1 = x;
			}
			paraVal.setInValue(bsBytes1);
			break;
			
		// For example, prec 4 with {0x41} and cType DATA_CHAR gives 0x41 followed by three 0x20
		// bytes. With another cType the single byte is sent as is.
		case Types.CHAR: 		
			byte inValueBytes[] = x;
			int length2 = inValueBytes.length;
			byte bsBytes2[];
			if(prec==length2) {
				bsBytes2 = inValueBytes;
			}else if(prec>length2){
				if(cType==DmdbType.DATA_CHAR){
					bsBytes2 = new byte[prec];		
					System.arraycopy(x, 0, bsBytes2, 0, length2);
					for(int i=length2;i<prec;i++){
						bsBytes2[i]=(byte)' ';
					}
				}else{
					bsBytes2 = inValueBytes;
				}				
			}
			else {
				bsBytes2 = new byte[prec];
				System.arraycopy(x, 0, bsBytes2, 0, prec);
			}
			paraVal.setInValue(bsBytes2);
			break;

			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}

	/**
	 * Character targets get the yyyy-mm-dd text and TIMESTAMP keeps the full millisecond value.
	 * DATE encodes only the calendar date, because Date.toString leaves out any time of day the
	 * value carries.
	 */
	void setDate(DmdbParamValue paraVal, Date x, int sqlType, int cType, int prec, int scale) throws SQLException{
		if(x==null){
			setNull(paraVal);
			return;
		}

		switch(sqlType){		
		case Types.VARCHAR :
		case Types.LONGVARCHAR :
		case Types.CHAR :
		case Types.CLOB :
			setString(paraVal, String.valueOf(x), sqlType, cType, prec, scale);
			break;
			
		case Types.DATE :
			DmdbDateTime dt = new DmdbDateTime(x.toString(),0);			
			paraVal.setInValue(dt.getByteArrayValue());
			break;
			
		case Types.TIMESTAMP :
			//conv date to timestamp and toString
			Timestamp ts = new Timestamp(x.getTime());
			setTimestamp(paraVal, ts, sqlType, cType, prec, scale);
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}
	
	/**
	 * Time.toString gives hh:mm:ss, so both the character and the TIME targets lose any
	 * milliseconds the Time value holds.
	 */
	void setTime(DmdbParamValue paraVal, Time x, int sqlType, int cType, int prec, int scale) throws SQLException{
		if(x==null){
			setNull(paraVal);
			return;
		}

		switch(sqlType){		
		case Types.VARCHAR :
		case Types.LONGVARCHAR :
		case Types.CHAR :
		case Types.CLOB :
			setString(paraVal, String.valueOf(x), sqlType, cType, prec, scale);
			break;
			
		case Types.TIME :
			DmdbTime dt = new DmdbTime(String.valueOf(x));
			paraVal.setInValue(dt.getByteArrayValue());
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}
	
	/**
	 * Switches on cType: DATA_TIME stores the DmdbTime bytes directly, and DATA_DATETIME goes
	 * through a Timestamp. Every other cType falls back to the text form through setString rather
	 * than raising an error.
	 */
	public void setTime(DmdbParamValue paraVal, DmdbTime t, int sqlType, int cType, int prec, int scale) throws SQLException{
		if(t==null){
 			setNull(paraVal);
 			return;
 		}
		switch(cType){		
		case DmdbType.DATA_TIME :
 	
			paraVal.setInValue(t.getByteArrayValue());
		
			break;
		case DmdbType.DATA_DATETIME :
			Timestamp ts = new Timestamp(t.getTime().getTime());
			// setNanos replaces the whole fractional second with getNano() times 1000, e.g. 250
			// becomes 250000.
			ts.setNanos(t.getNano() * 1000);
			setTimestamp(paraVal,ts , sqlType, cType, prec, scale);
			break;				
			default :
				setString(paraVal,t.toString(), sqlType, cType, prec, scale);
		}
		
	}
	/**
	 * TIMESTAMP encodes the full Timestamp.toString text, including fractional seconds. DATE goes
	 * through setDate, which keeps only the calendar date. TIME extracts the time-of-day text and
	 * hands it to setString's TIME branch.
	 */
	void setTimestamp(DmdbParamValue paraVal, Timestamp x, int sqlType, int cType, int prec, int scale) throws SQLException{
		if(x==null){
			setNull(paraVal);
			return;
		}

		switch(sqlType){		
		case Types.VARCHAR :
		case Types.LONGVARCHAR :
		case Types.CHAR :
		case Types.CLOB :
			setString(paraVal, String.valueOf(x), sqlType, cType, prec, scale);
			break;
			
		case Types.DATE :
			setDate(paraVal, new Date(x.getTime()), sqlType, cType, prec, scale);
			break;
			
		case Types.TIME :
			setString(paraVal, DmdbDateTime.getTimeFromTimestamp(x), sqlType, cType, prec, scale);
			break;
			
		case Types.TIMESTAMP :
			DmdbDateTime dt = new DmdbDateTime(x.toString(),2);
			paraVal.setInValue(dt.getByteArrayValue());
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}
	

	
	/**
	 * Reads min(length, prec) bytes. readNBytes keeps reading until that count or end of stream,
	 * and if the stream ends early the unread tail of the buffer stays zero. Character targets are
	 * decoded by Convertion.getString and then re-encoded by setString with serverEncoding.
	 */
	void setAsciiStream(DmdbParamValue paraVal, InputStream x, int length, int sqlType, int cType, int prec, int scale) throws SQLException{
		if(x==null){
			setNull(paraVal);
			return;
		}

		switch(sqlType){		
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			if(length>prec){
				length = prec;
			}
			byte[] bs = new byte[length];
			try {
				x.readNBytes(bs,0,length);
				setBytes(paraVal, bs, sqlType, cType, prec, scale);			
			}
			catch(IOException ioex){
				// The IOException's text becomes the SQLException message, with -1 as the code.
				DBError.throwSQLException(ioex.toString(),-1);
			}
			break;
			
		case Types.VARCHAR :
		case Types.LONGVARCHAR :
			if(length>prec){
				length = prec;
			}
			byte[] bsBytes1 = new byte[length];
			try {
				x.readNBytes(bsBytes1,0,length);
				setString(paraVal, Convertion.getString(bsBytes1,0,bsBytes1.length), sqlType, cType, prec, scale);
			}
			catch(IOException ioex){
				DBError.throwSQLException(ioex.toString(),-1);
			}
			break;
			
		case Types.CLOB:
		case Types.CHAR :
			if(length>prec){
				length = prec;
			}
			byte[] bsChars = new byte[length];
			try {
				x.readNBytes(bsChars,0,length);
				setString(paraVal, Convertion.getString(bsChars,0,bsChars.length), sqlType, cType, prec, scale);
			}
			catch(IOException ioex){
				DBError.throwSQLException(ioex.toString(),-1);
			}
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}

	/**
	 * Reads exactly length bytes with no prec cap and decodes them as UTF-16, where a byte-order
	 * mark is honoured and big-endian is the default. The text is then re-encoded in the default
	 * charset, so setBytes decides the result and refuses any sqlType it does not handle.
	 */
	void setUnicodeStream(DmdbParamValue paraVal, InputStream x, int length, int sqlType, int cType, int prec, int scale) throws SQLException{
		if(x==null){
			setNull(paraVal);
			return;
		}
         try{
        	 byte[] bs = new byte[length];		
				x.readNBytes(bs,0,length);
				String s=new String(bs,"UTF-16");
				bs=s.getBytes();
				setBytes(paraVal, bs, sqlType, cType, prec, scale);
          
              } 
             catch(IOException ioex){
     			DBError.throwSQLException(ioex.toString(),-1);
     		}
 	
	}

	/**
	 * Large BLOB and LONGVARBINARY values are handed over as a stream. Everything else is read
	 * into memory, capped at prec bytes, and fitted by setBytes.
	 */
	void setBinaryStream(DmdbParamValue paraVal, InputStream x, int length, int sqlType, int cType, int prec, int scale) throws SQLException{
		if(x==null){
			setNull(paraVal);
			return;
		}

		switch(sqlType){		
		case Types.BLOB:
		case Types.LONGVARBINARY:		
			if(length>Const.PUT_LOB_LEN){//超出大数据传送阀值，则以流方式传送
				// The stream is not read here; paraVal is given the stream and the declared
				// length.
				paraVal.setInputSteam(x,length);
			}
			else{
			if(length>prec){
				length = prec;
			}
			byte[] bs = new byte[length];
			try {
				x.readNBytes(bs,0,length);
				setBytes(paraVal, bs, sqlType, cType, prec, scale);			
			}
			catch(IOException ioex){
				DBError.throwSQLException(ioex.toString(),-1);
			}
			}
			break;
			
		case Types.VARBINARY:
		case Types.BINARY:
			if(length>prec){
				length = prec;
			}
			byte[] bsVarBinary = new byte[length];
			try {
				x.readNBytes(bsVarBinary,0,length);	
				setBytes(paraVal, bsVarBinary, sqlType, cType, prec, scale);		
			}
			catch(IOException ioex){
				DBError.throwSQLException(ioex.toString(),-1);
			}
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}

	/**
	 * Dispatches on the runtime class. java.sql.Date, Time and Timestamp are subclasses of
	 * java.util.Date, so they have to be tested before the java.util.Date branch or they would all
	 * be treated as plain dates. Any class not listed raises ECJDBC_UNSUPPORTED_TYPE.
	 */
	void setObject(DmdbParamValue paraVal, Object x, int sqlType, int cType, int prec, int scale) throws SQLException{
		if(x==null){
			setNull(paraVal);
			return;
		}
		// A Byte is widened and goes through setInt, so that method's range checks and BINARY
		// encoding apply rather than setByte's.
		if(x instanceof Byte)
			setInt(paraVal, ((Byte)x).intValue(),sqlType, cType, prec, scale);
		else if(x instanceof String)
			setString(paraVal, (String)x, sqlType, cType, prec, scale);
		
		else if(x instanceof BigDecimal)
			setBigDecimal(paraVal, (BigDecimal)x, sqlType, cType, prec, scale);
		
		else if(x instanceof Short)
			setShort(paraVal, ((Short)x).shortValue(), sqlType, cType, prec, scale);

		
		else if(x instanceof Integer)
			setInt(paraVal, ((Integer)x).intValue(), sqlType, cType, prec, scale);
		
		else if(x instanceof Long)
			setLong(paraVal, ((Long)x).longValue(), sqlType, cType, prec, scale);
	
		
		else if(x instanceof Float)
			setFloat(paraVal, ((Float)x).floatValue(), sqlType, cType, prec, scale);
		
		else if(x instanceof Double)
			setDouble(paraVal, ((Double)x).doubleValue(), sqlType, cType, prec, scale);
	
		
		else if(x instanceof byte[]){
			setBytes(paraVal, (byte[])x, sqlType, cType, prec, scale);
		}
		else if(x instanceof Date)
			setDate(paraVal, (Date)x, sqlType, cType, prec, scale);
	
		
		else if(x instanceof Time)
			setTime(paraVal, (Time)x, sqlType, cType, prec, scale);
		
		else if(x instanceof Timestamp)
			setTimestamp(paraVal, (Timestamp)x, sqlType, cType, prec, scale);
		
        else if(x instanceof Boolean)
            setBoolean(paraVal, ((Boolean)x).booleanValue(), sqlType, cType, prec, scale);
		
		else if(x instanceof Blob)
			setBlob(paraVal, (Blob)x, sqlType, cType, prec, scale);
		
		else if(x instanceof Clob)
			setClob(paraVal, (Clob)x, sqlType, cType, prec, scale);
		else if(x instanceof DmdbTime)
		    setTime(paraVal, (DmdbTime)x, sqlType, cType, prec, scale);
		else if(x instanceof DmdbIntervalYM)
			setINTERVALYM(paraVal, (DmdbIntervalYM)x, sqlType, cType, prec, scale);
		else if(x instanceof DmdbIntervalDT)
			setINTERVALDT(paraVal, (DmdbIntervalDT)x, sqlType, cType, prec, scale);
		else if(x instanceof java.util.Date){
			// Only the millisecond value is carried over, and setDate then keeps what its target
			// allows, e.g. only the calendar date for DATE.
			Date date = new Date(((java.util.Date) x).getTime());
			setDate(paraVal, date, sqlType, cType, prec, scale);
		}
		else if(x instanceof Reader){  // 读出全部字符后按字符串设置
			// Reads the whole Reader with no prec cap. The buffer starts at 1000 chars and doubles
			// when full, so 2500 chars grow it to 2000 and then 4000. Any exception, including a
			// SQLException from setString, is reported as "IO error".
			int size=1000;
			int i=0;
			char[] tmp = new char[size];
			try {
				while(true){
					int ch = ((Reader) x).read();
					if(ch==-1)
						break;
					tmp[i]=(char)ch;
					i++;
					
					// The growth copies the chars into tmp1 and then back into a new, larger tmp,
					// so after the swap the first size chars are unchanged.
					if(i==size){
						char[] tmp1 = new char[size*2];
						
						for(int j=0;j<size;j++){
							
							tmp1[j]=tmp[j];
						}
						tmp = new char[size*2];
						for(int j=0;j<size;j++)
							tmp[j]=tmp1[j];
						size=2*size;		
					}
				}
				// Trims the buffer to the i chars actually read, so no trailing unused chars reach
				// setString.
				char[] tmp2 = new char[i];
				for(int k=0;k<tmp2.length;k++)
					tmp2[k]=tmp[k];
        		String str = new String(tmp2);
    			setString(paraVal, str, sqlType, cType, prec, scale);
			} catch (Exception e) {
				DBError.throwSQLException("IO error");
			}
		}
		else
			DBError.throwSQLException(ErrorDefinition.ECJDBC_UNSUPPORTED_TYPE);
	}

	void setCharacterStream(DmdbParamValue paraVal, Reader reader, int length, int sqlType, int cType, int prec, int scale) throws SQLException{
		if(reader==null){
			setNull(paraVal);
			return;
		}

		switch(sqlType){		
		case Types.LONGVARBINARY :
		case Types.VARBINARY :
		case Types.BINARY :
		case Types.CHAR :
		case Types.VARCHAR :
		case Types.BLOB :
			if(length>prec){
				length = prec;
			}
			char[] bs = new char[length];
			try {
				int n=0, r;
				while(n<length && (r=reader.read(bs,n,length-n))>0)
					n+=r;
				setString(paraVal, new String(bs), sqlType, cType, prec, scale);			
			}
			catch(IOException ioex){
				DBError.throwSQLException(ioex.toString(), -1);
			}
			break;
			
		case Types.LONGVARCHAR:
		case Types.CLOB:
			// Above the threshold the Reader is passed to paraVal unread, together with the
			// declared length; below it the text is read into memory and capped at prec.
			if(length>Const.PUT_LOB_LEN){//超出大数据传送阀值，则以流方式传送
			paraVal.setReader(reader,length);
			}
			else{
			if(length>prec){
				length = prec;
			}
			char[] bsChars = new char[length];
			try {
				int n=0, r;
				while(n<length && (r=reader.read(bsChars,n,length-n))>0)
					n+=r;
				setString(paraVal, new String(bsChars), sqlType, cType, prec, scale);			
			}
			catch(IOException ioex){
				DBError.throwSQLException(ioex.toString(),-1);
			}
			}
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}

	/**
	 * Null stores SQL NULL; any other Ref raises the unsupported-feature exception.
	 */
	void setRef(DmdbParamValue paraVal, Ref x, int sqlType, int cType, int prec, int scale) throws SQLException{
		if(x==null){
			setNull(paraVal);
			return;
		}
		DBError.throwUnsupportedSQLException();
	}
	
	/**
	 * Only BLOB and LONGVARBINARY accept a Blob, and it is handed to paraVal as an object without
	 * reading its bytes here.
	 */
	void setBlob(DmdbParamValue paraVal, Blob x, int sqlType, int cType, int prec, int scale) throws SQLException{
		if(x==null){
			setNull(paraVal);
			return;
		}
		
		switch(sqlType){
		case Types.BLOB:
		case Types.LONGVARBINARY:	
			paraVal.setBlob(x);
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}
	
	/**
	 * Only CLOB and LONGVARCHAR accept a Clob, which is passed to paraVal whole; other targets
	 * raise the conversion error.
	 */
	void setClob(DmdbParamValue paraVal, Clob x, int sqlType, int cType, int prec, int scale) throws SQLException{
		if(x==null){
			setNull(paraVal);
			return;
		}
		
		switch(sqlType){
		case Types.CLOB:	
		case Types.LONGVARCHAR:
			paraVal.setClob(x);
			break;
			
		default :
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
	}
	
	/**
	 * Null stores SQL NULL; any other Array raises the unsupported-feature exception.
	 */
	void setArray(DmdbParamValue paraVal, Array x, int sqlType, int cType, int prec, int scale) throws SQLException{
		if(x==null){
			setNull(paraVal);
			return;
		}
		DBError.throwUnsupportedSQLException();
	}
	
	/**
	 * Takes no cType, prec or scale, because every non-null URL is refused with the
	 * unsupported-feature exception and null stores SQL NULL.
	 */
	void setURL(DmdbParamValue paraVal, URL x, int sqlType) throws SQLException{
		if(x==null){
			setNull(paraVal);
			return;
		}
		DBError.throwUnsupportedSQLException();
	}
}
