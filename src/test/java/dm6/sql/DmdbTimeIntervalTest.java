package dm6.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class DmdbTimeIntervalTest {

	/** Little-endian ints at 4-byte steps, as the interval byte forms hold them. */
	private static byte[] ints(int size, int... values) {
		byte[] b = new byte[size];
		for (int i = 0; i < values.length; i++)
			for (int k = 0; k < 4; k++)
				b[i * 4 + k] = (byte) (values[i] >>> (8 * k));
		return b;
	}

	@Test
	void timeParsesFormatsAndPacks() throws SQLException {
		// 5 bytes, LSB first: hour bits 0-4, minute 5-10, second 11-16, microseconds 17-36
		long packed = 23 | 59L << 5 | 58L << 11 | 999999L << 17;
		byte[] five = new byte[5];
		for (int i = 0; i < 5; i++)
			five[i] = (byte) (packed >>> (8 * i));
		DmdbTime t = new DmdbTime("2000-01-01 23:59:58.999999");
		assertArrayEquals(five, t.times);
		assertEquals("23:59:58.999999", new DmdbTime(five).toString());

		// parameter form: hour, minute, second at 4..6, microseconds in the low 3 bytes at 7..9
		DmdbTime p = new DmdbTime("7:5:3.5");
		assertEquals("07:05:03.500000", p.toString());
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 7, 5, 3, 0x20, (byte) 0xA1, 0x07, 0, 0 },
				p.getByteArrayValue());

		assertEquals(6007, assertThrows(SQLException.class, () -> new DmdbTime("12:xx:00")).getErrorCode());
	}

	@Test
	void yearMonthInterval() throws SQLException {
		DmdbIntervalYM ym = new DmdbIntervalYM("INTERVAL '1-2' YEAR TO MONTH");
		byte[] expected = ints(12, 1, 2);
		expected[8] = 0x20; // leading precision 2 << 4
		expected[9] = 1; // YEAR TO MONTH
		assertArrayEquals(expected, ym.getByteArrayValue());
		assertEquals("INTERVAL '1-2' YEAR(2) TO MONTH", ym.toString());
		assertArrayEquals(expected, new DmdbIntervalYM(ym.toString()).getByteArrayValue());
		assertEquals("INTERVAL '-5' MONTH(2)", new DmdbIntervalYM("INTERVAL '-5' MONTH").toString());
		assertEquals("INTERVAL '-0-4' YEAR(2) TO MONTH", new DmdbIntervalYM("INTERVAL '-0-4' YEAR TO MONTH").toString());

		// 100 needs 3 digits, beyond the default precision 2
		assertEquals(6005, assertThrows(SQLException.class,
				() -> new DmdbIntervalYM("INTERVAL '100' YEAR")).getErrorCode());
	}

	@Test
	void dayTimeInterval() throws SQLException {
		DmdbIntervalDT dt = new DmdbIntervalDT("INTERVAL '1 02:03:04.5' DAY TO SECOND");
		byte[] expected = ints(24, 1, 2, 3, 4, 500000);
		expected[21] = DmdbIntervalDT.QUA_DHMS;
		assertArrayEquals(expected, dt.getByteArrayValue());
		assertArrayEquals(expected, new DmdbIntervalDT(dt.toString()).getByteArrayValue());

		expected[20] = 0x26; // leading precision 2, seconds precision 6
		assertEquals("INTERVAL '1 2:3:4.500000' DAY(2) TO SECOND(6)",
				new DmdbIntervalDT(expected, 2, 6).toString());
		// the fraction is kept to the seconds precision (3 here) and printed with that many digits
		assertTrue(new DmdbIntervalDT("INTERVAL '4.05' SECOND", 2, 3).toString()
				.startsWith("INTERVAL '4.050' SECOND("));
		assertTrue(new DmdbIntervalDT("INTERVAL '4.000249' SECOND", 2, 6).toString()
				.startsWith("INTERVAL '4.000249' SECOND("));
		assertTrue(new DmdbIntervalDT("INTERVAL '-1:30' HOUR TO MINUTE").toString()
				.startsWith("INTERVAL '-1:30' HOUR("));
		// a leading '-' counts when the leading field is 0, and the fraction prints without it
		assertTrue(new DmdbIntervalDT("INTERVAL '-0:30' HOUR TO MINUTE").toString()
				.startsWith("INTERVAL '-0:30' HOUR("));
		assertTrue(new DmdbIntervalDT("INTERVAL '-0.5' SECOND").toString()
				.startsWith("INTERVAL '-0.500000' SECOND"));

		for (String bad : new String[] { "INTERVAL '5' WEEK", "INTERVAL '5' DAY TO" })
			assertEquals(6005, assertThrows(SQLException.class, () -> new DmdbIntervalDT(bad)).getErrorCode());
	}
}
