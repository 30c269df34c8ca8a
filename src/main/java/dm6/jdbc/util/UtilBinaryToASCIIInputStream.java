/*
 * Expands a binary stream into uppercase hexadecimal text, two characters per source byte, pulling
 * a new byte from the wrapped stream only on every other call.
 */
package dm6.jdbc.util;

import java.io.IOException;
import java.io.InputStream;

public class UtilBinaryToASCIIInputStream extends InputStream {
	public UtilBinaryToASCIIInputStream(InputStream binaryInputStream) {
		this.binaryInputStream = binaryInputStream;
		lastByteRead = 0;
		nibbleReadPosition = 0;
	}

	public int read() throws IOException {
		int result = -1;

		// A fresh byte is fetched only at the start of a pair; once -1 is seen it sticks, so the
		// wrapped stream is never read again after its end.
		if (nibbleReadPosition == 0 && lastByteRead != -1)
			lastByteRead = binaryInputStream.read();

		if (lastByteRead != -1) {
			if (nibbleReadPosition == 0) {
				// Return first nibble (high-order four bits).
				result = lastByteRead >> 4;
				nibbleReadPosition = 1;
			} else {
				// Return second nibble
				result = lastByteRead & 0x0f;
				nibbleReadPosition = 0;
			}
			// Maps the nibble 0–15 to its hex character; byte 0xA5 yields 'A' then '5' over two
			// calls.
			result = HEX_DIGITS.charAt(result);
		}

		return result;
	}

	InputStream binaryInputStream;
	private int lastByteRead;
	private int nibbleReadPosition;
	private final String HEX_DIGITS = "0123456789ABCDEF";
}
