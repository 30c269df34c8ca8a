/*
 * Binds each family of parameter types through a PreparedStatement, writes them to a table and
 * reads them back through the matching getters, including the driver's interval and time classes,
 * whose text forms come back in a normalized shape. Other tests check that fractions of a second
 * survive a round trip and that a Calendar argument sets the time zone in which the value is
 * stored, without the calendar itself being changed. The last test checks that a batch of three
 * inserts reports one row for each.
 */
package dm6.test;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import dm6.sql.DmdbIntervalDT;
import dm6.sql.DmdbIntervalYM;
import dm6.sql.DmdbTime;

/** Prepared statements: parameters of each type family and batches. */
class PreparedStatementTest {
	/**
	 * One row with a column per type family; each setter is paired with a getter in the select
	 * below.
	 */
	@Test
	void parametersOfEachTypeFamily() throws SQLException {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			s.execute("create table PS_T(I int, L bigint, D decimal(12,3), F double, S varchar(20), B varbinary(8),"
					+ " DT date, TM time, TS timestamp, BO boolean, N int, YM interval year to month, DS interval day to second)");
			Date date = Date.valueOf("2024-02-29");
			Time time = Time.valueOf("23:59:58");
			Timestamp ts = Timestamp.valueOf("1999-12-31 23:59:59.123456");
			DmdbIntervalYM ym = new DmdbIntervalYM("INTERVAL '1-2' YEAR TO MONTH");
			DmdbIntervalDT ds = new DmdbIntervalDT("INTERVAL '-3 04:05:06.5' DAY TO SECOND");
			try (PreparedStatement ps = c.prepareStatement("insert into PS_T values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
				ps.setInt(1, -7);
				// 2 to the power 40 is 1099511627776, beyond the range of an int.
				ps.setLong(2, 1L << 40);
				ps.setBigDecimal(3, new BigDecimal("-123.456"));
				ps.setDouble(4, 2.5);
				ps.setString(5, "h\u00e9llo");
				ps.setBytes(6, new byte[] { 1, (byte) 0xff });
				ps.setDate(7, date);
				ps.setTime(8, time);
				ps.setTimestamp(9, ts);
				ps.setBoolean(10, true);
				ps.setNull(11, Types.INTEGER);
				ps.setObject(12, ym);
				ps.setObject(13, ds);
				assertEquals(1, ps.executeUpdate());
			}
			try (PreparedStatement ps = c.prepareStatement("select * from PS_T where I = ? and S = ?")) {
				ps.setInt(1, -7);
				ps.setString(2, "h\u00e9llo");
				ResultSet rs = ps.executeQuery();
				assertTrue(rs.next());
				assertEquals(1L << 40, rs.getLong(2));
				assertEquals(new BigDecimal("-123.456"), rs.getBigDecimal(3));
				assertEquals(2.5, rs.getDouble(4));
				assertArrayEquals(new byte[] { 1, (byte) 0xff }, rs.getBytes(6));
				assertEquals(date, rs.getDate(7));
				assertEquals(time, rs.getTime(8));
				assertEquals(ts, rs.getTimestamp(9));
				assertTrue(rs.getBoolean(10));
				// A null int reads as 0, so only wasNull tells it apart from a stored zero.
				rs.getInt(11);
				assertTrue(rs.wasNull());
				// The text that comes back adds the default leading precision and writes the
				// seconds with six fraction digits and no leading zeros.
				assertEquals("INTERVAL '1-2' YEAR(2) TO MONTH", ((DmdbIntervalYM) rs.getObject(12)).toString());
				assertEquals("INTERVAL '-3 4:5:6.500000' DAY(2) TO SECOND(6)", ((DmdbIntervalDT) rs.getObject(13)).toString());
				assertFalse(rs.next());
			}
			// The markers take their types only from the bound values; 6 * 7 = 42.
			try (PreparedStatement ps = c.prepareStatement("select ? * ?")) {
				ps.setInt(1, 6);
				ps.setInt(2, 7);
				ResultSet rs = ps.executeQuery();
				assertTrue(rs.next());
				assertEquals(42, rs.getInt(1));
			}
			try (PreparedStatement ps = c.prepareStatement("update PS_T set TM = ?, BO = ? where I = ?")) {
				// The long is the Time's millisecond value, and the test expects the TIME column
				// to read back as that same time of day.
				ps.setLong(1, Time.valueOf("10:20:30").getTime());
				// A zero decimal bound to the BOOLEAN column reads back as false.
				ps.setBigDecimal(2, new BigDecimal("0.00"));
				ps.setInt(3, -7);
				assertEquals(1, ps.executeUpdate());
			}
			ResultSet rs = s.executeQuery("select TM, BO from PS_T");
			assertTrue(rs.next());
			assertEquals(Time.valueOf("10:20:30"), rs.getTime(1));
			assertFalse(rs.getBoolean(2));
		}
	}

