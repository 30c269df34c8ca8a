package com.jcraft.jzlib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Whole-buffer compression of message bodies in the zlib format (RFC 1950), named after zlib's
 * compress/uncompress. Built on java.util.zip; the JZlib library is not used.
 */
public class ZlibUtil {
	public static byte[] compress(byte[] data) throws IOException {
		Deflater deflater = new Deflater();
		try {
			deflater.setInput(data);
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
			byte[] buf = new byte[8192];
			while (!deflater.finished())
				out.write(buf, 0, deflater.deflate(buf));
			return out.toByteArray();
		} finally {
			deflater.end();
		}
	}

	/** The output grows as needed; a stream that ends early raises an IOException. */
	public static byte[] uncompress(byte[] data) throws IOException {
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
			byte[] buf = new byte[8192];
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary()))
					throw new IOException("incomplete zlib stream");
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (DataFormatException e) {
			throw new IOException(e.getMessage());
		} finally {
			inflater.end();
		}
	}
}
