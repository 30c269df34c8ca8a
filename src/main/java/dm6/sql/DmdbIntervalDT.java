/*
 * Holds a day-to-second interval as a fixed-length byte array and converts it between literal text
 * and that array. The string constructor splits a literal such as INTERVAL '1 2:3:4' DAY TO SECOND
 * on spaces and picks a setter from the unit words. Each setter strips the quotes, parses the
 * fields, writes them into the array at fixed offsets and copies them into the public fields. The
 * getters, getNano and getDTString read back from the array only, so the public fields carry
 * values only after string construction. convertStrToBs builds a separate array from those fields.
 */
package dm6.sql;

import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;
import dm6.jdbc.driver.DmdbType;
import dm6.jdbc.util.Convertion;
import dm6.jdbc.util.StringUtil;

import java.math.BigDecimal;
import java.sql.SQLException;

public class DmdbIntervalDT {

    /**
     * Qualifier codes: the string constructor stores one in byte 21, and getDTString switches on
     * the value read back from there. No setter in this class stores codes 0 to 2, and getDTString
     * appends no value for them.
     */
    public static final byte QUA_Y = 0;
    public static final byte QUA_YM = 1;
    public static final byte QUA_MO = 2;
    public static final byte QUA_D = 3;
    public static final byte QUA_DH = 4;
    public static final byte QUA_DHM = 5;
    public static final byte QUA_DHMS = 6;
    public static final byte QUA_H = 7;
    public static final byte QUA_HM = 8;
    public static final byte QUA_HMS = 9;
    public static final byte QUA_M = 10;
    public static final byte QUA_MS = 11;
    public static final byte QUA_S = 12;

    /**
     * Interval bytes: days at 0-3, hours at 4-7, minutes at 8-11, seconds at 12-15 and the
     * fraction at 16-19, each a four-byte int in Convertion's encoding. Byte 21 holds the
     * qualifier, and getDTString reads bytes 20-23 as one int to pick the type name.
     */
    private byte dt[];
    private byte qualifier;
    /**
     * Only stored and returned by getLoadPrec; no setter checks a leading field against it.
     */
    private int loadPrec = 2;
    /**
     * Count of fractional-second digits: setters scale a fraction by ten to this power, and
     * getNano pads or cuts the fraction to this many digits.
     */
    private int secPrec = 6;
    /**
     * Copies of the parsed fields, set only by the string setters and read by convertStrToBs. The
     * byte-array constructors leave them at zero, and the getters never read them.
     */
    public int days = 0;
    public int hours = 0;
    public int minutes = 0;
    public int seconds = 0;
    public int fraction = 0;
    /**
     * Reset by clear; convertStrToBs does not read it, because its parameter of the same name
     * shadows it.
     */
    public int prec = 0;

    public DmdbIntervalDT() {
        dt = new byte[DmdbType.DATA_INTERVAL_DT_LEN];
    }

    /**
     * Keeps the caller's array itself, so later writes through either reference show in both.
     */
    public DmdbIntervalDT(byte[] interval, int loadPre, int secPre) {
        dt = interval;
        loadPrec = loadPre;
        secPrec = secPre;
    }

    public DmdbIntervalDT(byte[] interval) {
        dt = interval;
    }

    /**
     * Uses leading precision 2 and six fractional digits.
     */
    public DmdbIntervalDT(String str) throws SQLException {
        this(str, 2, 6);
    }

