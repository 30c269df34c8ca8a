/*
 * Converts one column's raw value bytes into the Java value that a JDBC getter asks for, choosing
 * the path by the column's java.sql.Types code and, for decimals and intervals, by the CType code.
 * The getters share one argument list and switch on sqlType. When a value must first take another
 * form, they call a sibling getter: getInt on a SMALLINT goes through getShort, and getString on a
 * DECIMAL goes through getBigDecimal. Character columns are parsed from getString's text,
 * narrowing conversions check the target range and throw an overflow SQLException, and types a
 * getter does not handle raise a conversion or column-type error. LOB values come from
 * get_blob_value and get_clob_value, which address the shared statement's current row unless the
 * instance serves a row set, in which case the LOB is built from the bytes alone.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;
import dm6.jdbc.util.Convertion;
import dm6.jdbc.util.JVMUtil;
import dm6.jdbc.util.UtilBinaryToUnicodeInputStream;
import dm6.sql.DmdbDateTime;
import dm6.sql.DmdbIntervalDT;
import dm6.sql.DmdbIntervalYM;
import dm6.sql.DmdbTime;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public class DmdbGetValue
{
	/**
	 * Charset name used to decode character bytes; it is also handed to the stream and CLOB
	 * wrappers.
	 */
	String serverEncoding;
	/**
	 * Statement whose current result-set row and lob_mode the LOB getters read and temporarily
	 * change; it is not touched when fromRowSetFlag is set.
	 */
	DmdbStatement statement;
	/**
	 * When true, values belong to a row set. LOBs are then built straight from the value bytes,
	 * and getBytes returns null for a LOB whose content is not carried inline.
	 */
	boolean fromRowSetFlag = false;

	public DmdbGetValue(String serverEncoding, DmdbStatement statement, boolean fromRowSetFlag)
	{
		this.serverEncoding = serverEncoding;
		this.statement = statement;
		this.fromRowSetFlag = fromRowSetFlag;
	}

	/**
	 * Renders any supported column as text, mostly by calling the matching typed getter and
	 * formatting its result. Types.NULL returns null before any conversion.
	 */
	String getString(int columnIndex, byte[] val, int sqlType, int CType, int prec, int scale)
			throws SQLException
	{
		String str = null;
		switch (sqlType)
		{
			case Types.CHAR:
			case Types.VARCHAR:
				str = Convertion.getString(val, 0, val.length, serverEncoding);

				break;
			case Types.TINYINT:
			case Types.BIT:
				str = String.valueOf(getByte(columnIndex, val, sqlType, CType,
						prec, scale));

				break;
			case Types.SMALLINT:
				str = String.valueOf(getShort(columnIndex, val, sqlType, CType,
						prec, scale));

				break;
			case Types.INTEGER:
				str = String
						.valueOf(getInt(columnIndex, val, sqlType, CType, prec,
								scale));

				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				str = String.valueOf(getDouble(columnIndex, val, sqlType, CType,
						prec, scale));
				// Floating values are reformatted through BigDecimal. Where toPlainString is used,
				// String.valueOf's 1.0E-5 becomes 0.000010 rather than keeping exponent notation;
				// on the isJdk14 path toString keeps BigDecimal's own notation.
				str = JVMUtil.isJdk14 ? (new BigDecimal(str)).toString()
						: (new BigDecimal(str)).toPlainString();

				break;
			case Types.REAL:
				str = String.valueOf(getFloat(columnIndex, val, sqlType, CType,
						prec, scale));
				str = JVMUtil.isJdk14 ? (new BigDecimal(str)).toString()
						: (new BigDecimal(str)).toPlainString();
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				BigDecimal bd = getBigDecimal(columnIndex, val, sqlType, CType,
						prec, scale);
				str = JVMUtil.isJdk14 ? bd.toString() : bd.toPlainString();
				break;
			case Types.DATE:
				str = String.valueOf(getDate(columnIndex, val, sqlType, CType,
						prec, scale));
				break;
			case Types.TIME:
				// TIME bytes are read as a date-time, and only the time part is formatted.
				DmdbDateTime dt = new DmdbDateTime(val);
				str = dt.getTimeInString();
				break;
			case Types.BINARY:
			case Types.VARBINARY:
				// Binary values become hexadecimal text through Convertion.bytesToHexString rather
				// than being decoded as characters.
				str = Convertion.bytesToHexString(val);
				break;
			case Types.LONGVARBINARY:
			case Types.LONGVARCHAR:
			case Types.BLOB:
			case Types.CLOB:
				// LONGVARBINARY and BLOB read the whole blob and decode its bytes with
				// serverEncoding. LONGVARCHAR and CLOB take the clob's full substring starting at
				// position 1, since JDBC LOB positions are 1-based.
				if (sqlType == Types.BLOB || sqlType == Types.LONGVARBINARY)
				{
					Blob blob = getBlob(columnIndex, val, sqlType, CType, prec, scale);
					int len2 = (int) blob.length();
					str = Convertion.getString(blob.getBytes(1, len2), 0, len2, serverEncoding);
				}
				else
				{
					Clob clob = getClob(columnIndex, val, sqlType, CType, prec, scale);
					int len2 = (int) clob.length();
					str = clob.getSubString(1, len2);
				}
				break;

			case Types.TIMESTAMP:
				str = String.valueOf(getTimestamp(columnIndex, val, sqlType, CType, prec, scale));
				break;

			case Types.NULL:
				return null;

			case Types.BIGINT:
				str = String.valueOf(getLong(columnIndex, val, sqlType, CType, prec, scale));
				break;

			case Types.BOOLEAN:
				str = String.valueOf(getBoolean(columnIndex, val, sqlType, CType, prec, scale));
				break;
			case Types.JAVA_OBJECT:
			{
				// JAVA_OBJECT is treated as an interval column only. CType picks year-month or
				// day-time text, and any other CType raises the invalid-interval error.
				switch (CType)
				{
					case DmdbType.DATA_INTERVAL_YM:
						DmdbIntervalYM ym = getINTERVALYM(columnIndex, val, sqlType, CType, prec, scale);
						str = ym == null ? null : ym.getYMString();
						break;
					case DmdbType.DATA_INTERVAL_DT:
						DmdbIntervalDT dt1 = getINTERVALDT(columnIndex, val, sqlType, CType, prec, scale);
						str = dt1 == null ? null : dt1.getDTString();
						break;
					default:
						DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_TIME_INTERVAL);
				}
			}
			break;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
		return str;
	}

	/**
	 * Numeric types are true when their converted value is non-zero. Character types test only the
	 * first character: "0" and "0.9" give false, and any other first character gives true.
	 */
	boolean getBoolean(int columnIndex, byte[] val, int sqlType, int CType,
					   int prec, int scale)
			throws SQLException
	{
		boolean tmp;
		switch (sqlType)
		{
			case Types.BIT:
			case Types.TINYINT:
				// BIT and TINYINT go through getByte, which takes the first raw byte.
				tmp = getByte(columnIndex, val, sqlType, CType, prec, scale)
						== 0 ? false : true;
				break;
			case Types.SMALLINT:
				tmp = getShort(columnIndex, val, sqlType, CType, prec, scale)
						== 0 ? false : true;
				break;
			case Types.INTEGER:
				tmp = getInt(columnIndex, val, sqlType, CType, prec, scale)
						== 0 ? false : true;
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				tmp = getDouble(columnIndex, val, sqlType, CType, prec, scale)
						== 0 ? false : true;
				break;
			case Types.REAL:
				tmp = getFloat(columnIndex, val, sqlType, CType, prec, scale)
						== 0 ? false : true;
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				// signum ignores scale, so 0.00 and 0 both give false.
				tmp = getBigDecimal(columnIndex, val, sqlType, CType, prec,
						scale).signum() == 0 ? false : true;
				break;
			case Types.VARCHAR:
			case Types.CHAR:
			case Types.LONGVARCHAR:
				String str = getString(columnIndex, val, sqlType, CType,
						prec, scale);
				tmp = str.charAt(0) == '0' ? false : true;
				break;
			case Types.NULL:
				return false;

			case Types.BIGINT:
				tmp = getLong(columnIndex, val, sqlType, CType, prec, scale)
						== 0 ? false : true;
				break;

			case Types.BOOLEAN:
				// BOOLEAN reads the first raw byte here instead of calling getByte, because
				// getByte answers BOOLEAN by calling back into this method.
				tmp = val[0] == 0 ? false : true;
				break;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
				// tmp has no value on this path, so this return is needed for the method to
				// compile after the error call.
				return false;
		}
		return tmp;
	}

	/**
	 * Each wider source is read through its own getter and checked against -128..127 before
	 * narrowing. For example, a SMALLINT of 200 throws the overflow message, while -128 passes
	 * unchanged.
	 */
	byte getByte(int columnIndex, byte[] val, int sqlType, int CType,
				 int prec, int scale)
			throws SQLException
	{
		byte tmp;
		switch (sqlType)
		{
			case Types.BIT:
			case Types.TINYINT:
				// BIT and TINYINT take the first raw byte and ignore any further bytes.
				tmp = val[0];
				break;
			case Types.SMALLINT:
				Short tmp1
						= new Short(getShort(columnIndex, val, sqlType, CType,
						prec, scale));
				if (tmp1.intValue() >= Byte.MIN_VALUE && tmp1.intValue() <= Byte.MAX_VALUE)
					tmp = tmp1.byteValue();
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.INTEGER:
				Integer tmp2
						= new Integer(getInt(columnIndex, val, sqlType, CType,
						prec, scale));
				if (tmp2.intValue() >= Byte.MIN_VALUE && tmp2.intValue() <= Byte.MAX_VALUE)
					tmp = tmp2.byteValue();
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.BIGINT:
				Long tmp5 = new Long(getLong(columnIndex, val, sqlType, CType,
						prec, scale));
				if (tmp5 >= Byte.MIN_VALUE && tmp5 <= Byte.MAX_VALUE)
					tmp = tmp5.byteValue();
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				Double tmp3
						= new Double(getDouble(columnIndex, val, sqlType, CType,
						prec, scale));
				// The range check uses the unrounded value, and byteValue then truncates toward
				// zero. So 126.7 becomes 126, while 127.5 fails the check and throws overflow.
				if (tmp3 >= Byte.MIN_VALUE && tmp3 <= Byte.MAX_VALUE)
					tmp = tmp3.byteValue();
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.REAL:
				Float tmp4 = new Float(getFloat(columnIndex, val, sqlType, CType,
						prec, scale));
				if (tmp4 >= Byte.MIN_VALUE && tmp4 <= Byte.MAX_VALUE)
					tmp = tmp4.byteValue();
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				BigDecimal tmp6 = getBigDecimal(columnIndex, val, sqlType, CType,
						prec, scale);
				// The range test uses the decimal's double value. byteValue then drops the
				// fraction, so 12.9 gives 12.
				if (tmp6.doubleValue() >= Byte.MIN_VALUE && tmp6.doubleValue() <= Byte.MAX_VALUE)
					tmp = tmp6.byteValue();
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.VARCHAR:
			case Types.CHAR:
			case Types.LONGVARCHAR:
				// Character values are parsed as a double, and any parse failure is reported as a
				// data conversion error before the range check.
				Double tmp7 = null;
				try
				{
					tmp7 = Double.valueOf(
							getString(columnIndex, val, sqlType, CType, prec,
									scale));
				}
				catch (Exception ex)
				{
					DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
				}
				if (tmp7 >= Byte.MIN_VALUE && tmp7 <= Byte.MAX_VALUE)
					tmp = tmp7.byteValue();
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.NULL:
				return 0;

			case Types.BOOLEAN:
				// BOOLEAN maps to 1 or 0 through getBoolean, which reads the raw first byte.
				if (getBoolean(columnIndex, val, sqlType, CType, prec, scale))
					tmp = 1;
				else
					tmp = 0;
				break;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
				return 0;
		}
		return tmp;
	}

	/**
	 * Mirrors getByte with the range -32768..32767. Only SMALLINT is decoded directly, from two
	 * bytes by Convertion.twoByteToShort.
	 */
	short getShort(int columnIndex, byte[] val, int sqlType, int CType,
				   int prec, int scale)
			throws SQLException
	{
		short tmp = 0;
		switch (sqlType)
		{
			case Types.BIT:
			case Types.TINYINT:
			case Types.BOOLEAN:
				// BIT, TINYINT and BOOLEAN widen from getByte, so BOOLEAN yields 1 or 0.
				tmp = getByte(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.SMALLINT:
				tmp = (Convertion.twoByteToShort(val));
				break;
			case Types.INTEGER:
				int tmp1
						= getInt(columnIndex, val, sqlType, CType, prec, scale);
				if (tmp1 >= Short.MIN_VALUE && tmp1 <= Short.MAX_VALUE)
					tmp = (short) tmp1;
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.BIGINT:
				long tmp3
						= getLong(columnIndex, val, sqlType, CType, prec, scale);
				if (tmp3 >= Short.MIN_VALUE && tmp3 <= Short.MAX_VALUE)
					tmp = (short) tmp3;
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				double tmp4
						= getDouble(columnIndex, val, sqlType, CType, prec,
						scale);
				if (tmp4 >= Short.MIN_VALUE && tmp4 <= Short.MAX_VALUE)
					tmp = (short) tmp4;
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.REAL:
				float tmp5
						= getFloat(columnIndex, val, sqlType, CType, prec, scale);
				if (tmp5 >= Short.MIN_VALUE && tmp5 <= Short.MAX_VALUE)
					tmp = (short) tmp5;
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				// DECIMAL is not read through getBigDecimal directly. Its text from getString,
				// which itself comes from getBigDecimal, is parsed as a double. For example,
				// 123.45 becomes "123.45", then 123.45, then shortValue gives 123.
				Double tmp6 = null;
				try
				{
					tmp6 = Double.valueOf(
							getString(columnIndex, val, sqlType, CType, prec,
									scale).trim());
				}
				catch (Exception ex)
				{
					DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
				}
				if (tmp6 >= Short.MIN_VALUE && tmp6 <= Short.MAX_VALUE)
					tmp = tmp6.shortValue();
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.VARCHAR:
			case Types.CHAR:
			case Types.LONGVARCHAR:
				Double tmp7 = null;
				try
				{
					tmp7 = Double.valueOf(
							getString(columnIndex, val, sqlType, CType, prec,
									scale).trim());
				}
				catch (Exception ex)
				{
					DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
				}
				if (tmp7 >= Short.MIN_VALUE && tmp7 <= Short.MAX_VALUE)
					tmp = tmp7.shortValue();
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.NULL:
				return 0;
			default:
				// tmp starts at 0 so that this path still compiles with a definite value.
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
		return tmp;
	}

	/**
	 * Mirrors getShort with the int range. INTEGER is decoded from four bytes by
	 * Convertion.fourByteToInt, and BINARY is read as a big-endian number.
	 */
	int getInt(int columnIndex, byte[] val, int sqlType, int CType,
			   int prec, int scale)
			throws SQLException
	{
		int tmp = 0;
		switch (sqlType)
		{
			case Types.BIT:
			case Types.TINYINT:
			case Types.BOOLEAN:
				tmp = getByte(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.SMALLINT:
				tmp = getShort(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.INTEGER:
				tmp = (Convertion.fourByteToInt(val));
				break;
			case Types.BIGINT:
				long tmp3
						= getLong(columnIndex, val, sqlType, CType, prec, scale);
				if (tmp3 >= Integer.MIN_VALUE && tmp3 <= Integer.MAX_VALUE)
					tmp = (int) tmp3;
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				double tmp4
						= getDouble(columnIndex, val, sqlType, CType, prec,
						scale);
				// (int) truncates toward zero after the check. For example, 2147483647.5 fails the
				// check and throws overflow, while -3.9 gives -3.
				if (tmp4 >= Integer.MIN_VALUE && tmp4 <= Integer.MAX_VALUE)
					tmp = (int) tmp4;
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.REAL:
				float tmp5
						= getFloat(columnIndex, val, sqlType, CType, prec, scale);
				if (tmp5 >= Integer.MIN_VALUE && tmp5 <= Integer.MAX_VALUE)
					tmp = (int) tmp5;
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			// Only the last four bytes may carry value. Every earlier byte must be zero, so
			// {0,0,0,1,2} is accepted and {1,0,0,0,5} raises a conversion error.
			case Types.BINARY:
				if (val.length > 4)
				{
					for (int i = 0; i < val.length - 4; i++)
					{
						if (val[i] != 0)
						{
							DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
						}
					}
				}

				int n = 0;
				int b = 0;
				// Each byte is shifted in from the right, so {0x01,0x02} gives 258, a single byte
				// {0x05} gives 5, and an empty array gives 0. With four bytes the top bit sets the
				// sign: {0xFF,0xFF,0xFF,0xFE} gives -2.
				for (int i = 0; i < val.length; i++)
				{
					b = ((0x000000FF) & (val[i]));
					n = ((n << 8) | b);
				}
				tmp = n;
				break;

			case Types.DECIMAL:
			case Types.NUMERIC:
				Double tmp6 = null;
				try
				{
					tmp6 = Double.valueOf(
							getString(columnIndex, val, sqlType, CType, prec,
									scale).trim());
				}
				catch (Exception ex)
				{
					DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
				}
				if (tmp6 >= Integer.MIN_VALUE && tmp6 <= Integer.MAX_VALUE)
					tmp = tmp6.intValue();
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;

			case Types.VARCHAR:
			case Types.CHAR:
			case Types.LONGVARCHAR:
				Double tmp7 = null;
				try
				{
					tmp7 = Double.valueOf(
							getString(columnIndex, val, sqlType, CType, prec,
									scale).trim());
				}
				catch (Exception ex)
				{
					DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
				}
				if (tmp7 >= Integer.MIN_VALUE && tmp7 <= Integer.MAX_VALUE)
					tmp = tmp7.intValue();
				else
					throw new SQLException(
							Const.res.getString("error.overflow"));
				break;
			case Types.NULL:
				return 0;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
		return tmp;
	}

	/**
	 * Widens every integer type through its own getter. BIGINT is decoded from eight bytes by
	 * Convertion.eightByteToLong.
	 */
	long getLong(int columnIndex, byte[] val, int sqlType, int CType,
				 int prec, int scale)
			throws SQLException
	{
		long tmp = 0;
		switch (sqlType)
		{
			case Types.BIT:
			case Types.TINYINT:
			case Types.BOOLEAN:
				tmp = getByte(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.SMALLINT:
				tmp = getShort(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.INTEGER:
				tmp = getInt(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.BIGINT:
				tmp = (Convertion.eightByteToLong(val));
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				// Floating values are cast without a range check. Java's cast truncates toward
				// zero, clamps at the long limits and turns NaN into 0.
				tmp = (long) getDouble(columnIndex, val, sqlType, CType, prec,
						scale);
				break;
			case Types.REAL:
				tmp = (long) getFloat(columnIndex, val, sqlType, CType, prec,
						scale);
				break;
			// Same big-endian reading as in getInt, but up to eight significant bytes, with every
			// byte before the last eight required to be zero.
			case Types.BINARY:
				if (val.length > 8)
				{
					for (int i = 0; i < val.length - 8; i++)
					{
						if (val[i] != 0)
						{
							DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
						}
					}
				}

				long n = 0L;
				long b = 0L;
				for (int i = 0; i < val.length; i++)
				{
					b = ((0x000000FF) & (val[i]));
					n = ((n << 8) | b);
				}
				tmp = n;
				break;

			case Types.DECIMAL:
			case Types.NUMERIC:
				try
				{
					// The decimal text is parsed exactly as a BigDecimal. longValue then drops the
					// fraction, so 12.99 gives 12.
					tmp
							= (new BigDecimal(
							getString(columnIndex, val, sqlType, CType, prec,
									scale).trim())).longValue();
				}
				catch (Exception ex)
				{
					DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
				}
				break;

			case Types.VARCHAR:
			case Types.CHAR:
			case Types.LONGVARCHAR:
				try
				{
					tmp
							= (new BigDecimal(
							getString(columnIndex, val, sqlType, CType, prec,
									scale).trim())).longValue();
				}
				catch (Exception ex)
				{
					DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
				}
				break;
			case Types.NULL:
				return 0;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
		return tmp;
	}

	/**
	 * Widens integer types through their getters. REAL is decoded from its stored bits, and other
	 * floating or decimal sources are narrowed to float.
	 */
	float getFloat(int columnIndex, byte[] val, int sqlType, int CType,
				   int prec, int scale)
			throws SQLException
	{
		float flt = 0.0f;
		switch (sqlType)
		{
			case Types.BIT:
			case Types.TINYINT:
			case Types.BOOLEAN:
				flt = getByte(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.SMALLINT:
				flt = getShort(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.INTEGER:
				flt = getInt(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.BIGINT:
				flt = getLong(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				// Narrowing a double to float rounds to the nearest float; magnitudes beyond float
				// range become infinity.
				flt = (float) getDouble(columnIndex, val, sqlType, CType, prec,
						scale);
				break;
			case Types.REAL:
				// REAL's four bytes are an IEEE single-precision bit pattern, assembled by
				// fourByteToInt and reinterpreted.
				flt = Float.intBitsToFloat(Convertion.fourByteToInt(val));
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				try
				{
					// Decimal text is parsed as a double first and then narrowed, so the value is
					// rounded twice.
					flt = (new Double(
							getString(columnIndex, val, sqlType, CType, prec,
									scale).trim())).floatValue();
				}
				catch (Exception ex)
				{
					DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
				}
				break;

			case Types.VARCHAR:
			case Types.CHAR:
			case Types.LONGVARCHAR:
				try
				{
					flt = (new Double(
							getString(columnIndex, val, sqlType, CType, prec,
									scale).trim())).floatValue();
				}
				catch (Exception ex)
				{
					DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
				}
				break;
			case Types.NULL:
				return 0.0f;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
		return flt;
	}

	/**
	 * Integer types widen through their getters, and DECIMAL converts via getBigDecimal. FLOAT and
	 * DOUBLE are decoded from their stored bits.
	 */
	double getDouble(int columnIndex, byte[] val, int sqlType, int CType,
					 int prec, int scale)
			throws SQLException
	{
		double dbl = 0.0;
		switch (sqlType)
		{
			case Types.BIT:
			case Types.TINYINT:
			case Types.BOOLEAN:
				dbl = getByte(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.SMALLINT:
				dbl = getShort(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.INTEGER:
				dbl = getInt(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.BIGINT:
				dbl = getLong(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				BigDecimal dec =
						getBigDecimal(columnIndex, val, sqlType, CType, prec,
								scale);
				// BigDecimal.doubleValue gives the nearest double, so 0.1 becomes the double
				// closest to 0.1.
				dbl = dec.doubleValue();
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				// FLOAT and DOUBLE share one eight-byte IEEE double bit pattern, assembled by
				// eightByteToLong and reinterpreted.
				dbl = (Double.longBitsToDouble(Convertion.eightByteToLong(val)));
				break;
			case Types.REAL:
				// REAL widens through getFloat, so a stored 0.1f reads as 0.10000000149011612.
				dbl = getFloat(columnIndex, val, sqlType, CType, prec, scale);
				break;
			case Types.VARCHAR:
			case Types.CHAR:
			case Types.LONGVARCHAR:
				try
				{
					dbl = Double.valueOf(
							getString(columnIndex, val, sqlType, CType, prec,
									scale).trim()).doubleValue();
				}
				catch (Exception ex)
				{
					DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
				}
				break;
			case Types.NULL:
				return 0.0;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
		return dbl;
	}

	/**
	 * Builds a BigDecimal for every numeric and character type. DECIMAL and NUMERIC have their own
	 * decoding: a nibble-packed digit string when CType is DATA_DEC, otherwise a scaled eight-byte
	 * integer.
	 */
	BigDecimal getBigDecimal(int columnIndex, byte[] val, int sqlType, int CType,
							 int prec, int scale)
			throws SQLException
	{
		BigDecimal dec = null;
		switch (sqlType)
		{
			case Types.BOOLEAN:
			case Types.TINYINT:
			case Types.BIT:
				// Both branches give the same value with scale 0. The isJdk14 path goes through
				// decimal text, while the other passes the widened integer to BigDecimal's int
				// constructor.
				if (JVMUtil.isJdk14)
					dec = new BigDecimal(String.valueOf(
							getByte(columnIndex, val, sqlType, CType, prec,
									scale)));
				else
					dec = new BigDecimal(
							getByte(columnIndex, val, sqlType, CType, prec,
									scale));
				break;
			case Types.CLOB:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
				try
				{
					dec = new BigDecimal(
							getString(columnIndex, val, sqlType, CType, prec,
									scale).trim());
				}
				catch (Exception ex)
				{
					DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
				}
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				if (CType == DmdbType.DATA_DEC)
				{
					String s = null;
					int tmp = 0;
					try
					{
						// each byte holds two digit nibbles, low nibble first;
						// 10, 11 and 12 stand for '.', '+' and '-'
						StringBuffer sb = new StringBuffer(10);
						// Example with scale 2: bytes 0x1C, 0x32 and 0x5A unpack to "-1", "23" and
						// ".5". That gives "-123.5", which setScale turns into -123.50.
						for (int i = 0; i < val.length; i++)
						{
							tmp = 0x0F & val[i];
							switch (tmp)
							{
								case 10:
									sb.append('.');
									break;
								case 11:
									sb.append('+');
									break;
								case 12:
									sb.append('-');
									break;
								default:
									sb.append(tmp);
							}
							tmp = (val[i] >>> 4) & 0x0F;
							switch (tmp)
							{
								case 10:
									sb.append('.');
									break;
								case 11:
									sb.append('+');
									break;
								case 12:
									sb.append('-');
									break;
								default:
									sb.append(tmp);
							}
						}
						// Only a single zero in first place is dropped, so "0123.5" becomes
						// "123.5" while "00.5" keeps one zero as "0.5".
						s = sb.toString();
						//get rid of the leading zero
						if (s.charAt(0) == '0')
							s = s.substring(1);
						//get rid of the trailing sign
						if (s.indexOf("-", 1) != -1)
							s = s.substring(0, s.indexOf("-", 1));
						// Searching from index 1 keeps a sign in first place and cuts from any
						// later sign onward. For example, "-12.3+" becomes "-12.3".
						if (s.indexOf("+", 1) != -1)
							s = s.substring(0, s.indexOf("+", 1));

						//cut at a second dot
						int dotIndex = s.indexOf(".");
						// With no dot, dotIndex is -1, so the search starts at 0 and cuts nothing.
						// "1.2.0" becomes "1.2".
						if (s.indexOf(".", dotIndex + 1) != -1)
							s = s.substring(0, s.indexOf(".", dotIndex + 1));

						// for odd precision, drop the digits beyond scale
						if (prec % 2 != 0)
						{
							// Example: prec 5 and scale 2 with "123.450" find the dot at 3. There
							// are three fraction digits, more than 2, so the text is cut to
							// "123.45".
							int ind = s.indexOf('.');
							if (ind > -1 && (s.length() - ind - 1) > scale)
							{
								s = s.substring(0, ind) + s.substring(ind, ind + scale + 1);
							}
						}

						dec = new BigDecimal(s);
						// setScale pads or rounds half-up to the column scale. "123.456" at scale
						// 2 becomes 123.46, and "7" at scale 2 becomes 7.00.
						dec = dec.setScale(scale, BigDecimal.ROUND_HALF_UP);
					}
					catch (NumberFormatException e)
					{
						// Digit text that BigDecimal cannot parse is reported as the invalid
						// big-digital format error.
						DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_BIGDIGITAL_FORMAT);
					}
				}
				else
				{
					String sign = "";
					// The eight bytes hold the unscaled value as a long, and the decimal point is
					// placed scale digits from the right. For example, 12345 at scale 2 gives
					// "123.45".
					long tmp1 = Convertion.eightByteToLong(val);
					String s = tmp1 + "";
					// The sign is split off so that the zero padding below goes between the sign
					// and the digits.
					if (s.startsWith("+") || s.startsWith("-"))
					{
						sign = s.substring(0, 1);
						s = s.substring(1);
					}
					int len = s.length();
					// Values with no more digits than the scale get a leading "0.". For example,
					// -5 at scale 3 pads to "005" and yields "-0.005".
					if (len <= scale)
					{
						for (int i = 0; i < scale - len; i++)
							s = "0" + s;
						s = "0." + s;
					}
					else
					{
						// With scale 0, subStr2 is empty and the text ends in a dot, such as
						// "12345.", which BigDecimal reads as 12345.
						String subStr1 = s.substring(0, len - scale);
						String subStr2 = s.substring(len - scale);
						s = subStr1 + "." + subStr2;
					}
					s = sign + s;
					dec = new BigDecimal(s);
					dec = dec.setScale(scale, BigDecimal.ROUND_HALF_UP);
				}
				break;
			case Types.INTEGER:
				if (JVMUtil.isJdk14)
					dec = new BigDecimal(String.valueOf(
							getInt(columnIndex, val, sqlType, CType, prec,
									scale)));
				else
					dec = new BigDecimal(
							getInt(columnIndex, val, sqlType, CType, prec,
									scale));
				break;
			case Types.SMALLINT:
				if (JVMUtil.isJdk14)
					dec = new BigDecimal(String.valueOf(
							getShort(columnIndex, val, sqlType, CType, prec,
									scale)));
				else
					dec = new BigDecimal(
							getShort(columnIndex, val, sqlType, CType, prec,
									scale));
				break;
			case Types.BIGINT:
				if (JVMUtil.isJdk14)
					dec = new BigDecimal(String.valueOf(
							getLong(columnIndex, val, sqlType, CType, prec,
									scale)));
				else
					dec = new BigDecimal(
							getLong(columnIndex, val, sqlType, CType, prec,
									scale));
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				// BigDecimal(double) keeps the exact binary expansion, so 0.1 stored as a double
				// becomes 0.1000000000000000055511151231257827021181583404541015625.
				dec = new BigDecimal(
						getDouble(columnIndex, val, sqlType, CType, prec,
								scale));
				break;
			case Types.REAL:
				dec = new BigDecimal(
						getFloat(columnIndex, val, sqlType, CType, prec, scale));
				break;
			case Types.NULL:
				return null;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}

		return dec;

	}

	private boolean isRealData(byte[] val) throws SQLException
	{
		boolean ret = false;

		byte first = val[0];

		// Bit 0 means the LOB content is carried in this buffer. Bit 1 means it is not, and
		// getBytes then reads it through the LOB (null in a row set). A byte with neither bit set is
		// rejected, and bit 0 wins if both are set.
		if ((first & 0x01) == 1)
		{
			ret = true;
		}
		else if ((first & 0x02) == 2)
		{
			ret = false;
		}
		else
		{
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_RETURN_VALUE);
		}
		return ret;
	}

	/**
	 * Returns raw bytes for binary, VARCHAR and LOB columns. LOB buffers are unpacked from their
	 * inline header or fetched through the LOB object for the current row.
	 */
	byte[] getBytes(int columnIndex, byte[] val, int sqlType, int CType, int prec, int scale)
			throws SQLException
	{
		byte[] s = null;
		int len = val.length;
		switch (sqlType)
		{
			case Types.BLOB:
			case Types.LONGVARBINARY:
			case Types.CLOB:
			case Types.LONGVARCHAR:
				// A LOB buffer starts with a one-byte flag and a four-byte length, so a buffer
				// under five bytes is rejected before the flag is read.
				if (len < 5)
				{
					DBError.throwSQLException(Const.res.getString("error.Lob.length"));
				}
				boolean isRealData = isRealData(val);

				if (isRealData)
				{
					// one flag byte and a four-byte length precede the data
					byte[] lenBytes = new byte[4];
					System.arraycopy(val, 1, lenBytes, 0, 4);
					// The declared length is clamped to the bytes actually present. A 10-byte
					// buffer that declares 8 yields only 5 bytes.
					len = Math.min(len - 5, Convertion.fourByteToInt(lenBytes));
					s = new byte[len];
					System.arraycopy(val, 5, s, 0, len);
					return s;
				}
				else if (fromRowSetFlag)
				{
					// A row set has no statement to fetch from, so a LOB not carried inline comes
					// back as null.
					return null;
				}
				else if (sqlType == Types.BLOB || sqlType == Types.LONGVARBINARY)
				{
					// Content not held inline is read through the Blob from position 1, for the
					// byte count that Convertion.getInt reads at offset 1 of the buffer.
					return ((DmdbBlob) get_blob_value(columnIndex, val)).getBytes(1, Convertion.getInt(val, 1));
				}
				else
				{
					return ((DmdbClob) get_clob_value(columnIndex, val)).getBytes(1, Convertion.getInt(val, 1));
				}
			case Types.BIT:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.VARCHAR:
				// These types return the row's own array, so callers share the buffer rather than
				// getting a copy.
				return val;
			case Types.NULL:
				return null;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
				// This return is reached only if the error call returns; it is needed for the
				// method to compile.
				return val;
		}
	}

	/**
	 * Builds a java.sql.Date from a DATE value, from the millisecond instant of a TIMESTAMP, or by
	 * parsing the trimmed text of a character column.
	 */
	Date getDate(int columnIndex, byte[] val, int sqlType, int CType,
				 int prec, int scale)
			throws SQLException
	{
		java.sql.Date date = null;
		// The DmdbDateTime is built from val for every sqlType, including the character and NULL
		// cases that never use it.
		DmdbDateTime dt = new DmdbDateTime(val);
		switch (sqlType)
		{
			case Types.DATE:
				date = dt.getDate();
				break;
			case Types.VARCHAR:
			case Types.CHAR:
			case Types.CLOB:
			case Types.LONGVARCHAR:
				date = DmdbDateTime.getDateByString(
						getString(columnIndex, val, sqlType, CType, prec, scale).
								trim());
				break;
			case Types.TIMESTAMP:
				// The timestamp's full millisecond value is kept, so the time of day is not
				// cleared from the resulting Date.
				date = new java.sql.Date(dt.getTimestamp().getTime());
				break;
			case Types.NULL:
				return null;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
		return date;
	}

	/**
	 * Mirrors getDate for java.sql.Time. Character columns are parsed with DmdbTime.
	 */
	Time getTime(int columnIndex, byte[] val, int sqlType, int CType,
				 int prec, int scale)
			throws SQLException
	{
		java.sql.Time t = null;
		DmdbDateTime dt = new DmdbDateTime(val);

		switch (sqlType)
		{
			case Types.TIME:
				t = dt.getTime();
				break;
			case Types.VARCHAR:
			case Types.CHAR:
			case Types.CLOB:
			case Types.LONGVARCHAR:
				DmdbTime time = new DmdbTime(
						getString(columnIndex, val, sqlType, CType, prec, scale).
								trim());
				t = time.getTime();
				break;
			case Types.TIMESTAMP:
				// The Time keeps the timestamp's full millisecond value, including its date part.
				t = new java.sql.Time(dt.getTimestamp().getTime());
				break;
			case Types.NULL:
				return null;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
		return t;
	}

	/**
	 * Mirrors getDate for Timestamp, and also accepts TIME values.
	 */
	Timestamp getTimestamp(int columnIndex, byte[] val, int sqlType, int CType, int prec, int scale)
			throws SQLException
	{
		Timestamp tt = null;
		DmdbDateTime dt = new DmdbDateTime(val);

		switch (sqlType)
		{
			case Types.TIMESTAMP:
				tt = dt.getTimestamp();
				break;
			case Types.DATE:
				tt = new java.sql.Timestamp(dt.getDate().getTime());
				break;
			case Types.VARCHAR:
			case Types.CHAR:
			case Types.CLOB:
			case Types.LONGVARCHAR:
				tt = DmdbDateTime.getTimestampByString(getString(columnIndex, val, sqlType, CType,
						prec, scale).trim());
				break;
			case Types.TIME:
				// TIME bytes are read by DmdbTime, not by the DmdbDateTime built above, before
				// being turned into a Timestamp.
				DmdbTime t = new DmdbTime(val);
				tt = t.getTimestamp();
				break;
			case Types.NULL:
				return null;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}
		return tt;
	}

	/**
	 * Wraps the value in a DmdbInputStream carrying the row-set flag and serverEncoding. The
	 * exception is CLOB, which uses the Clob's own ASCII stream.
	 */
	InputStream getAsciiStream(int columnIndex, byte[] val, int sqlType, int CType, int prec, int scale)
			throws SQLException
	{

		InputStream in = null;

		switch (sqlType)
		{

			case Types.CHAR:
			case Types.VARCHAR:
				in = new DmdbInputStream(val, fromRowSetFlag, serverEncoding);
				break;
			case Types.LONGVARCHAR:
				// LONGVARCHAR wraps the Clob object in DmdbInputStream, while CLOB below uses
				// Clob.getAsciiStream; the two types do not share a path here.
				Clob clob = getClob(columnIndex, val, sqlType, CType, prec, scale);
				in = new DmdbInputStream(clob, fromRowSetFlag, serverEncoding);
				break;
			case Types.CLOB:
				Clob clob1 = getClob(columnIndex, val, sqlType, CType, prec, scale);
				in = clob1.getAsciiStream();
				break;
			case Types.BINARY:
			case Types.VARBINARY:
				in = new DmdbInputStream(getBytes(columnIndex, val, sqlType, CType, prec, scale), fromRowSetFlag, serverEncoding);
				break;
			case Types.LONGVARBINARY:
			case Types.BLOB:
				Blob blob = getBlob(columnIndex, val, sqlType, CType, prec, scale);
				in = new DmdbInputStream(blob, fromRowSetFlag, serverEncoding);
				break;

			case Types.NULL:
				return null;
			default:
				// Unhandled types raise the invalid-column-type error rather than the data
				// conversion error used by the scalar getters.
				DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_COLUMN_TYPE);
		}

		return in;
	}

	/**
	 * Each branch feeds a byte source into UtilBinaryToUnicodeInputStream; the branches differ
	 * only in where the bytes come from.
	 */
	InputStream getUnicodeStream(int columnIndex, byte[] val, int sqlType, int CType, int prec, int scale)
			throws SQLException
	{
		InputStream in = null;
		switch (sqlType)
		{
			case Types.CHAR:
			case Types.VARCHAR:
				in = new ByteArrayInputStream(val);
				in = new UtilBinaryToUnicodeInputStream(in);
				break;

			case Types.CLOB:
			case Types.LONGVARCHAR:
				in = new ByteArrayInputStream(getBytes(columnIndex, val, sqlType, CType, prec, scale));
				in = new UtilBinaryToUnicodeInputStream(in);
				break;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.BLOB:
			case Types.LONGVARBINARY:
				in = new ByteArrayInputStream(getString(columnIndex, val, sqlType, CType, prec, scale).
						getBytes());
				in = new UtilBinaryToUnicodeInputStream(in);
				break;
			case Types.NULL:
				return null;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_COLUMN_TYPE);
		}
		return in;
	}

	/**
	 * LOB types go straight to get_blob_value and get_clob_value, which is what getBlob and
	 * getClob do. All other types wrap the raw buffer.
	 */
	InputStream getBinaryStream(int columnIndex, byte[] val, int sqlType, int CType, int prec, int scale)
			throws SQLException
	{

		switch (sqlType)
		{
			case Types.BLOB:
			case Types.LONGVARBINARY:
				Blob blob = get_blob_value(columnIndex, val);
				return new DmdbInputStream(blob, fromRowSetFlag, serverEncoding);
			case Types.BINARY:
			case Types.VARBINARY:
				return new DmdbInputStream(val, fromRowSetFlag, serverEncoding);
			case Types.CLOB:
			case Types.LONGVARCHAR:
				Clob clob = get_clob_value(columnIndex, val);
				return new DmdbInputStream(clob, fromRowSetFlag, serverEncoding);
			case Types.CHAR:
			case Types.VARCHAR:
				return new DmdbInputStream(val, fromRowSetFlag, serverEncoding);
			case Types.NULL:
				return null;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_COLUMN_TYPE);
		}
		// Reached only if the error call returns; it is needed for the method to compile.
		return null;
	}

	/**
	 * Maps each sqlType to the Java object a generic getter returns, reusing the typed getters.
	 */
	Object getObject(int columnIndex, byte[] val, int sqlType, int CType,
					 int prec, int scale)
			throws SQLException
	{
		switch (sqlType)
		{
			case Types.BIT:
			case Types.BOOLEAN:
				// BIT maps to Boolean here even though getByte reads it as a number.
				return new Boolean(
						getBoolean(columnIndex, val, sqlType, CType, prec,
								scale));

			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				// TINYINT and SMALLINT are widened to Integer rather than returned as Byte or
				// Short.
				return new Integer(
						getInt(columnIndex, val, sqlType, CType, prec, scale));

			case Types.BIGINT:
				// BIGINT is returned as a BigDecimal with scale 0, built from getLong.
				return getBigDecimal(columnIndex, val, sqlType, CType, prec,
						scale);

			case Types.FLOAT:
			case Types.DOUBLE:
				return new Double(
						getDouble(columnIndex, val, sqlType, CType, prec,
								scale));

			case Types.REAL:
				return new Float(
						getFloat(columnIndex, val, sqlType, CType, prec, scale));

			case Types.NUMERIC:
			case Types.DECIMAL:
				return getBigDecimal(columnIndex, val, sqlType, CType, prec,
						scale);

			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				return getString(columnIndex, val, sqlType, CType, prec, scale);

			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				// LONGVARBINARY is returned as a byte array, so its whole content is read now.
				// BLOB below returns a Blob object instead.
				return getBytes(columnIndex, val, sqlType, CType, prec, scale);

			case Types.BLOB:
				return getBlob(columnIndex, val, sqlType, CType, prec, scale);

			case Types.CLOB:
				return getClob(columnIndex, val, sqlType, CType, prec, scale);

			case Types.DATE:
				return getDate(columnIndex, val, sqlType, CType, prec, scale);

			case Types.TIMESTAMP:
				return getTimestamp(columnIndex, val, sqlType, CType, prec,
						scale);

			case Types.TIME:
				return getTime(columnIndex, val, sqlType, CType, prec, scale);

			case Types.NULL:
				return null;
			case Types.JAVA_OBJECT:
			{
				if (CType == DmdbType.DATA_INTERVAL_DT)
				{
					return getINTERVALDT(columnIndex, val, sqlType, CType, prec, scale);
				}
				else if (CType == DmdbType.DATA_INTERVAL_YM)
				{
					return getINTERVALYM(columnIndex, val, sqlType, CType, prec, scale);
				}
				// A JAVA_OBJECT whose CType is not an interval returns null instead of raising an
				// error.
				return null;
			}
			default:
				// Types not listed are handed to getBytes, whose default case reports a data
				// conversion error for types it does not handle.
				return getBytes(columnIndex, val, sqlType, CType, prec, scale);
		}
	}

	Reader getCharacterStream(int columnIndex, byte[] val, int sqlType, int CType,
							  int prec, int scale)
			throws SQLException
	{
		switch (sqlType)
		{
			case Types.CHAR:
			case Types.VARCHAR:
				// Character columns are decoded with serverEncoding. Binary ones below are read
				// with the platform default charset through InputStreamReader.
				String str = Convertion.getString(val, 0, val.length, serverEncoding);
				return new StringReader(str);
			case Types.CLOB:
			case Types.LONGVARCHAR:
				Clob clob = getClob(columnIndex, val, sqlType, CType, prec, scale);
				return clob.getCharacterStream();
			case Types.BINARY:
			case Types.VARBINARY:
				return new BufferedReader(new InputStreamReader(
						new ByteArrayInputStream(val)));
			case Types.BLOB:
			case Types.LONGVARBINARY:
				Blob blob = getBlob(columnIndex, val, sqlType, CType, prec, scale);
				// A null Blob is answered with a DmdbReader over null instead of a null Reader.
				if (blob == null)
					return new DmdbReader(null);
				return ((DmdbBlob) blob).getCharacterStream();
			case Types.NULL:
				return null;
			default:
				DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_COLUMN_TYPE);
		}
		return null;
	}


	/**
	 * Ignores every argument except the column and buffer, and delegates to get_blob_value.
	 */
	Blob getBlob(int columnIndex, byte[] val, int sqlType, int CType,
				 int prec, int scale)
			throws SQLException
	{
		return get_blob_value(columnIndex, val);
	}

	/**
	 * Ignores every argument except the column and buffer, and delegates to get_clob_value.
	 */
	Clob getClob(int columnIndex, byte[] val, int sqlType, int CType,
				 int prec, int scale)
			throws SQLException
	{

		return get_clob_value(columnIndex, val);
	}

	/**
	 * A CType of 0 yields null. DATA_INTERVAL_DT decodes the raw bytes, and any other CType parses
	 * the interval from getString's text, passing prec and scale through unchanged.
	 */
	public DmdbIntervalDT getINTERVALDT(int columnIndex, byte[] val, int sqlType, int CType, int prec, int scale) throws SQLException
	{
		switch (CType)
		{
			case 0:
				return null;
			case DmdbType.DATA_INTERVAL_DT:
				// scale packs the leading precision in the high nibble and the second precision in the low nibble
				int secPrec = scale & 0xF;
				// Example: scale 0x26 gives a leading precision of 2 and a second precision of 6.
				int loadPrec = (scale >> 4) & 0xF;
				return new DmdbIntervalDT(val, loadPrec, secPrec);
			default:
				return new DmdbIntervalDT(getString(columnIndex, val, sqlType, CType, prec, scale), prec, scale);
		}
	}

	/**
	 * Same dispatch as getINTERVALDT, but prec alone is passed as the interval's precision.
	 */
	public DmdbIntervalYM getINTERVALYM(int columnIndex, byte[] val, int sqlType, int CType, int prec, int scale) throws SQLException
	{
		switch (CType)
		{
			case 0:
				return null;
			case DmdbType.DATA_INTERVAL_YM:
				return new DmdbIntervalYM(val, prec);
			default:
				return new DmdbIntervalYM(getString(columnIndex, val, sqlType, CType, prec, scale), prec);
		}
	}

	/**
	 * Outside a row set the Blob is bound to the statement, column and current row. Callers must
	 * therefore read it while the result set is still on that row.
	 */
	private Blob get_blob_value(int columnIndex, byte[] val) throws SQLException
	{
		DmdbBlob ret = null;

		if (!fromRowSetFlag)
		{

			long curPos = statement.currentRs.currentRow;
			ret = new DmdbBlob(statement, columnIndex, curPos);
			// Only in lob_mode 2, and only for a blob not already held in the row, is its content
			// fetched now and stored into the blob's own buffer.
			if ((statement.lob_mode == 2) && ret != null && !ret.isValueInRow())
			{
				// temporarily switch the lob mode to read the whole value into the row
				statement.lob_mode = 1;
				byte[] tmp = ret.getBytes(1, (int)ret.length());
				// The new buffer keeps the first five bytes of the old ret.value as its header and
				// appends the fetched content after them.
				byte[] value = new byte[5 + tmp.length];
				System.arraycopy(ret.value, 0, value, 0, 5);
				System.arraycopy(tmp, 0, value, 5, tmp.length);
				ret.value = value;
				// lob_mode is set back to 2 so that later LOBs on this statement follow the same
				// rule.
				statement.lob_mode = 2;
			}
		}
		else
		{
			// In a row set the Blob is built from the value bytes alone, without the statement.
			ret = new DmdbBlob(val);
		}

		return ret;
	}

	/**
	 * Same flow as get_blob_value, but for a Clob: the content length comes from getLobLen, and
	 * row-set clobs also receive serverEncoding.
	 */
	private Clob get_clob_value(int columnIndex, byte[] val) throws SQLException
	{
		DmdbClob ret = null;
		if (!fromRowSetFlag)
		{
			long curPos = statement.currentRs.currentRow;
			ret = new DmdbClob(statement, columnIndex, curPos);

			if ((statement.lob_mode == 2) && ret != null && !ret.isValueInRow())
			{
				// temporarily switch the lob mode to read the whole value into the row
				statement.lob_mode = 1;
				byte[] tmp = ret.getBytes(1, ret.getLobLen());
				byte[] value = new byte[5 + tmp.length];
				System.arraycopy(ret.value, 0, value, 0, 5);
				System.arraycopy(tmp, 0, value, 5, tmp.length);
				ret.value = value;
				statement.lob_mode = 2;
			}
		}
		else
		{
			// The encoding is passed so that the row-set clob can decode its bytes into characters
			// without the statement.
			ret = new DmdbClob(val, serverEncoding);
		}
		return ret;
	}

}
