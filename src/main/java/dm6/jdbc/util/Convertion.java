package dm6.jdbc.util;

import java.nio.charset.Charset;

/**
 * Byte and charset helpers for the wire format. Every integer is little-endian, low byte first:
 * 300 becomes 2C 01 00 00. A null or unsupported charset name means the platform default.
 */
public class Convertion {
	public static int getInt(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16)
				| ((b[off + 3] & 0xff) << 24);
	}

	public static short getShort(byte[] b, int off) {
		return (short) ((b[off] & 0xff) | ((b[off + 1] & 0xff) << 8));
	}

	public static void setInt(byte[] b, int off, int val) {
		b[off] = (byte) val;
		b[off + 1] = (byte) (val >> 8);
		b[off + 2] = (byte) (val >> 16);
		b[off + 3] = (byte) (val >> 24);
	}

	public static void setShort(byte[] b, int off, short val) {
		b[off] = (byte) val;
		b[off + 1] = (byte) (val >> 8);
	}

	public static byte[] IntToByteArray(int val) {
		byte[] b = new byte[4];
		setInt(b, 0, val);
		return b;
	}

	public static byte[] byteToByteArray(byte val) {
		return new byte[] { val };
	}

	public static byte[] shortToByteArray(short val) {
		byte[] b = new byte[2];
		setShort(b, 0, val);
		return b;
	}

	public static byte[] longToByteArray(long val) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++)
			b[i] = (byte) (val >> (8 * i));
		return b;
	}

	public static byte[] floatToByteArray(float val) {
		return IntToByteArray(Float.floatToIntBits(val));
	}

	public static byte[] doubleToByteArray(double val) {
		return longToByteArray(Double.doubleToLongBits(val));
	}

	public static short twoByteToShort(byte[] b) {
		return getShort(b, 0);
	}

	public static int fourByteToInt(byte[] b) {
		return getInt(b, 0);
	}

	public static long eightByteToLong(byte[] b) {
		long val = 0;
		for (int i = 7; i >= 0; i--)
			val = (val << 8) | (b[i] & 0xff);
		return val;
	}

	public static String getString(byte[] b, int off, int len) {
		return new String(b, off, len);
	}

	public static String getString(byte[] b, int off, int len, String charset) {
		return new String(b, off, len, charset(charset));
	}

	/** Copies the default-charset bytes of s to buf at off, with no terminator. */
	public static void setString(byte[] buf, String s, int off) {
		byte[] src = s.getBytes();
		System.arraycopy(src, 0, buf, off, src.length);
	}

	/**
	 * Writes src at off followed by one 0x00 byte. A buffer too small is replaced by a larger
	 * copy; the buffer in use afterwards is returned.
	 */
	public static byte[] setStringWithNTS(byte[] buf, int off, byte[] src) {
		if (off + src.length + 1 > buf.length) {
			byte[] tmp = new byte[off + src.length + 1];
			System.arraycopy(buf, 0, tmp, 0, buf.length);
			buf = tmp;
		}
		System.arraycopy(src, 0, buf, off, src.length);
		buf[off + src.length] = 0;
		return buf;
	}

	public static byte[] getBytes(byte[] b, int off, int len) {
		byte[] ret = new byte[len];
		System.arraycopy(b, off, ret, 0, len);
		return ret;
	}

	/** Decodes with srcCs and encodes the text again with dstCs. */
	public static byte[] getBytes(byte[] b, int off, int len, String srcCs, String dstCs) {
		return getString(b, off, len, srcCs).getBytes(charset(dstCs));
	}

	public static byte[] getBytes(String s, String cs) {
		return s.getBytes(charset(cs));
	}

	public static byte[] getBytes(String s, int off, int len, String cs) {
		return s.substring(off, off + len).getBytes(charset(cs));
	}

	/** srcCs is not used: the chars are already text. */
	public static byte[] getBytes(char[] c, int off, int len, String srcCs, String dstCs) {
		return new String(c, off, len).getBytes(charset(dstCs));
	}

	/** Two upper-case hex digits a byte, no prefix: {0x0A, 0xFF} gives "0AFF". */
	public static String bytesToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS.charAt((b[i] >> 4) & 0x0f));
			sb.append(HEX_DIGITS.charAt(b[i] & 0x0f));
		}
		return sb.toString();
	}

	/**
	 * Returns the 16-byte LOB locator of an out-of-row LOB value, bytes 5..20: dbid(2),
	 * tabid(4), rowid(8), colid(2).
	 */
	public static byte[] getMetaDataPointer(byte[] lobValue) {
		return getBytes(lobValue, 5, 16);
	}

	/**
	 * Hex rowid literal in the record's memory order: "0x", then the 4 bytes of low and the 2
	 * bytes of high, each low byte first. high 0x0102, low 0xAABBCCDD give "0xDDCCBBAA0201".
	 */
	public static String rowIdToHex(int high, int low) {
		byte[] b = new byte[6];
		setInt(b, 0, low);
		setShort(b, 4, (short) high);
		return "0x" + bytesToHexString(b);
	}

	private static Charset charset(String name) {
		try {
			if (name != null && Charset.isSupported(name))
				return Charset.forName(name);
		} catch (IllegalArgumentException e) {
		}
		return Charset.defaultCharset();
	}

	private static final String HEX_DIGITS = "0123456789ABCDEF";
}
