/*
 * Holds a year-month interval as a byte array and converts between literal text and that array.
 * The string constructor picks a qualifier from the unit word and the piece count. The private
 * convertStrToBs then parses the quoted value, checks its range and writes years, months, the
 * precision byte and the qualifier. getYear, getMonth and getYMString read back from the array
 * only, while convertStrToBs(int) builds a new array from the public fields.
 */
package dm6.sql;

import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;
import dm6.jdbc.driver.DmdbType;
import dm6.jdbc.util.Convertion;
import dm6.jdbc.util.StringUtil;

import java.sql.SQLException;

public class DmdbIntervalYM {
    /**
     * Years at bytes 0-3 and months at 4-7; byte 8 holds prec shifted left four bits and byte 9
     * the qualifier. getYMString reads bytes 8-11 as one int to pick the type name.
     */
    private byte ym[] = new byte[DmdbType.DATA_INTERVAL_YM_LEN];
    /**
     * Qualifier codes stored in byte 9; getYMString and convertStrToBs(String, int) switch on them.
     */
    final byte QUA_Y = 0;
    final byte QUA_YM = 1;
    final byte QUA_MO = 2;
    /**
     * Leading precision: a single YEAR or MONTH value, or the year of a range, must have fewer
     * than ten to this power in magnitude.
     */
    private int prec = 0;
    public int years = 0;
    public int months = 0;

    /**
     * Keeps the caller's array without copying; the public fields stay zero.
     */
    public DmdbIntervalYM(byte[] bs, int pre) {

        ym = bs;
        prec = pre;

    }

    public DmdbIntervalYM(byte[] bs) {
        ym = bs;
    }

    public DmdbIntervalYM(String str) throws SQLException {
        this(str, 2);
    }

    public DmdbIntervalYM(String str, int pre) throws SQLException {
        String[] subStr = StringUtil.split(str, " ");
        int type = QUA_YM;
        prec = pre;

        // INTERVAL '1-6' YEAR TO MONTH has more than three pieces and becomes QUA_YM. INTERVAL '5'
        // YEAR(4) becomes QUA_Y because only the start of the unit word is compared. A unit word
        // starting with neither keeps QUA_YM, and fewer than three pieces throws
        // ArrayIndexOutOfBoundsException.
        if (subStr[2].toUpperCase().startsWith("YEAR")) {
            if (subStr.length > 3) {
                type = QUA_YM;
            } else {
                type = QUA_Y;
            }
        } else if (subStr[2].toUpperCase().startsWith("MONTH")) {
            type = QUA_MO;
        }
        convertStrToBs(subStr[1], type);
    }

    public final int getYear() {
        byte[] bs = new byte[4];
        System.arraycopy(ym, 0, bs, 0, 4);
        return Convertion.fourByteToInt(bs);
    }

    public final int getMonth() {
        byte[] bs = new byte[4];
        System.arraycopy(ym, 4, bs, 0, 4);
        return Convertion.fourByteToInt(bs);
    }

    public final byte getYMType() {
        return ym[9];
    }

    public final int getLoadPrec() {
        return prec;
    }

    public final byte[] getByteArrayValue() {
        return ym;
    }

    public final int abs(int i) {
        if (i < 0) {
            i = -i;
        }
        return i;
    }

    /**
     * Prints one leading '-' when either field is negative, then the absolute values: years -1 and
     * months -6 give INTERVAL '-1-6'. Single-field forms keep their own sign, and any other
     * qualifier adds no value.
     */
    public final String getYMString() {
        String str = "INTERVAL '";

        byte type = getYMType();
        switch (type) {
        case QUA_Y: {
            String year = String.valueOf(getYear());
            str = str + year + "'";
            break;
        }

        case QUA_YM: {
            int y = getYear();
            int m = getMonth();
            String year = String.valueOf(abs(y));
            String month = String.valueOf(abs(m));

            if (y < 0 || m < 0) {
                str = str + "-";
            }
            str = str + year + "-" + month + "'";
            break;
        }

        case QUA_MO: {
            String month = String.valueOf(getMonth());
            str = str + month + "'";
            break;
        }
        default:
            break;
        }

        // get interval qualifier
        byte[] bs = new byte[4];
        System.arraycopy(ym, 8, bs, 0, 4);
        int typePrec = Convertion.fourByteToInt(bs);
        String typeName = DmdbType.interval_dtype_to_name(typePrec);
        str = str + typeName.substring(8);

       return str;
    }

    @Override
    public final String toString() {
        return getYMString();
    }

    private void convertStrToBs(String str, int type) throws SQLException {
        // Strips the quotes; a non-numeric field throws NumberFormatException.
        str = str.substring(1, str.length() - 1);
        String[] list;

        if (type == QUA_Y || type == QUA_MO) {
            list = new String[1];
            list[0] = str;
        } else {
            list = StringUtil.split(str, "-");
        }

        switch (type) {
        case QUA_Y: {
            int year = Integer.parseInt(list[0]);
            // With prec 2 the bound is 10^2 - 1 = 99 either way, so 100 or -100 is rejected.
            if (year > Math.pow(10, prec) - 1
                    || year < 1 - Math.pow(10, prec)) {
                DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_TIME_INTERVAL);
            }
            System.arraycopy(Convertion.IntToByteArray(year), 0, ym, 0, 4);
            years = year;
            ym[9] = QUA_Y;
            // prec 2 stores 2 << 4 = 32.
            ym[8] = (byte) (prec << 4);
            break;
        }

        case QUA_YM: {
            // A leading '-' makes both fields negative: "-0-4" is -4 months.
            int sign = str.startsWith("-") ? -1 : 1;
            int year = sign * Integer.parseInt(list[0]);
            if (year > Math.pow(10, prec) - 1
                    || year < 1 - Math.pow(10, prec)) {
                DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_TIME_INTERVAL);
            }

            // The year is checked against prec and the month against the 0 to 11 of a year; both
            // take that sign.
            int month = sign * Integer.parseInt(list[1]);
            if (month > 11 || month < -11) {
                DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_TIME_INTERVAL);
            }
            System.arraycopy(Convertion.IntToByteArray(year), 0, ym, 0, 4);
            System.arraycopy(Convertion.IntToByteArray(month), 0, ym, 4, 4);
            years = year;
            months = month;
            ym[9] = QUA_YM;
            ym[8] = (byte) (prec << 4);
            break;
        }

        case QUA_MO: {
            int month = Integer.parseInt(list[0]);
            if (month > Math.pow(10, prec) - 1
                    || month < 1 - Math.pow(10, prec)) {
                DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_TIME_INTERVAL);
            }
            System.arraycopy(Convertion.IntToByteArray(month), 0, ym, 4, 4);
            months = month;
            ym[9] = QUA_MO;
            ym[8] = (byte) (prec << 4);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Builds a new array from the public fields, with the given prec as an int at bytes 8-11, and
     * leaves ym untouched.
     */
    public byte[] convertStrToBs(int prec) {
        byte ym[] = new byte[DmdbType.DATA_INTERVAL_YM_LEN];
        System.arraycopy(Convertion.IntToByteArray(years), 0, ym, 0, 4);
        System.arraycopy(Convertion.IntToByteArray(months), 0, ym, 4, 4);
        System.arraycopy(Convertion.IntToByteArray(prec), 0, ym, 8, 4);
        return ym;
    }

    /**
     * Resets only the public fields; ym and prec keep their values.
     */
    public void clear() {
        years = 0;
        months = 0;
    }

}