    public DmdbIntervalDT(String str, int loadPre, int secPre)
            throws SQLException {
        dt = new byte[DmdbType.DATA_INTERVAL_DT_LEN];
        // A literal splits into 3 pieces for one unit and 5 for an X TO Y range. It splits into 6
        // when the quoted value itself holds a space, as the day ranges do; any other count is
        // rejected.
        String[] subStr = StringUtil.split(str, " ");
        String strvalue = null;
        loadPrec = loadPre;
        secPrec = secPre;

        switch (subStr.length) {
        case 3:
            // Drops a precision suffix, so DAY(3) compares as DAY.
            if (subStr[2].indexOf('(') != -1) {
                subStr[2] = subStr[2].substring(0,
                        subStr[2].indexOf('('));
            }
            strvalue = subStr[2];
            if (strvalue.equalsIgnoreCase("day")) {
                setDay(subStr[1]);
            } else if (strvalue.equalsIgnoreCase("hour")) {
                setHour(subStr[1]);
            } else if (strvalue.equalsIgnoreCase("minute")) {
                setMinute(subStr[1]);
            } else if (strvalue.equalsIgnoreCase("second")) {
                setSecond(subStr[1]);
            } else {
                DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_TIME_INTERVAL);
            }
            break;
        case 5:
            if (subStr[2].indexOf('(') != -1) {
                subStr[2] = subStr[2].substring(0,
                                subStr[2].indexOf('('));
            }
            if (subStr[4].indexOf('(') != -1) {
                subStr[4] = subStr[4].substring(0,
                        subStr[4].indexOf('('));
            }
            // Joins the two unit words: INTERVAL '1:30' HOUR TO MINUTE gives hourminute.
            strvalue = subStr[2] + subStr[4];

            if (strvalue.equalsIgnoreCase("hoursecond")) {
                setHourToSecond(subStr[1]);
            } else if (strvalue.equalsIgnoreCase("hourminute")) {
                setHourToMinute(subStr[1]);
            } else if (strvalue.equalsIgnoreCase("minutesecond")) {
                setMinuteToSecond(subStr[1]);
            } else {
                DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_TIME_INTERVAL);
            }
            break;
        case 6:            
            if (subStr[3].indexOf('(') != -1) {
                subStr[3] = subStr[3].substring(0,
                                subStr[3].indexOf('('));
            }
            if (subStr[5].indexOf('(') != -1) {
                subStr[5] = subStr[5].substring(0,
                                subStr[5].indexOf('('));
            }
            // The quoted value took pieces 1 and 2, so the units sit at 3 and 5 and the value is
            // rejoined with its space. INTERVAL '2 3:04' DAY TO MINUTE calls setDayToMinute with
            // '2 3:04'.
            strvalue = subStr[3] + subStr[5];

