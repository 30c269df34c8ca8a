package dm6.sql;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;
import dm6.jdbc.driver.DmdbType;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;

public class DmdbDateTime {
	/**
	 * Packed layouts, least significant bit first as in DmdbTime. DATE is 3 bytes: year in bits
	 * 0-14, month in bits 15-18 and day in bits 19-23. TIME is DmdbTime's 5 bytes: hour in bits
	 * 0-4, minute 5-10, second 11-16 and microseconds 17-36. DATETIME is 8 bytes: the 3 DATE bytes
	 * followed by the 5 TIME bytes, so its time fields start at bit 24.
	 * 
	 * The 12-byte parameter form is byte aligned and little-endian: year as a 16-bit value in
	 * bytes 0-1, month in byte 2, day in byte 3, hour, minute and second in bytes 4-6 and the low
	 * three bytes of the microseconds in bytes 7-9, as DmdbTime.getByteArrayValue lays them.
	 */
	final int DMDT_YEAR_POS = 0;
	final int DMDT_YEAR_LEN = 15;
	final int DMDT_MONTH_POS = DMDT_YEAR_POS + DMDT_YEAR_LEN;
	final int DMDT_MONTH_LEN = 4;
	final int DMDT_DAY_POS = DMDT_MONTH_POS + DMDT_MONTH_LEN;
	final int DMDT_DAY_LEN = 5;
	final int DMDT_HOUR_POS = 0;
	final int DMDT_HOUR_LEN = 5;
	final int DMDT_MIN_POS = DMDT_HOUR_POS + DMDT_HOUR_LEN;
	final int DMDT_MIN_LEN = 6;
	final int DMDT_SEC_POS = DMDT_MIN_POS + DMDT_MIN_LEN;
	final int DMDT_SEC_LEN = 6;
	final int DMDT_MSEC_POS = DMDT_SEC_POS + DMDT_SEC_LEN;
	final int DMDT_MSEC_LEN = 20;

	final int DATE_LEN = DmdbType.DATA_DATE_LEN;
	final int TIME_LEN = DmdbType.DATA_TIME_LEN;
	final int DATETIME_LEN = DmdbType.DATA_DATETIME_LEN;
	final int PARAM_LEN = Const.TIME_SIZE;

	byte value[] = null;

	// Fields missing from the value keep these defaults, so a TIME falls on 1970-01-01.
	int year = 1970;
	int month = 1;
	int day = 1;
	int hour = 0;
	int minute = 0;
	int second = 0;
	int micros = 0;

	/**
	 * Keeps the bytes as they are. They are decoded only when a getter is called, because callers
	 * build this object before they know whether the value is a date at all.
	 */
	public DmdbDateTime(byte bt[]) {
		value = bt;
	}

	/**
	 * kind 0 parses a date "yyyy-mm-dd"; the callers' other kind, 2, parses a timestamp
	 * "yyyy-mm-dd hh:mm:ss[.f]".
	 */
	public DmdbDateTime(String str, int kind) throws SQLException {
		if (kind == 0)
			setFields(getDateByString(str));
		else
			setFields(getTimestampByString(str));
		value = encode();
	}

	/**
	 * The 12-byte parameter form described at the top of the class.
	 */
	public final byte[] getByteArrayValue() throws SQLException {
		decode(ErrorDefinition.ECJDBC_INVALID_DATETIME_FORMAT);
		return encode();
	}

	public final Date getDate() throws SQLException {
		decode(ErrorDefinition.ECJDBC_INVALID_DATA_FORMAT);
		return new Date(year - 1900, month - 1, day);
	}

	public final Time getTime() throws SQLException {
		decode(ErrorDefinition.ECJDBC_INVALID_TIME_FORMAT);
		return new Time(hour, minute, second);
	}

	public final Timestamp getTimestamp() throws SQLException {
		decode(ErrorDefinition.ECJDBC_INVALID_DATETIME_FORMAT);
		return new Timestamp(year - 1900, month - 1, day, hour, minute, second, micros * 1000);
	}

	/**
	 * "hh:mm:ss", followed by the fraction without trailing zeros when there is one. DmdbTime
	 * parses it back.
	 */
	public final String getTimeInString() throws SQLException {
		decode(ErrorDefinition.ECJDBC_INVALID_TIME_FORMAT);
		String str = new Time(hour, minute, second).toString();
		if (micros == 0)
			return str;
		String n = String.valueOf(1000000 + micros).substring(1);
		while (n.endsWith("0"))
			n = n.substring(0, n.length() - 1);
		return str + "." + n;
	}

