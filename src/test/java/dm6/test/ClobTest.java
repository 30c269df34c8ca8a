/*
 * Writes CLOB text through setString, setClob, setCharacterStream and an empty string, then reads
 * every row back as a String, a Clob and a Reader. A second test checks Blob.position and
 * Clob.position on one row holding a BLOB and a CLOB. Each test uses its own table, so neither
 * sees the other's rows.
 */
package dm6.test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.junit.jupiter.api.Test;

/** CLOB values and Blob/Clob.position through the public API. */
class ClobTest {
	// 5400 characters (6600 bytes, in the row), some of them non-ASCII
	static final String TEXT = "h\u00e9llo w\u00f6rld \u2713 abc ".repeat(300);

	/**
	 * Reads until read returns -1 at end of stream; with 1000-character chunks the 5400-character
	 * TEXT takes six reads.
	 */
	static String read(Reader r) throws Exception {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[1000];
		for (int n; (n = r.read(buf, 0, buf.length)) > 0;)
			sb.append(buf, 0, n);
		return sb.toString();
	}

	@Test
	void clobWrittenByParametersReadsBack() throws Exception {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			s.execute("create table CLOBT_C(ID int, C clob)");
			try (PreparedStatement ps = c.prepareStatement("insert into CLOBT_C values(?, ?)")) {
				ps.setInt(1, 1);
				ps.setString(2, TEXT);
				ps.executeUpdate();
				ps.setInt(1, 2);
				ps.setClob(2, new SerialClob(TEXT.toCharArray()));
				ps.executeUpdate();
				ps.setInt(1, 3);
				ps.setCharacterStream(2, new StringReader(TEXT), TEXT.length());
				ps.executeUpdate();
				ps.setInt(1, 4);
				ps.setString(2, "");
				ps.executeUpdate();
				ps.setInt(1, 5); // a reader that gives its characters in two reads
				ps.setCharacterStream(2, new InputStreamReader(new SequenceInputStream(new ByteArrayInputStream(
						"h\u00e9llo ".getBytes(UTF_8)), new ByteArrayInputStream("w\u00f6rld".getBytes(UTF_8))), UTF_8), 11);
				ps.executeUpdate();
			}
			try (ResultSet rs = s.executeQuery("select ID, C from CLOBT_C order by ID")) {
				// Rows 1 to 3 hold the same TEXT written three ways, so one loop checks them
				// alike; rows 4 and 5 follow.
				for (int id = 1; id <= 3; id++) {
					assertTrue(rs.next());
					assertEquals(TEXT, rs.getString(2), "row " + id);
					Clob clob = rs.getClob(2);
					assertEquals(TEXT.length(), clob.length());
					// Clob positions are 1-based, so position 2 with length 3 yields the second to
					// fourth characters.
					assertEquals("\u00e9ll", clob.getSubString(2, 3));
					// Starting 3 from the end with length 10 asks past the end and yields only the
					// last 4 characters; starting one past the end yields an empty string.
					assertEquals("abc ", clob.getSubString(TEXT.length() - 3, 10));
					assertEquals("", clob.getSubString(TEXT.length() + 1, 5));
					assertEquals(TEXT, read(rs.getCharacterStream(2)));
				}
				assertTrue(rs.next());
				assertEquals("", rs.getString(2));
				// The empty string comes back as an empty CLOB of length 0, not as null.
				assertEquals(0, rs.getClob(2).length());
				assertTrue(rs.next());
				assertEquals("h\u00e9llo w\u00f6rld", rs.getString(2));
			}
		}
	}

	@Test
	void positionCountsFromStart() throws Exception {
		try (Connection c = StandIn.connect(); Statement s = c.createStatement()) {
			s.execute("create table CLOBT_P(B blob, C clob)");
			try (PreparedStatement ps = c.prepareStatement("insert into CLOBT_P values(?, ?)")) {
				ps.setBytes(1, "abcabc".getBytes());
				ps.setString(2, "\u00e4bc\u00e4bc");
				ps.executeUpdate();
			}
			try (ResultSet rs = s.executeQuery("select B, C from CLOBT_P")) {
				assertTrue(rs.next());
				Blob b = rs.getBlob(1);
				assertArrayEquals("bca".getBytes(), b.getBytes(2, 3));
				// position is 1-based and searches from the given start: "c" first sits at 3, and
				// from 4 onward the next is at 6.
				assertEquals(3, b.position("c".getBytes(), 1));
				assertEquals(6, b.position("c".getBytes(), 4));
				// From 3, "bc" is found at 5, because the earlier "bc" at 2 lies before the start.
				assertEquals(5, b.position(new SerialBlob("bc".getBytes()), 3));
				// "a" last appears at 4, so a search from 5 gives -1; an empty pattern at 7, past
				// the six bytes, also gives -1.
				assertEquals(-1, b.position("a".getBytes(), 5));
				assertEquals(-1, b.position(new byte[0], 7));
				Clob cl = rs.getClob(2);
				assertEquals(4, cl.position("\u00e4bc", 2));
				assertEquals(5, cl.position(new SerialClob("bc".toCharArray()), 3));
				assertEquals(-1, cl.position("\u00e4", 5));
				assertEquals(-1, cl.position("", 7));
			}
		}
	}
}