            if (strvalue.equalsIgnoreCase("dayhour")) {
                setDayToHour(subStr[1] + " " + subStr[2]);
            } else if (strvalue.equalsIgnoreCase("dayminute")) {
                setDayToMinute(subStr[1] + " " + subStr[2]);
            } else if (strvalue.equalsIgnoreCase("daysecond")) {
                setDayToSecond(subStr[1] + " " + subStr[2]);
            } else {
                DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_TIME_INTERVAL);
            }
            break;
        default:
            DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_TIME_INTERVAL);
            break;
        }

        // Only byte 21 of the qualifier area is written; bytes 20, 22 and 23 stay zero from the
        // new array.
        dt[21] = qualifier;
    }

    private void setDay(String value) {
        qualifier = QUA_D;
        // Removes the first and last characters, the quotes, before parsing. A non-numeric value
        // throws NumberFormatException, and no setter checks any range.
        value = value.substring(1, value.length() - 1);

        int i = Integer.parseInt(value);
        // Only bytes 0-3 are written; the other field bytes stay zero.
        System.arraycopy(Convertion.IntToByteArray(i), 0, dt, 0, 4);
        days = i;
    }

    private void setHour(String value) {
        qualifier = QUA_H;
        value = value.substring(1, value.length() - 1);

        int i = Integer.parseInt(value);
        System.arraycopy(Convertion.IntToByteArray(i), 0, dt, 4, 4);
        hours = i;
    }

    private void setMinute(String value) {
        qualifier = QUA_M;
        value = value.substring(1, value.length() - 1);

        int i = Integer.parseInt(value);
        System.arraycopy(Convertion.IntToByteArray(i), 0, dt, 8, 4);
        minutes = i;
    }

    private void setSecond(String value) {
        qualifier = QUA_S;
        value = value.substring(1, value.length() - 1);
        String list[] = StringUtil.split(value, ".");
        // A leading '-' makes every field negative, also when the leading one is 0: "-0.5" is
        // -0.5 seconds. The leading field keeps the sign that parseInt gives it.
        int sign = value.startsWith("-") ? -1 : 1;

        int i = Integer.parseInt(list[0]);
        int nano = 0;
        // The fraction digits are read as 0.<digits> and shifted secPrec places, with the rest
        // truncated by intValue. With secPrec 6, '12.345' gives seconds 12 and fraction 345000,
        // and '0.1234567' gives 123456.
        if (list.length > 1) {
            StringBuffer strNano = new StringBuffer(10);
            strNano.append("0");
            strNano.append(".");
            strNano.append(list[1]);
            nano = sign * new BigDecimal(strNano.toString()).movePointRight(secPrec).intValue();
        }
        System.arraycopy(Convertion.IntToByteArray(i), 0, dt, 12, 4);
        System.arraycopy(Convertion.IntToByteArray(nano), 0, dt, 16, 4);
        seconds = i;
        fraction = nano;
    }

    private void setHourToSecond(String value) {
        qualifier = QUA_HMS;
        value = value.substring(1, value.length() - 1);
        // Splits on ':' and '.'. Only the hour keeps the '-' that parsing gives it, so sign
        // carries it to the other fields: '-1:30:15.25' gives -1, -30, -15 and -250000.
        String list[] = StringUtil.split(value, ":.");
        int sign = value.startsWith("-") ? -1 : 1;

        int h = Integer.parseInt(list[0]);
        int m = sign * Integer.parseInt(list[1]);
        int s = sign * Integer.parseInt(list[2]);
        int nano = 0;
        // Without a '.' part the fraction stays 0.
        if (list.length > 3) {
            StringBuffer strNano = new StringBuffer(10);
            strNano.append("0");
            strNano.append(".");
            strNano.append(list[3]);
            nano = sign * new BigDecimal(strNano.toString()).movePointRight(secPrec).intValue();
        }
        System.arraycopy(Convertion.IntToByteArray(h), 0, dt, 4, 4);
        System.arraycopy(Convertion.IntToByteArray(m), 0, dt, 8, 4);
        System.arraycopy(Convertion.IntToByteArray(s), 0, dt, 12, 4);
        System.arraycopy(Convertion.IntToByteArray(nano), 0, dt, 16, 4);
        hours = h;
        minutes = m;
        seconds = s;
        fraction = nano;
    }

    private void setHourToMinute(String value) {
        qualifier = QUA_HM;
        value = value.substring(1, value.length() - 1);
        // '5:07' gives hours 5 and minutes 7; bytes 0-3 and 12-19 stay zero.
        String list[] = StringUtil.split(value, ":");
        int sign = value.startsWith("-") ? -1 : 1;

        int h = Integer.parseInt(list[0]);
        int m = sign * Integer.parseInt(list[1]);
        System.arraycopy(Convertion.IntToByteArray(h), 0, dt, 4, 4);
        System.arraycopy(Convertion.IntToByteArray(m), 0, dt, 8, 4);
        hours = h;
        minutes = m;
    }

    private void setMinuteToSecond(String value) {
        qualifier = QUA_MS;
        value = value.substring(1, value.length() - 1);
        // Same scheme with minutes leading; no hour or day is written.
        String list[] = StringUtil.split(value, ":.");
        int sign = value.startsWith("-") ? -1 : 1;

        int m = Integer.parseInt(list[0]);
        int s = sign * Integer.parseInt(list[1]);
        int nano = 0;
        if (list.length > 2) {
            StringBuffer strNano = new StringBuffer(10);
            strNano.append("0");
            strNano.append(".");
            strNano.append(list[2]);

            nano = sign * new BigDecimal(strNano.toString()).movePointRight(secPrec).intValue();
        }
        System.arraycopy(Convertion.IntToByteArray(m), 0, dt, 8, 4);
        System.arraycopy(Convertion.IntToByteArray(s), 0, dt, 12, 4);
        System.arraycopy(Convertion.IntToByteArray(nano), 0, dt, 16, 4);
        minutes = m;
        seconds = s;
        fraction = nano;
    }

    private void setDayToHour(String value) {
        qualifier = QUA_DH;
        value = value.substring(1, value.length() - 1);
        // The value arrives rejoined with a single space: '3 4' gives 3 days and 4 hours.
        String list[] = StringUtil.split(value, " ");
        int sign = value.startsWith("-") ? -1 : 1;

        int d = Integer.parseInt(list[0]);
        int h = sign * Integer.parseInt(list[1]);
        System.arraycopy(Convertion.IntToByteArray(d), 0, dt, 0, 4);
        System.arraycopy(Convertion.IntToByteArray(h), 0, dt, 4, 4);
        days = d;
        hours = h;
    }

    private void setDayToMinute(String value) {
        qualifier = QUA_DHM;
        value = value.substring(1, value.length() - 1);
        // Splits on ':' and space, so '2 3:04' yields 2, 3 and 4.
        String list[] = StringUtil.split(value, ": ");
        int sign = value.startsWith("-") ? -1 : 1;

        int d = Integer.parseInt(list[0]);
        int h = sign * Integer.parseInt(list[1]);
        int m = sign * Integer.parseInt(list[2]);
        System.arraycopy(Convertion.IntToByteArray(d), 0, dt, 0, 4);
        System.arraycopy(Convertion.IntToByteArray(h), 0, dt, 4, 4);
        System.arraycopy(Convertion.IntToByteArray(m), 0, dt, 8, 4);
        days = d;
        hours = h;
        minutes = m;
    }

    private void setDayToSecond(String value) {
        qualifier = QUA_DHMS;
        value = value.substring(1, value.length() - 1);
        // Splits on ':', space and '.': '1 2:3:4.5' gives 1, 2, 3, 4 and fraction 500000 at
        // secPrec 6.
        String list[] = StringUtil.split(value, ": .");
        int sign = value.startsWith("-") ? -1 : 1;

        int d = Integer.parseInt(list[0]);
        int h = sign * Integer.parseInt(list[1]);
        int m = sign * Integer.parseInt(list[2]);
        int s = sign * Integer.parseInt(list[3]);
        int nano = 0;
        if (list.length > 4) {
            StringBuffer strNano = new StringBuffer(10);
            strNano.append("0");
            strNano.append(".");
            strNano.append(list[4]);
            nano = sign * new BigDecimal(strNano.toString()).movePointRight(secPrec).intValue();
        }
        System.arraycopy(Convertion.IntToByteArray(d), 0, dt, 0, 4);
        System.arraycopy(Convertion.IntToByteArray(h), 0, dt, 4, 4);
        System.arraycopy(Convertion.IntToByteArray(m), 0, dt, 8, 4);
        System.arraycopy(Convertion.IntToByteArray(s), 0, dt, 12, 4);
        System.arraycopy(Convertion.IntToByteArray(nano), 0, dt, 16, 4);
        days = d;
        hours = h;
        minutes = m;
        seconds = s;
        fraction = nano;
    }

    /**
     * Each getter copies its four bytes out and decodes them, so it reflects the array, not the
     * public fields.
     */
    public final int getDay() {
        byte[] bs = new byte[4];
        System.arraycopy(dt, 0, bs, 0, 4);
        return Convertion.fourByteToInt(bs);
    }

    public final int getHour() {
        byte[] bs = new byte[4];
        System.arraycopy(dt, 4, bs, 0, 4);
        return Convertion.fourByteToInt(bs);
    }

    public final int getMinute() {
        byte[] bs = new byte[4];
        System.arraycopy(dt, 8, bs, 0, 4);
        return Convertion.fourByteToInt(bs);
    }

    public final int getSecond() {
        byte[] bs = new byte[4];
        System.arraycopy(dt, 12, bs, 0, 4);
        return Convertion.fourByteToInt(bs);
    }

    /**
     * Pads the absolute fraction with leading zeros to secPrec digits, keeping at most its first
     * secPrec digits, and puts '-' in front when the value is negative. With secPrec 6, 500 gives
     * 000500 and -500000 gives -500000.
     */
    public final String getNano() {
        boolean neg = false;
        byte[] bs = new byte[4];
        System.arraycopy(dt, 16, bs, 0, 4);
        int tmp = Convertion.fourByteToInt(bs);
        String nano = new StringBuilder().append(tmp).toString();
        if (nano.startsWith("-")) {
            nano = nano.substring(1, nano.length());
            neg = true;
        }

        String base = "";
        for (int i = 0; i < secPrec; i++) {
            base = base + "0";
        }

        if (nano.length() > secPrec) {
            nano = nano.substring(0, secPrec);
        }

        // base + nano has secPrec + nano.length() characters, so cutting nano.length() from the
        // front leaves exactly the last secPrec.
        String ret = base + nano;
        if (neg) {
            return "-" + ret.substring(nano.length(), ret.length());
        }
        return ret.substring(nano.length(), ret.length());
    }

    /**
     * Also stores the byte into qualifier.
     */
    public final byte getDTType() {
        qualifier = dt[21];
        return qualifier;
    }

    public final int getSecPrec() {
        return secPrec;
    }

    public final int getLoadPrec() {
        return loadPrec;
    }

    public final byte[] getByteArrayValue() {
        return dt;
    }

    /**
     * Negating Integer.MIN_VALUE yields Integer.MIN_VALUE, so that one input comes back negative.
     */
    public final int abs(int i) {
        if (i < 0) {
            i = -i;
        }
        return i;
    }

    /**
     * Prints the fields read from the array: one leading '-' when any field or the fraction is
     * negative, then the absolute values. Under QUA_HM, hours -1 and minutes -30 give INTERVAL
     * '-1:30'.
     */
    public final String getDTString() {
        String interval = "INTERVAL '";

        qualifier = getDTType();
        switch (qualifier) {
        // Single-field forms print the value with its own sign.
        case QUA_D: {
            String dStr = String.valueOf(getDay());
            interval = interval + dStr + "'";
            break;
        }

        case QUA_DH: {
            int d = getDay();
            int h = getHour();
            String dStr = String.valueOf(abs(d));
            String hStr = String.valueOf(abs(h));

            if (d < 0 || h < 0) {
                interval = interval + "-";
            }
            interval = interval + dStr + " " + hStr + "'";
            break;
        }

        case QUA_DHM: {
            int d = getDay();
            int h = getHour();
            int m = getMinute();
            String dStr = String.valueOf(abs(d));
            String hStr = String.valueOf(abs(h));
            String mStr = String.valueOf(abs(m));

            if (d < 0 || h < 0 || m < 0) {
                interval = interval + "-";
            }
            interval = interval + dStr + " " + hStr + ":" + mStr + "'";
            break;
        }

        case QUA_DHMS: {
            int d = getDay();
            int h = getHour();
            int m = getMinute();
            int s = getSecond();
            String n = getNano();
            String dStr = String.valueOf(abs(d));
            String hStr = String.valueOf(abs(h));
            String mStr = String.valueOf(abs(m));
            String sStr = String.valueOf(abs(s));

            // The fraction string's own sign also counts toward the leading '-', and its digits
            // follow the '.' without it.
            if (d < 0 || h < 0 || m < 0 || s < 0 || n.startsWith("-")) {
                interval = interval + "-";
            }
            interval = interval + dStr + " " + hStr + ":" + mStr + ":" + sStr
                    + "." + n.replace("-", "") + "'";
            break;
        }

        case QUA_H: {
            String hStr = String.valueOf(getHour());
            interval = interval + hStr + "'";
            break;
        }

        case QUA_HM: {
            int h = getHour();
            int m = getMinute();
            String hStr = String.valueOf(abs(h));
            String mStr = String.valueOf(abs(m));

            if (h < 0 || m < 0) {
                interval = interval + "-";
            }
            interval = interval + hStr + ":" + mStr + "'";
            break;
        }

        case QUA_HMS: {
            int h = getHour();
            int m = getMinute();
            int s = getSecond();
            String n = getNano();
            String hStr = String.valueOf(abs(h));
            String mStr = String.valueOf(abs(m));
            String sStr = String.valueOf(abs(s));

            if (h < 0 || m < 0 || s < 0 || n.startsWith("-")) {
                interval = interval + "-";
            }
            interval = interval + hStr + ":" + mStr + ":" + sStr + "." + n.replace("-", "")
                    + "'";
            break;
        }

        case QUA_M: {
            String mStr = String.valueOf(getMinute());
            interval = interval + mStr + "'";
            break;
        }

        case QUA_MS: {
            int m = getMinute();
            int s = getSecond();
            String n = getNano();
            String mStr = String.valueOf(abs(m));
            String sStr = String.valueOf(abs(s));

            if (m < 0 || s < 0 || n.startsWith("-")) {
                interval = interval + "-";
            }
            interval = interval + mStr + ":" + sStr + "." + n.replace("-", "") + "'";
            break;
        }

        case QUA_S: {
            int s = getSecond();
            String n = getNano();
            String sStr = String.valueOf(abs(s));

            if (s < 0 || n.startsWith("-")) {
                interval = interval + "-";
            }
            interval = interval + sStr + "." + n.replace("-", "") + "'";
            break;
        }
        default:
            break;
        }

        // The text after the closing quote is the type name for the int at bytes 20-23, minus its
        // first eight characters.
        byte[] bs = new byte[4];
        System.arraycopy(dt, 20, bs, 0, 4);
        int typePrec = Convertion.fourByteToInt(bs);
        String typeName = DmdbType.interval_dtype_to_name(typePrec);
        interval = interval + typeName.substring(8);

        return interval;
    }

    @Override
    public final String toString() {
        return getDTString();
    }

    /**
     * Builds a new array from the public fields, with the given prec as an int at bytes 20-23, and
     * leaves dt untouched. After byte-array construction those fields are zero, so the
     * day-to-fraction bytes of the result are too.
     */
    public byte[] convertStrToBs(int prec) {
        byte[] bytes = new byte[DmdbType.DATA_INTERVAL_DT_LEN];

        System.arraycopy(Convertion.IntToByteArray(days), 0, bytes, 0, 4);
        System.arraycopy(Convertion.IntToByteArray(hours), 0, bytes, 4, 4);
        System.arraycopy(Convertion.IntToByteArray(minutes), 0, bytes, 8, 4);
        System.arraycopy(Convertion.IntToByteArray(seconds), 0, bytes, 12, 4);
        System.arraycopy(Convertion.IntToByteArray(fraction), 0, bytes, 16, 4);
        System.arraycopy(Convertion.IntToByteArray(prec), 0, bytes, 20, 4);

        return bytes;
    }

    /**
     * Resets only the public fields; dt keeps its bytes, so the getters and getDTString return the
     * same as before.
     */
    public void clear() {
        days = 0;
        hours = 0;
        minutes = 0;
        seconds = 0;
        fraction = 0;
        prec = 0;
    }
}
