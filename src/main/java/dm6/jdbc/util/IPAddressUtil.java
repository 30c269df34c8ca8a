package dm6.jdbc.util;

/**
 * Parses IP address literals. Each method returns the address bytes for a literal of its kind
 * and null for anything else, such as a host name, which is then left to name resolution.
 */
public class IPAddressUtil {
	/** "a.b.c.d" with four decimal parts of 0..255 gives 4 bytes. */
	public static byte[] textToNumericFormatV4(String src) {
		String[] parts = src.split("\\.", -1);
		if (parts.length != 4)
			return null;
		byte[] addr = new byte[4];
		for (int i = 0; i < 4; i++) {
			int v = parseDigits(parts[i], 10, 3);
			if (v < 0 || v > 255)
				return null;
			addr[i] = (byte) v;
		}
		return addr;
	}

	/**
	 * Eight groups of 1-4 hex digits, one "::" for a run of zero groups, an optional dotted IPv4
	 * tail for the last two groups; a "%scope" suffix is ignored. Gives 16 bytes.
	 */
	public static byte[] textToNumericFormatV6(String src) {
		int pc = src.indexOf('%');
		if (pc >= 0)
			src = src.substring(0, pc);
		if (src.indexOf(':') < 0)
			return null;
		int dc = src.indexOf("::");
		if (dc >= 0 && src.indexOf("::", dc + 1) >= 0)
			return null;
		byte[] head = groups(dc < 0 ? src : src.substring(0, dc), dc < 0);
		byte[] tail = dc < 0 ? new byte[0] : groups(src.substring(dc + 2), true);
		if (head == null || tail == null)
			return null;
		int n = head.length + tail.length;
		if (dc < 0 ? n != 16 : n > 14)
			return null;
		byte[] addr = new byte[16];
		System.arraycopy(head, 0, addr, 0, head.length);
		System.arraycopy(tail, 0, addr, 16 - tail.length, tail.length);
		return addr;
	}

	/** Bytes of colon-separated groups; the last may be dotted IPv4 when v4Tail is set. */
	private static byte[] groups(String s, boolean v4Tail) {
		if (s.length() == 0)
			return new byte[0];
		String[] parts = s.split(":", -1);
		if (parts.length > 8)
			return null;
		byte[] b = new byte[parts.length * 2 + 2];
		int pos = 0;
		for (int i = 0; i < parts.length; i++) {
			if (v4Tail && i == parts.length - 1 && parts[i].indexOf('.') >= 0) {
				byte[] v4 = textToNumericFormatV4(parts[i]);
				if (v4 == null)
					return null;
				System.arraycopy(v4, 0, b, pos, 4);
				pos += 4;
			} else {
				int v = parseDigits(parts[i], 16, 4);
				if (v < 0)
					return null;
				b[pos++] = (byte) (v >> 8);
				b[pos++] = (byte) v;
			}
		}
		byte[] ret = new byte[pos];
		System.arraycopy(b, 0, ret, 0, pos);
		return ret;
	}

	/** Value of 1..maxLen digits in radix, or -1. */
	private static int parseDigits(String s, int radix, int maxLen) {
		if (s.length() == 0 || s.length() > maxLen)
			return -1;
		int v = 0;
		for (int i = 0; i < s.length(); i++) {
			int d = Character.digit(s.charAt(i), radix);
			if (d < 0)
				return -1;
			v = v * radix + d;
		}
		return v;
	}
}
