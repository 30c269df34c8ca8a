/*
 * Widens each byte of the wrapped stream into a two-byte character, a zero high byte first and
 * then the byte itself, so every source byte takes two reads.
 */
package dm6.jdbc.util;

import java.io.IOException;
import java.io.InputStream;

public class UtilBinaryToUnicodeInputStream extends InputStream {
	public UtilBinaryToUnicodeInputStream(InputStream binaryInputStream) {
		this.binaryInputStream = binaryInputStream;
		lastByteRead = 0;
		byteReadPosition = 0;
	}

	public int read() throws IOException {
		int result = -1;

		// A new byte is read only at the start of a pair, and -1 stays put once reached, ending
		// output.
		if (byteReadPosition == 0 && lastByteRead != -1)
			lastByteRead = binaryInputStream.read();

		if (lastByteRead != -1) {
			if (byteReadPosition == 0) {
				// Return first byte of UNICODE char.
				result = 0;
				byteReadPosition = 1;
			} else {
				// Return second byte of UNICODE char
				result = lastByteRead & 0xff;
				byteReadPosition = 0;
			}
		}

		return result;
	}

	InputStream binaryInputStream;
	private int lastByteRead;
	private int byteReadPosition;
}