	/**
	 * Accepts "yyyy-mm-dd", optionally followed by a space and a time part, which is dropped.
	 */
	public static Date getDateByString(String str) throws SQLException {
		try {
			str = str.trim();
			int sp = str.indexOf(' ');
			return Date.valueOf(sp < 0 ? str : str.substring(0, sp));
		} catch (Exception e) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_DATA_FORMAT);
		}
		return null;
	}

	/**
	 * Accepts "yyyy-mm-dd hh:mm:ss[.f]" or a date alone, which gives midnight.
	 */
	public static Timestamp getTimestampByString(String str) throws SQLException {
		try {
			str = str.trim();
			if (str.indexOf(' ') < 0)
				return new Timestamp(Date.valueOf(str).getTime());
			return Timestamp.valueOf(str);
		} catch (Exception e) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_DATETIME_FORMAT);
		}
		return null;
	}

	/**
	 * The time of day of x as "hh:mm:ss.f", the part of Timestamp.toString after the date.
	 */
	public static String getTimeFromTimestamp(Timestamp x) {
		String str = x.toString();
		return str.substring(str.indexOf(' ') + 1);
	}

	private void setFields(java.util.Date d) {
		LocalDateTime t = new Timestamp(d.getTime()).toLocalDateTime();
		year = t.getYear();
		month = t.getMonthValue();
		day = t.getDayOfMonth();
		hour = t.getHour();
		minute = t.getMinute();
		second = t.getSecond();
		micros = (d instanceof Timestamp) ? ((Timestamp) d).getNanos() / 1000 : 0;
	}

	private byte[] encode() {
		byte[] dt = new byte[PARAM_LEN];
		dt[0] = (byte) year;
		dt[1] = (byte) (year >> 8);
		dt[2] = (byte) month;
		dt[3] = (byte) day;
		dt[4] = (byte) hour;
		dt[5] = (byte) minute;
		dt[6] = (byte) second;
		dt[7] = (byte) micros;
		dt[8] = (byte) (micros >> 8);
		dt[9] = (byte) (micros >> 16);
		return dt;
	}

	/**
	 * Fills the fields from value by its length. Any other length, or no value, fails with the
	 * caller's error code.
	 */
	private void decode(int errorCode) throws SQLException {
		int len = (value == null) ? -1 : value.length;
		if (len == DATE_LEN || len == DATETIME_LEN) {
			year = getBit(value, DMDT_YEAR_POS, DMDT_YEAR_LEN);
			month = getBit(value, DMDT_MONTH_POS, DMDT_MONTH_LEN);
			day = getBit(value, DMDT_DAY_POS, DMDT_DAY_LEN);
		}
		if (len == TIME_LEN || len == DATETIME_LEN) {
			int base = (len == DATETIME_LEN) ? DATE_LEN * 8 : 0;
			hour = getBit(value, base + DMDT_HOUR_POS, DMDT_HOUR_LEN);
			minute = getBit(value, base + DMDT_MIN_POS, DMDT_MIN_LEN);
			second = getBit(value, base + DMDT_SEC_POS, DMDT_SEC_LEN);
			micros = getBit(value, base + DMDT_MSEC_POS, DMDT_MSEC_LEN);
		} else if (len == PARAM_LEN) {
			year = (value[0] & 0xff) | (value[1] << 8);
			month = value[2];
			day = value[3];
			hour = value[4];
			minute = value[5];
			second = value[6];
			micros = (value[7] & 0xff) | ((value[8] & 0xff) << 8) | ((value[9] & 0xff) << 16);
		} else if (len != DATE_LEN) {
			DBError.throwSQLException(errorCode);
		}
	}

	/**
	 * Reads len bits from bit start of x, whose bytes hold the value least significant first, as
	 * DmdbTime.getBit does. A field spans at most three bytes.
	 */
	int getBit(byte x[], int start, int len) {
		int result = 0;
		int startByte = start >> 3;
		int endByte = ((start + len - 1) >> 3) + 1;
		for (int i = endByte - 1; i >= startByte; i--)
			result = (result << 8) | (x[i] & 0xff);
		return ((result >> (start & 7)) & (0xffffffff >>> (32 - len)));
	}

}
