/*
 * Runs BLOB and CLOB values through the driver against the shared server from StandIn: small
 * values that travel inside the row and large ones read back through locators, inserted from byte
 * arrays, readers and streams of a declared length. The reading test checks each access path
 * (getBytes, streams, Blob and Clob windows, position searches) against the source arrays, so one
 * wrong offset in a chunked read shows up. Other tests write through locators on updatable result
 * sets and read streams that cross the 32000-unit chunk boundary. The last part keeps locators
 * after their rows change or are deleted: the default mode refuses to bind them, while with
 * LobMode 2 they stay readable.
 */
package dm6.test;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * BLOB/CLOB values in the row and out of it (the stand-in keeps values over 8000 bytes out of the
 * row), LOB parameters inline and streamed, LOB writes on updatable result sets and LobMode 2.
 * In-row CLOB reads and CLOB parameters from strings and readers are ClobTest's.
 */
class LobTest {
	/**
	 * SMALL's 100 bytes stay inline and fit in one chunk; BIG's 40000 bytes go out of the row and
	 * need a second 32000-byte chunk.
	 */
	static final byte[] SMALL = bytes(100, 3), BIG = bytes(40000, 7);
	static final String TEXT = "abc\u00e9".repeat(2500); // 12500 bytes: out of the row

	/**
	 * Builds a repeatable test pattern; the i / 251 term adds one every 251 bytes, so the pattern
	 * does not repeat every 256 bytes. Example with step 7: i = 252 gives 252 * 7 + 1 = 1765,
	 * which the cast keeps as 1765 mod 256 = 229, that is byte -27.
	 */
	static byte[] bytes(int n, int step) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * step + i / 251);
		return b;
	}

	static byte[] concat(byte[] a, byte[] b) {
		// copyOf makes room for both arrays with a zeroed tail, which arraycopy then fills with b;
		// for example 16000 + 24000 bytes give the 40000-byte array used below.
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * Builds its own connection because StandIn.connect passes only user and password; the LobMode
	 * property has to go in the Properties object.
	 */
	static Connection lobMode2() throws SQLException {
		Properties p = new Properties();
		p.setProperty("user", StandIn.USER);
		p.setProperty("password", StandIn.PASSWORD);
		p.setProperty("LobMode", "2");
		return DriverManager.getConnection(StandIn.url(), p);
	}

	/** A new table (B blob, C clob) with one row of BIG and TEXT, both kept out of the row. */
	static void createWithBigLobs(Statement s, String table) throws SQLException {
		// Uses the statement's own connection, so the insert is seen by the caller's later queries
		// and deletes on that same session.
		s.execute("create table " + table + "(B blob, C clob)");
		try (PreparedStatement ps = s.getConnection().prepareStatement("insert into " + table + " values(?, ?)")) {
			ps.setBytes(1, BIG);
			ps.setString(2, TEXT);
			ps.executeUpdate();
		}
	}

	/**
	 * Rows 1 and 4 hold SMALL and rows 2 and 3 hold BIG, so the read loop below checks each access
	 * path inline and out of the row.
	 */
	@Test
	void lobsReadInRowAndOutOfRow() throws Exception {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			s.execute("create table LOBT_R(ID int, B blob, C clob)");
			try (PreparedStatement ps = c.prepareStatement("insert into LOBT_R values(?, ?, ?)")) {
				ps.setInt(1, 1); // inline: bytes and a reader
				ps.setBytes(2, SMALL);
				ps.setCharacterStream(3, new StringReader("small"), 5);
				ps.executeUpdate();
				ps.setInt(1, 2); // streamed: bytes and an ASCII stream
				ps.setBytes(2, BIG);
				// 12500 is TEXT's UTF-8 length: 2500 repeats of three one-byte letters plus a
				// two-byte é.
				ps.setAsciiStream(3, new ByteArrayInputStream(TEXT.getBytes(StandardCharsets.UTF_8)), 12500);
				ps.executeUpdate();
				ps.setInt(1, 3); // streamed: an input stream of two chunks
				ps.setBinaryStream(2, new ByteArrayInputStream(BIG), BIG.length);
				ps.setNull(3, java.sql.Types.CLOB);
				ps.executeUpdate();
				ps.setInt(1, 4); // inline: an input stream that gives its bytes in two reads
				// The two sub-streams give 60 and then 40 bytes, so the driver has to keep reading
				// until it reaches the declared 100.
				ps.setBinaryStream(2, new SequenceInputStream(new ByteArrayInputStream(SMALL, 0, 60),
						new ByteArrayInputStream(SMALL, 60, 40)), SMALL.length);
				ps.executeUpdate();
			}
			try (ResultSet rs = s.executeQuery("select ID, B, C from LOBT_R order by ID")) {
				// Expected BLOB values in ID order; row 3's null CLOB is never read here.
				for (byte[] v : new byte[][] { SMALL, BIG, BIG, SMALL }) {
					assertTrue(rs.next());
					assertArrayEquals(v, rs.getBytes(2));
					assertArrayEquals(v, rs.getBinaryStream(2).readAllBytes());
					StringWriter w = new StringWriter();
					rs.getCharacterStream(2).transferTo(w);
					// ISO-8859-1 maps each byte 0 to 255 to the character of the same code, which
					// is what one character per byte gives.
					assertEquals(new String(v, StandardCharsets.ISO_8859_1), w.toString()); // a character a byte
					Blob b = rs.getBlob(2);
					assertEquals(v.length, b.length());
					// Blob positions start at 1, so position 91 is index 90; for SMALL this window
					// is its last ten bytes.
					assertArrayEquals(Arrays.copyOfRange(v, 90, 100), b.getBytes(91, 10));
					// Only two bytes remain from position length - 1, so asking for five returns
					// just those two rather than failing.
					assertArrayEquals(Arrays.copyOfRange(v, v.length - 2, v.length), b.getBytes(v.length - 1, 5));
					// The last five bytes start at index length - 5, which is position length - 4;
					// for SMALL the search starts at 92 and finds them at 96.
					assertEquals(v.length - 4, b.position(Arrays.copyOfRange(v, v.length - 5, v.length), v.length - 8));
					assertThrows(SQLException.class, () -> b.getBinaryStream(v.length + 1, 1));
					// For BIG, 32000 + 10 bytes read leave 40000 - 32010 = 7990 available; for
					// SMALL the first read already takes all 100 bytes, hence the max with 0.
					InputStream in = b.getBinaryStream(); // read in chunks of 32000 bytes
					in.read(new byte[32000]);
					in.read(new byte[10]);
					assertEquals(Math.max(v.length - 32010, 0), in.available());
				}
			}
			try (ResultSet rs = s.executeQuery("select C from LOBT_R where ID = 2")) {
				assertTrue(rs.next());
				assertEquals(TEXT, rs.getString(1));
				assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), rs.getAsciiStream(1).readAllBytes());
				Clob cl = rs.getClob(1);
				// TEXT repeats four characters, so position p holds the character at index (p - 1)
				// mod 4; position 5999 gives index 2, "c", followed by é and a.
				assertEquals("c\u00e9a", cl.getSubString(9999 - 4000, 3));
				// é sits at each position that is a multiple of 4, so the first one from 9990 is
				// 9992, and "éabcé" ends at 9996, inside the 10000 characters.
				assertEquals(9992, cl.position("\u00e9abc\u00e9", 9990));
				assertThrows(SQLException.class, () -> cl.getCharacterStream(TEXT.length() + 1, 1));
			}
		}
	}

	@Test
	void inlineLobParametersFillMoreThanOneMessageBuffer() throws Exception {
		// Twenty values of 2000 bytes come to 40000 bytes, beyond 32768, so one request cannot fit
		// in a single buffer.
		byte[] v = bytes(2000, 5); // inline (2048 bytes at most), twenty of them past 32 KB
		StringBuilder cols = new StringBuilder("B0 blob"), marks = new StringBuilder("?");
		// Builds "B0 blob, B1 blob, ..., B19 blob" and a marker list of the same count, 20.
		for (int i = 1; i < 20; i++) {
			cols.append(", B").append(i).append(" blob");
			marks.append(", ?");
		}
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			s.execute("create table LOBT_N(" + cols + ")");
			try (PreparedStatement ps = c.prepareStatement("insert into LOBT_N values(" + marks + ")")) {
				for (int i = 1; i <= 20; i++)
					ps.setBytes(i, v);
				assertEquals(1, ps.executeUpdate());
			}
			// Checks the first and the last column, which sit on either side of the buffer
			// boundary.
			try (ResultSet rs = s.executeQuery("select B0, B19 from LOBT_N")) {
				assertTrue(rs.next());
				assertArrayEquals(v, rs.getBytes(1));
				assertArrayEquals(v, rs.getBytes(2));
			}
		}
	}

	@Test
	void lobWhoseReadFailsIsNotBound() throws Exception {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			createWithBigLobs(s, "LOBT_F");
			Blob b;
			Clob cl;
			// The Blob and Clob are kept after their result set closes so the delete below can
			// leave them naming no row.
			try (ResultSet rs = s.executeQuery("select B, C from LOBT_F")) {
				assertTrue(rs.next());
				b = rs.getBlob(1);
				cl = rs.getClob(2);
			}
			s.execute("delete from LOBT_F"); // the locators now name no row
			try (PreparedStatement ps = c.prepareStatement("insert into LOBT_F values(?, ?)")) {
				ps.setBytes(1, SMALL);
				ps.setString(2, "small");
				// The refused setBlob does not stop the following executeUpdate, which still runs
				// without an error.
				assertThrows(SQLException.class, () -> ps.setBlob(1, b));
				ps.executeUpdate();
			}
			// The row this query finds is the one just inserted, since the delete removed the
			// original.
			try (Statement u = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
					ResultSet rs = u.executeQuery("select B, C from LOBT_F")) {
				assertTrue(rs.next());
				assertThrows(SQLException.class, () -> rs.updateBlob(1, b));
				assertThrows(SQLException.class, () -> rs.updateClob(2, cl));
			}
		}
	}

	@Test
	void updatableResultSetWritesLobs() throws Exception {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			s.execute("create table LOBT_U(ID int, B blob, C clob)");
			try (PreparedStatement ps = c.prepareStatement("insert into LOBT_U values(?, ?, ?)")) {
				ps.setInt(1, 1);
				ps.setBytes(2, SMALL);
				ps.setString(3, "hello world");
				ps.executeUpdate();
				ps.setInt(1, 2);
				ps.setBytes(2, BIG);
				ps.setString(3, TEXT);
				ps.executeUpdate();
			}
			byte[] chunk = bytes(16000, 5);
			// Row 1's 100 bytes are wholly covered by the 16000-byte chunk; row 2 keeps BIG's
			// bytes after the first 16000, giving 40000 in all.
			byte[][] blobs = { chunk, concat(chunk, Arrays.copyOfRange(BIG, 16000, 40000)) };
			// setString below replaces the first two characters: "he" in row 1 and "ab" in row 2
			// become "Hé".
			String[] clobs = { "H\u00e9llo world", "H\u00e9" + TEXT.substring(2) };
			try (Statement u = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
					ResultSet rs = u.executeQuery("select ID, B, C from LOBT_U order by ID")) {
				for (int i = 0; i < 2; i++) {
					assertTrue(rs.next());
					Blob b = rs.getBlob(2);
					assertEquals(16000, b.setBytes(1, chunk)); // one whole 16000-byte piece
					assertEquals(blobs[i].length, b.length());
					// Writing from length + 1 appends past the end, making the blob three bytes
					// longer.
					try (OutputStream os = b.setBinaryStream(blobs[i].length + 1)) {
						os.write(new byte[] { 1, 2, 3 });
					}
					// Cutting to length + 2 keeps the appended 1, 2 and drops the 3; example row
					// 1: 16000 becomes 16003, then 16002.
					b.truncate(blobs[i].length + 2);
					blobs[i] = concat(blobs[i], new byte[] { 1, 2 });
					assertEquals(blobs[i].length, b.length());
					// Asking for 10 bytes past the end returns only the stored length.
					assertArrayEquals(blobs[i], b.getBytes(1, blobs[i].length + 10));
					// Example row 1: blobs[0] is 16002 bytes, the search starts at 15999 and finds
					// 1, 2 at 16001.
					assertEquals(blobs[i].length - 1, b.position(new byte[] { 1, 2 }, blobs[i].length - 3));

					Clob cl = rs.getClob(3);
					assertEquals(2, cl.setString(1, "H\u00e9"));
					try (Writer w = cl.setCharacterStream(clobs[i].length() + 1)) {
						w.write("xyz");
					}
					// Row 1 example: "Héllo world" has 11 characters, "xyz" at 12 makes 14, and
					// the cut to 13 keeps "xy".
					cl.truncate(clobs[i].length() + 2);
					clobs[i] += "xy";
					assertEquals(clobs[i].length(), cl.length());
					assertEquals(clobs[i], cl.getSubString(1, clobs[i].length() + 10));
					// "xy" sits at the last two positions, so for row 1 it is found at 12.
					assertEquals(clobs[i].length() - 1, cl.position("xy", 2));
				}
			}
			// A plain query on the first statement confirms the locator writes reached the table.
			try (ResultSet rs = s.executeQuery("select B, C from LOBT_U order by ID")) {
				for (int i = 0; i < 2; i++) {
					assertTrue(rs.next());
					assertArrayEquals(blobs[i], rs.getBytes(1));
					assertEquals(clobs[i], rs.getString(2));
				}
			}
		}
	}

	@Test
	void clobStreamsOverSeveralChunks() throws Exception {
		// Each é takes two UTF-8 bytes, so four characters make five bytes: 10000 repeats give
		// 40000 characters and 50000 bytes.
		String text = "abc\u00e9".repeat(10000); // 40000 characters, 50000 bytes
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			s.execute("create table LOBT_K(C clob)");
			try (PreparedStatement ps = c.prepareStatement("insert into LOBT_K values(?)")) {
				ps.setString(1, text);
				ps.executeUpdate();
			}
			try (Statement u = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
					ResultSet rs = u.executeQuery("select C from LOBT_K")) {
				assertTrue(rs.next());
				Clob cl = rs.getClob(1);
				InputStream in = cl.getAsciiStream(); // 32000 characters (40000 bytes), then the rest
				in.read(new byte[100]);
				// 39900 bytes remain in the first chunk, so a read of 40000 has to carry on into
				// the second to return a full count.
				assertEquals(40000, in.read(new byte[40000]));
				// The second chunk holds 8000 characters, 10000 bytes, of which the previous read
				// took 100, leaving 9900.
				assertEquals(9900, in.available());
				// Two é characters, four UTF-8 bytes.
				byte[] e = "\u00e9\u00e9".getBytes(StandardCharsets.UTF_8);
				try (OutputStream os = cl.setAsciiStream(2)) {
					os.write(e, 0, 1); // a character split between two writes
					os.write(e, 1, 3);
				}
				// Characters 2 and 3, "bc", become "éé", giving "a" + "éé" + "é" + "abc".
				assertEquals("a\u00e9\u00e9\u00e9abc", cl.getSubString(1, 7));
			}
		}
	}

	/**
	 * The row is deleted before any read, yet the full values come back, unlike the default mode
	 * where stale locators were refused.
	 */
	@Test
	void lobMode2HoldsLobsInMemory() throws Exception {
		try (Connection c = lobMode2(); Statement s = c.createStatement()) {
			createWithBigLobs(s, "LOBT_M");
			Blob b;
			Clob cl;
			try (ResultSet rs = s.executeQuery("select B, C from LOBT_M")) {
				assertTrue(rs.next());
				b = rs.getBlob(1);
				cl = rs.getClob(2);
			}
			s.execute("delete from LOBT_M"); // the locators now name no row
			assertEquals(BIG.length, b.length());
			assertArrayEquals(BIG, b.getBytes(1, BIG.length));
			// getSubString takes an int length; 10000 characters fit.
			assertEquals(TEXT, cl.getSubString(1, (int) cl.length()));
		}
	}

	/**
	 * The locators are fetched, then the same row is updated on the same connection while the
	 * result set stays open.
	 */
	@Test
	void lobMode2ReadsALocatorWhoseLobNowHoldsFewBytes() throws Exception {
		try (Connection c = lobMode2(); Statement s = c.createStatement()) {
			createWithBigLobs(s, "LOBT_S");
			try (ResultSet rs = s.executeQuery("select B, C from LOBT_S")) {
				assertTrue(rs.next()); // the row holds locators
				try (PreparedStatement ps = c.prepareStatement("update LOBT_S set B = ?, C = ?")) {
					ps.setBytes(1, new byte[] { 1, 2, 3 });
					ps.setString(2, "short");
					ps.executeUpdate();
				}
				// Asking for 100 bytes or characters returns only the new 3 bytes and 5
				// characters, not BIG or TEXT.
				assertArrayEquals(new byte[] { 1, 2, 3 }, rs.getBlob(1).getBytes(1, 100));
				assertEquals("short", rs.getClob(2).getSubString(1, 100));
			}
		}
	}
}
