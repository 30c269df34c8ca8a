/*
 * Stand-in database server, test code only (not part of the driver): H2's column types as the
 * driver's type codes (DmdbType), the column and parameter descriptors (DmdbCSI.getColDesc and
 * getParaDesc), rows as rec4 records (DmdbResultSetCache) and parameter values as the driver sends
 * them (DmdbSetValue).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import org.h2.api.Interval;

final class Values {
	static final int CHAR = 0, VARCHAR = 2, BIT = 3, TINYINT = 5, SMALLINT = 6, INT = 7, BIGINT = 8, DEC = 9,
			REAL = 10, DOUBLE = 11, BLOB = 12, DATE = 14, TIME = 15, DATETIME = 16, BINARY = 17, VARBINARY = 18,
			TEXT = 19, INTERVAL_YM = 20, INTERVAL_DT = 21, NULL = 30, UNKNOWN = 53;

	/** H2's interval qualifiers by the driver's qualifier code (DmdbType.INTERVAL_YEAR ... INTERVAL_SECOND). */
	static final List<String> QUALIFIERS = List.of("YEAR", "YEAR TO MONTH", "MONTH", "DAY", "DAY TO HOUR", "DAY TO MINUTE",
			"DAY TO SECOND", "HOUR", "HOUR TO MINUTE", "HOUR TO SECOND", "MINUTE", "MINUTE TO SECOND", "SECOND");

	/** Longest decimal the stand-in describes; H2's unbounded NUMERIC would need 50001 bytes a value. */
	static final int MAX_DEC_PREC = 38;

	private Values() {
	}

	/** A column or parameter descriptor. */
	static final class Desc {
		int type, prec, scale, flags, io;
		boolean nullable = true;
		String name = "", typeName = "", table = "", schema = "", catalog = "";
		/** A LOB column of a table: its locator ids and base names (Lobs), else null. */
		Lobs.Column lob;

		/** The 34-byte fixed part and the five names (DmdbCSI.getColDesc, getParaDesc). */
		void put(Wire.Reply r) {
			byte[][] names = { utf8(name), utf8(typeName), utf8(table), utf8(schema), utf8(catalog) };
			r.i32(type).i32(prec).i32(scale).i32(nullable ? 1 : 0).le(flags, 2).i32(0).le(io, 2);
			for (byte[] n : names)
				r.le(n.length, 2);
			for (byte[] n : names)
				r.bytes(n);
			if (lob != null)
				lob.put(r);
		}
	}

	static byte[] utf8(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Maps an H2 type (java.sql.Types, type name, precision, scale) to the driver's type code. An
	 * interval's scale is the driver's packed form (DmdbType.getIntervalScale): the qualifier
	 * code, then the leading and the seconds precision, a nibble each.
	 */
	static Desc describe(int jdbcType, String typeName, int prec, int scale) {
		Desc d = new Desc();
		d.prec = prec;
		d.scale = scale;
		switch (jdbcType) {
		case Types.CHAR:
		case Types.NCHAR:
			set(d, CHAR, "CHAR");
			break;
		case Types.BOOLEAN:
			set(d, BIT, "BOOLEAN");
			d.prec = 1;
			break;
		case Types.BIT:
			set(d, BIT, "BIT");
			d.prec = 1;
			break;
		case Types.TINYINT:
			set(d, TINYINT, "TINYINT");
			d.prec = 3;
			break;
		case Types.SMALLINT:
			set(d, SMALLINT, "SMALLINT");
			d.prec = 5;
			break;
		case Types.INTEGER:
			set(d, INT, "INT");
			d.prec = 10;
			break;
		case Types.BIGINT:
			set(d, BIGINT, "BIGINT");
			d.prec = 19;
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			set(d, DEC, jdbcType == Types.NUMERIC ? "NUMERIC" : "DECIMAL");
			d.prec = Math.min(prec, MAX_DEC_PREC);
			// a capped precision keeps H2's share of fraction digits, so integer digits are left
			d.scale = Math.min(prec > MAX_DEC_PREC ? (int) ((long) scale * MAX_DEC_PREC / prec) : scale, d.prec);
			break;
		case Types.REAL:
			set(d, REAL, "REAL");
			d.prec = 7;
			break;
		case Types.FLOAT:
		case Types.DOUBLE:
			set(d, DOUBLE, jdbcType == Types.FLOAT ? "FLOAT" : "DOUBLE");
			d.prec = 15;
			break;
		case Types.DATE:
			set(d, DATE, "DATE");
			break;
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			set(d, TIME, "TIME");
			break;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			set(d, DATETIME, "DATETIME");
			break;
		case Types.BINARY:
			set(d, BINARY, "BINARY");
			break;
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			set(d, VARBINARY, "VARBINARY");
			break;
		case Types.BLOB:
			set(d, BLOB, "BLOB");
			break;
		case Types.CLOB:
		case Types.NCLOB:
			set(d, TEXT, "CLOB");
			break;
		case Types.NULL:
			set(d, NULL, "NULL");
			break;
		default: // VARCHAR and everything H2 can show as text
			int q = typeName.startsWith("INTERVAL ") ? QUALIFIERS.indexOf(typeName.substring(9)) : -1;
			if (q < 0) {
				set(d, VARCHAR, "VARCHAR");
				break;
			}
			set(d, q < 3 ? INTERVAL_YM : INTERVAL_DT, typeName);
			d.prec = Math.min(prec, 9);
			d.scale = q << 8 | d.prec << 4 | Math.min(scale, 9);
		}
		return d;
	}

	private static void set(Desc d, int type, String typeName) {
		d.type = type;
		d.typeName = typeName;
	}

	/** Descriptors of the result columns from column {@code first} (1-based) on. */
	static Desc[] columns(ResultSetMetaData md, int first) throws SQLException {
		Desc[] cols = new Desc[md.getColumnCount() - first + 1];
		for (int i = 0; i < cols.length; i++) {
			int c = first + i;
			Desc d = describe(md.getColumnType(c), md.getColumnTypeName(c), md.getPrecision(c), md.getScale(c));
			d.name = md.getColumnLabel(c);
			d.table = md.getTableName(c);
			d.schema = md.getSchemaName(c);
			d.catalog = md.getCatalogName(c);
			d.nullable = md.isNullable(c) != ResultSetMetaData.columnNoNulls;
			d.flags = md.isAutoIncrement(c) ? 1 : 0;
			d.lob = Lobs.column(d, md, c);
			cols[i] = d;
		}
		return cols;
	}

	/** Descriptors of the first {@code n} parameters; one H2 cannot type is UNKNOWN (53). */
	static Desc[] params(ParameterMetaData pm, int n) throws SQLException {
		Desc[] ps = new Desc[n];
		for (int i = 0; i < n; i++) {
			int t = pm.getParameterType(i + 1);
			int prec = pm.getPrecision(i + 1);
			ps[i] = t == Types.VARCHAR && prec == 0 || t == Types.NULL ? unknown()
					: describe(t, pm.getParameterTypeName(i + 1), prec, pm.getScale(i + 1));
			ps[i].nullable = pm.isNullable(i + 1) != ParameterMetaData.parameterNoNulls;
		}
		return ps;
	}

	private static Desc unknown() {
		Desc d = new Desc();
		d.type = UNKNOWN;
		d.typeName = "VARCHAR";
		return d;
	}

	/** Bytes a fixed-size type takes in a row, or -1 for a variable-length one (DmdbType.dtype_get_internal_len_low). */
	static int fixedSize(Desc d) {
		switch (d.type) {
		case CHAR:
		case BINARY:
			return d.prec;
		case BIT:
		case TINYINT:
			return 1;
		case SMALLINT:
			return 2;
		case INT:
		case REAL:
		case NULL:
			return 4;
		case BIGINT:
		case DOUBLE:
		case DATETIME:
			return 8;
		case DATE:
			return 3;
		case TIME:
			return 5;
		case DEC:
			return (d.prec + 3) / 2;
		case INTERVAL_YM:
			return 12;
		case INTERVAL_DT:
			return 24;
		default:
			return -1;
		}
	}

	/**
	 * One rec4 record (DmdbResultSetCache) of the current row of rs: flag, total length, 6-byte
	 * rowid, two control bits a field (11 = NULL), then the fields from column {@code first} on.
	 */
	static byte[] row(ResultSet rs, Desc[] cols, int first, long rowid) throws SQLException {
		byte[] ctl = new byte[(cols.length + 3) / 4];
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < cols.length; i++) {
			byte[] v = Lobs.offRow(value(rs, first + i, cols[i]), cols[i], rowid);
			int fixed = fixedSize(cols[i]);
			if (v == null) {
				ctl[i / 4] |= 3 << (i % 4 * 2);
				if (fixed > 0)
					data.writeBytes(new byte[fixed]);
			} else if (fixed >= 0) {
				data.writeBytes(Arrays.copyOf(v, fixed));
			} else if (v.length <= 127) {
				data.write(0x80 | v.length);
				data.writeBytes(v);
			} else if (v.length <= 32767) {
				data.write(v.length >> 8);
				data.write(v.length);
				data.writeBytes(v);
			} else {
				throw new SQLException("value of column " + cols[i].name + " longer than 32767 bytes", "22001");
			}
		}
		int len = 1 + 1 + 6 + ctl.length + data.size();
		boolean wide = len > 255;
		if (wide && ++len > 32767)
			throw new SQLException("row longer than 32767 bytes", "22001");
		ByteArrayOutputStream rec = new ByteArrayOutputStream(len);
		rec.write(0x60 | (wide ? 0x10 : 0));
		rec.write(len);
		if (wide)
			rec.write(len >> 8);
		byte[] id = new byte[6];
		Wire.setLE(id, 0, rowid, 4);
		Wire.setLE(id, 4, rowid >> 32, 2);
		rec.writeBytes(id);
		rec.writeBytes(ctl);
		rec.writeBytes(data.toByteArray());
		return rec.toByteArray();
	}

	/** Column c of the current row in the driver's encoding (DmdbGetValue), or null for NULL. */
	static byte[] value(ResultSet rs, int c, Desc d) throws SQLException {
		if (rs.getObject(c) == null)
			return null;
		byte[] b = new byte[8];
		switch (d.type) {
		case CHAR: {
			byte[] s = utf8(rs.getString(c));
			byte[] v = Arrays.copyOf(s, d.prec);
			Arrays.fill(v, Math.min(s.length, d.prec), d.prec, (byte) ' ');
			return v;
		}
		case BIT:
			return new byte[] { (byte) (rs.getBoolean(c) ? 1 : 0) };
		case TINYINT:
			return new byte[] { rs.getByte(c) };
		case SMALLINT:
			Wire.setLE(b, 0, rs.getShort(c), 2);
			return Arrays.copyOf(b, 2);
		case INT:
			Wire.setLE(b, 0, rs.getInt(c), 4);
			return Arrays.copyOf(b, 4);
		case BIGINT:
			Wire.setLE(b, 0, rs.getLong(c), 8);
			return b;
		case REAL:
			Wire.setLE(b, 0, Float.floatToIntBits(rs.getFloat(c)), 4);
			return Arrays.copyOf(b, 4);
		case DOUBLE:
			Wire.setLE(b, 0, Double.doubleToLongBits(rs.getDouble(c)), 8);
			return b;
		case DEC:
			return packed(rs.getBigDecimal(c), d);
		case DATE:
			return date(rs.getObject(c, LocalDate.class));
		case TIME: {
			Object t = rs.getObject(c);
			return time(t instanceof OffsetTime ? ((OffsetTime) t).toLocalTime() : rs.getObject(c, LocalTime.class));
		}
		case DATETIME: {
			Object t = rs.getObject(c);
			LocalDateTime ts = t instanceof OffsetDateTime
					? ((OffsetDateTime) t).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
					: rs.getObject(c, LocalDateTime.class);
			byte[] v = Arrays.copyOf(date(ts.toLocalDate()), 8);
			System.arraycopy(time(ts.toLocalTime()), 0, v, 3, 5);
			return v;
		}
		case BINARY:
		case VARBINARY:
			return rs.getBytes(c);
		case BLOB:
			return lob(rs.getBytes(c));
		case TEXT:
			return lob(utf8(rs.getString(c)));
		case INTERVAL_YM:
		case INTERVAL_DT:
			return interval((Interval) rs.getObject(c), d);
		case NULL:
			return null;
		default:
			return utf8(rs.getString(c));
		}
	}

	/**
	 * An interval as the driver's DmdbIntervalYM or DmdbIntervalDT holds it: years and months, or
	 * days, hours, minutes, seconds and the fraction in units of the seconds precision, each an
	 * i32 (a negative interval has its first field that is not 0 negative), then the packed scale.
	 */
	private static byte[] interval(Interval iv, Desc d) {
		long[] f = d.type == INTERVAL_YM ? new long[] { iv.getYears(), iv.getMonths() }
				: new long[] { iv.getDays(), iv.getHours(), iv.getMinutes(), iv.getSeconds(),
						iv.getNanosOfSecond() / (long) Math.pow(10, 9 - (d.scale & 0xf)) };
		byte[] b = new byte[f.length * 4 + 4];
		boolean sign = true;
		for (int i = 0; i < f.length; i++) {
			Wire.setLE(b, 4 * i, sign ? f[i] : Math.abs(f[i]), 4);
			sign &= f[i] == 0;
		}
		Wire.setLE(b, f.length * 4, d.scale, 4);
		return b;
	}

	/** A LOB kept in the row: 0x01, the i32 length, the bytes (DmdbLob). */
	private static byte[] lob(byte[] v) {
		byte[] b = new byte[v.length + 5];
		b[0] = 1;
		Wire.setLE(b, 1, v.length, 4);
		System.arraycopy(v, 0, b, 5, v.length);
		return b;
	}

	/** DATE: year in bits 0-14, month 15-18, day 19-23. */
	static byte[] date(LocalDate d) {
		byte[] b = new byte[3];
		Wire.setLE(b, 0, d.getYear() | d.getMonthValue() << 15 | d.getDayOfMonth() << 19, 3);
		return b;
	}

	/** TIME: hour in bits 0-4, minute 5-10, second 11-16, microseconds 17-36. */
	static byte[] time(LocalTime t) {
		byte[] b = new byte[5];
		Wire.setLE(b, 0, t.getHour() | t.getMinute() << 5 | t.getSecond() << 11 | (long) (t.getNano() / 1000) << 17, 5);
		return b;
	}

	/**
	 * DEC: nibbles, low nibble first: the sign (0xB +, 0xC -), the digits with 0xA for the point,
	 * the sign again as terminator when there is room, then zero nibbles; (prec+3)/2 bytes.
	 */
	static byte[] packed(BigDecimal v, Desc d) throws SQLException {
		String s = v.setScale(d.scale, RoundingMode.HALF_UP).abs().toPlainString();
		int sign = v.signum() < 0 ? 0xC : 0xB;
		byte[] b = new byte[(d.prec + 3) / 2];
		int n = s.length() + 2;
		if (n - 1 > b.length * 2)
			throw new SQLException("value " + v + " has more digits than " + d.prec, "22003");
		for (int i = 0; i < n && i < b.length * 2; i++) {
			int nib = i == 0 || i == n - 1 ? sign : s.charAt(i - 1) == '.' ? 0xA : s.charAt(i - 1) - '0';
			b[i / 2] |= nib << (i % 2 * 4);
		}
		return b;
	}

	/**
	 * Reads one parameter (DmdbCSI.setParasMsg: type, precision, scale, length -2 for NULL, value)
	 * and binds it as parameter {@code index} of ps.
	 */
	static void bind(Wire.Request q, PreparedStatement ps, int index) throws SQLException {
		int type = q.i32();
		q.i32();
		int scale = q.i32();
		int len = q.i32();
		if (len == -2) {
			ps.setObject(index, null);
			return;
		}
		byte[] v = q.bytes(len);
		switch (type) {
		case BIT:
			ps.setBoolean(index, v[0] != 0);
			break;
		case TINYINT:
			ps.setByte(index, v[0]);
			break;
		case SMALLINT:
			ps.setShort(index, (short) (v[0] & 0xff | v[1] << 8));
			break;
		case INT:
			ps.setInt(index, Wire.getInt(v, 0));
			break;
		case BIGINT:
			ps.setLong(index, Wire.getLong(v, 0));
			break;
		case 22: // DEC_INT64: the unscaled value at the descriptor's scale
			ps.setBigDecimal(index, BigDecimal.valueOf(Wire.getLong(v, 0), scale));
			break;
		case DEC:
			ps.setBigDecimal(index, new BigDecimal(new String(v, StandardCharsets.US_ASCII).trim()));
			break;
		case REAL:
			ps.setFloat(index, Float.intBitsToFloat(Wire.getInt(v, 0)));
			break;
		case DOUBLE:
			ps.setDouble(index, Double.longBitsToDouble(Wire.getLong(v, 0)));
			break;
		case DATE:
		case TIME:
		case DATETIME: {
			// the 12-byte form: i16 year, month, day, hour, minute, second, 3 bytes microseconds
			LocalDate d = type == TIME ? null : LocalDate.of((short) (v[0] & 0xff | v[1] << 8), v[2], v[3]);
			LocalTime t = type == DATE ? null
					: LocalTime.of(v[4], v[5], v[6], (v[7] & 0xff | (v[8] & 0xff) << 8 | (v[9] & 0xff) << 16) * 1000);
			ps.setObject(index, d == null ? t : t == null ? d : LocalDateTime.of(d, t));
			break;
		}
		case BINARY:
		case VARBINARY:
			ps.setBytes(index, v);
			break;
		case BLOB: // inline: 0x01, i32 length, bytes
			ps.setBytes(index, Arrays.copyOfRange(v, 5, v.length));
			break;
		case TEXT:
			ps.setString(index, new String(v, 5, v.length - 5, StandardCharsets.UTF_8));
			break;
		case INTERVAL_YM: // months, or nanoseconds: H2 turns them into the parameter's own interval type
		case INTERVAL_DT: {
			int secPrec = type == INTERVAL_YM ? 0 : v[20] & 0xf;
			long[] units = type == INTERVAL_YM ? new long[] { 1, 12 } : new long[] { 1, 24, 60, 60, (long) Math.pow(10, secPrec) };
			long total = 0;
			boolean negative = false;
			for (int i = 0; i < units.length; i++) {
				int f = Wire.getInt(v, 4 * i);
				total = total * units[i] + Math.abs(f);
				negative |= f < 0;
			}
			total = negative ? -total : total;
			ps.setObject(index, type == INTERVAL_YM ? Interval.ofMonths(total)
					: Interval.ofNanos(total * (long) Math.pow(10, 9 - secPrec)));
			break;
		}
		case NULL:
			ps.setObject(index, null);
			break;
		default: // CHAR, VARCHAR2, VARCHAR, VARBIT: text
			ps.setString(index, new String(v, StandardCharsets.UTF_8));
		}
	}
}
