/*
 * Packs a time of day (hour, minute, second and microseconds) into a small bit-packed byte array,
 * and unpacks it back into JDBC values. The String constructor parses text and writes each field
 * with setBit, and the getters read the fields back with getBit. getTimeWithNano is the common
 * text form: toString returns it, and getByteArrayValue re-parses it into a separate byte layout.
 */
package dm6.sql;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;
import dm6.jdbc.driver.DmdbType;
import dm6.jdbc.util.Convertion;
import dm6.jdbc.util.StringUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class DmdbTime {
	/**
	 * Fields sit back to back from bit 0: hour in bits 0-4, minute in 5-10, second in 11-16 and
	 * the fraction in 17-36. Twenty bits hold microseconds up to 999999.
	 */
	final int DMDT_HOUR_POS = 0;
	final int DMDT_HOUR_LEN = 5;
	final int DMDT_MIN_POS = DMDT_HOUR_POS + DMDT_HOUR_LEN;
	final int DMDT_MIN_LEN = 6;
	final int DMDT_SEC_POS = DMDT_MIN_POS + DMDT_MIN_LEN;
	final int DMDT_SEC_LEN = 6;
	final int DMDT_MSEC_POS = DMDT_SEC_POS + DMDT_SEC_LEN;
	final int DMDT_MSEC_LEN = 20;

	byte times[] = new byte[DmdbType.DATA_TIME_LEN];

	// 长度是 5个字节
	public DmdbTime() {
	}

	/**
	 * Keeps the caller's array itself rather than a copy, so later writes by either side show
	 * through.
	 */
	public DmdbTime(byte bt[]) {
		times = bt;
	}

	// 长度是 5个字节
	public DmdbTime(String str) throws SQLException {
		// A "date time" pair keeps only the time half, while text without a space is parsed whole.
		String[] tmp = str.split(" ");
		if (tmp.length == 2) {
			str = tmp[1];
		}
		String[] subStr = StringUtil.split(str, ":.");
		// Any failure, including fewer than three parts or a value outside byte range, becomes a
		// data-conversion SQLException.
		try {
			byte h = Byte.parseByte(subStr[0]);
			byte m = Byte.parseByte(subStr[1]);
			byte s = Byte.parseByte(subStr[2]);
			int nano = 0;
			if (subStr.length > 3) {
				// Prefixing "0." makes the digits a fraction, so "12:30:45.5" yields 0.5, which
				// scaled by six places gives 500000.
				StringBuffer strNano = new StringBuffer(10);
				strNano.append("0");
				strNano.append(".");
				strNano.append(subStr[3]);
				// fractional part is stored in microseconds
				nano = new BigDecimal(strNano.toString()).movePointRight(6).intValue();
			}
			setBit(times, DMDT_HOUR_POS, DMDT_HOUR_LEN, h);
			setBit(times, DMDT_MIN_POS, DMDT_MIN_LEN, m);
			setBit(times, DMDT_SEC_POS, DMDT_SEC_LEN, s);
			setBit(times, DMDT_MSEC_POS, DMDT_MSEC_LEN, nano);
		} catch (Exception e) {
			DBError.throwSQLException(ErrorDefinition.ECJDBC_DATA_CONVERTION_ERROR);
		}

	}

	/**
	 * Fills bytes 4-6 with hour, minute and second and bytes 7-9 with the microseconds; bytes 0-3
	 * stay zero.
	 */
	public final byte[] getByteArrayValue() throws SQLException {
		String str = this.getTimeWithNano();
		byte[] dt = new byte[Const.TIME_SIZE];
		String[] subStr = StringUtil.split(str, ":.");
		byte hour = Byte.parseByte(subStr[0]);
		byte minute = Byte.parseByte(subStr[1]);
		byte sec = Byte.parseByte(subStr[2]);
		if (hour <= 24 && hour >= 0 && minute <= 60 && minute >= 0
				&& sec <= 60 && sec >= 0) {
			dt[4] = hour;
			dt[5] = minute;
			dt[6] = sec;
		} else
			throw new SQLException(
					Const.res.getString("error.invalidDateTimeTypeFormat"));
		int nano = 0;
		// The fraction from getTimeWithNano always has six digits, so "000123" gives 123
		// microseconds.
		if (subStr.length > 3) {
			StringBuffer strNano = new StringBuffer(10);
			strNano.append("0");
			strNano.append(".");
			strNano.append(subStr[3]);
			// fractional part is stored in microseconds
			nano = new BigDecimal(strNano.toString()).movePointRight(6).intValue();
		}
		byte[] msec = Convertion.IntToByteArray(nano);
		// Copies the first three bytes of the int's encoding, which is enough for values below
		// 2^20.
		System.arraycopy(msec, 0, dt, 7, 3);
		return dt;
	}

	public final byte getHour() {
		return (byte) getBit(times, DMDT_HOUR_POS, DMDT_HOUR_LEN);
	}

	public final byte getMinute() {
		return (byte) getBit(times, DMDT_MIN_POS, DMDT_MIN_LEN);
	}

	public final byte getSecond() {
		return (byte) getBit(times, DMDT_SEC_POS, DMDT_SEC_LEN);
	}

	public final int getNano() {
		return getBit(times, DMDT_MSEC_POS, DMDT_MSEC_LEN);
	}

	public final Time getTime() {
		// The deprecated constructor places the time on the epoch day in the default time zone.
		return new Time(getHour(), getMinute(), getSecond());
	}

	public final String getTimeWithNano() {
		int hour = getHour();
		int min = getMinute();
		int sec = getSecond();
		int nano = getNano();
		StringBuffer sb = new StringBuffer(15);
		String h = new Integer(hour).toString();
		String m = new Integer(min).toString();
		String s = new Integer(sec).toString();
		String n = new Integer(nano).toString();

		if (h.length() < 2)
			h = "0" + h;
		if (m.length() < 2)
			m = "0" + m;
		if (s.length() < 2)
			s = "0" + s;
		String zeros = "";
		// pad the fraction to 6 digits
		for (int i = 0; i < 6 - n.length(); i++)
			zeros = zeros.concat("0");
		n = zeros.concat(n);

		sb.append(h).append(":").append(m).append(":").append(s).append(".")
				.append(n);
		return sb.toString();
	}

	@Override
	public final String toString() {
		return getTimeWithNano();
	}

	public final Timestamp getTimestamp() {
		Timestamp ts = new Timestamp(getTime().getTime());
		// The stored value is in microseconds, so multiplying by 1000 gives nanoseconds and
		// replaces the Time's fractional part.
		ts.setNanos(getNano() * 1000);
		return ts;
	}

	/**
	 * Reads up to three bytes starting at start/8, with lower indexes weighted lower, then shifts
	 * and masks to len bits. For seconds (start 11, len 6): bytes 1-2, shift 3, mask 0x3f.
	 */
	int getBit(byte x[], int start, int len) {
		int result = 0;
		// start bit in byte
		int start_bit = (start & 7);
		int startByte = start >> 3;
		int endByte = ((start + len - 1) >> 3) + 1;
		int byteCount = endByte - startByte;
		int base = start >> 3;
		if (byteCount == 1) {
			byte tmp[] = new byte[4];
			System.arraycopy(x, base, tmp, 0, 1);
			result = Convertion.fourByteToInt(tmp);
		} else if (byteCount == 2) {
			byte tmp[] = new byte[4];
			System.arraycopy(x, base, tmp, 0, 1);
			int v1 = Convertion.fourByteToInt(tmp);

			System.arraycopy(x, base + 1, tmp, 0, 1);
			int v2 = Convertion.fourByteToInt(tmp);
			v2 = (v2 << 8) & 0xffffffff;

			result = v1 + v2;
		} else if (byteCount == 3) {
			byte tmp[] = new byte[4];
			System.arraycopy(x, base, tmp, 0, 1);
			int v1 = Convertion.fourByteToInt(tmp);

			System.arraycopy(x, base + 1, tmp, 0, 1);
			int v2 = Convertion.fourByteToInt(tmp);
			v2 = (v2 << 8) & 0xffffffff;

			System.arraycopy(x, base + 2, tmp, 0, 1);
			int v3 = Convertion.fourByteToInt(tmp);
			v3 = (v3 << 16) & 0xffffffff;

			result = v1 + v2 + v3;
		}
		return ((result >> start_bit) & (0xffffffff >>> (32 - len)));
	}

	/**
	 * Shifts data to its bit offset, then merges it over the bytes the field spans, keeping the
	 * neighbouring bits below start_bit in the first byte and from last_bit up in the last byte.
	 */
	void setBit(byte x[], int start, int len, int data) {
		// start bit in byte
		int start_bit = (start & 7);
		int last_bit = (start + len) & 7;
		int startByte = start >> 3;
		int endByte = ((start + len - 1) >> 3) + 1;
		data = (data << start_bit);
		byte[] bytes = Convertion.IntToByteArray(data);
		for (int i = startByte; i < endByte; i++) {
			if (i == startByte) {
				x[i] &= (0xff >>> (8 - start_bit));
				x[i] |= bytes[i - startByte];
			} else if (i == endByte - 1) {
				x[i] &= (0xff << last_bit);
				x[i] |= bytes[i - startByte];
			} else {
				x[i] = bytes[i - startByte];
			}
		}
	}

}