	@Test
	void fractionsOfASecondRoundTripExactly() throws SQLException {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			s.execute("create table PS_F(TM time(6), TS timestamp(6))");
			try (PreparedStatement ps = c.prepareStatement("insert into PS_F values(?, ?)")) {
				// 0.000249 seconds is 249 microseconds, which getNanos reports as 249000.
				ps.setString(1, "12:34:56.000249");
				ps.setObject(2, new DmdbTime("06:07:08.25"));
				ps.executeUpdate();
			}
			ResultSet rs = s.executeQuery("select TM, TS from PS_F");
			assertTrue(rs.next());
			assertEquals(249000, rs.getTimestamp(1).getNanos());
			// Only the time of day is compared, because the test does not fix the date part the
			// TIMESTAMP column is given.
			assertEquals(Timestamp.valueOf("1970-01-01 06:07:08.25").toLocalDateTime().toLocalTime(),
					rs.getTimestamp(2).toLocalDateTime().toLocalTime());
		}
	}

	@Test
	void calendarGivesTheTimeZoneOfTheValue() throws SQLException {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			s.execute("create table PS_C(DT date, TM time, TS timestamp(6))");
			// Etc/GMT+12 follows the POSIX sign rule, so it is twelve hours behind UTC.
			ZoneId zone = ZoneId.of("Etc/GMT+12");
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(zone));
			cal.setTimeInMillis(0);
			Timestamp ts = Timestamp.valueOf("2024-03-01 00:30:00.123456");
			try (PreparedStatement ps = c.prepareStatement("insert into PS_C values(?, ?, ?)")) {
				ps.setDate(1, new Date(ts.getTime()), cal);
				ps.setTime(2, new Time(ts.getTime()), cal);
				ps.setTimestamp(3, ts, cal);
				ps.executeUpdate();
			}
			// The expected local fields: with a UTC default zone, the instant 2024-03-01 00:30 UTC
			// reads as 2024-02-29 12:30:00.123456 in this zone.
			LocalDateTime there = LocalDateTime.ofInstant(ts.toInstant(), zone);
			ResultSet rs = s.executeQuery("select DT, TM, TS from PS_C");
			assertTrue(rs.next());
			assertEquals(there.toLocalDate(), rs.getDate(1).toLocalDate());
			// TIME keeps no fraction of a second, so the nanoseconds are dropped before comparing.
			assertEquals(there.toLocalTime().withNano(0), rs.getTime(2).toLocalTime());
			assertEquals(there, rs.getTimestamp(3).toLocalDateTime());
			// The setters must leave the caller's calendar unchanged.
			assertEquals(0, cal.getTimeInMillis());
		}
	}

	@Test
	void batchGivesOneCountEach() throws SQLException {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			s.execute("create table PS_B(ID int, V varchar(5))");
			try (PreparedStatement ps = c.prepareStatement("insert into PS_B values(?, ?)")) {
				for (int i = 1; i <= 3; i++) {
					ps.setInt(1, i);
					// Row 2 binds null, so count(V) below skips it and gives 2 while count(*)
					// gives 3.
					ps.setString(2, i == 2 ? null : "v" + i);
					ps.addBatch();
				}
				assertArrayEquals(new int[] { 1, 1, 1 }, ps.executeBatch());
			}
			ResultSet rs = s.executeQuery("select count(*), count(V) from PS_B");
			rs.next();
			assertEquals(3, rs.getInt(1));
			assertEquals(2, rs.getInt(2));
		}
	}
}
