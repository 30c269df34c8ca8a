/*
 * Stand-in database server, test code only (not part of the driver): the message framing of the
 * driver's wire protocol (DmMsg, DbAccess.send and DbAccess.readPacket). A message is a 64-byte
 * header and a body; every integer is little-endian.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class Wire {
	static final int HEAD = 64;

	private Wire() {
	}

	static int getInt(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	static long getLong(byte[] b, int off) {
		return (getInt(b, off) & 0xffffffffL) | (long) getInt(b, off + 4) << 32;
	}

	static void setLE(byte[] b, int off, long v, int size) {
		for (int i = 0; i < size; i++)
			b[off + i] = (byte) (v >> (8 * i));
	}

	/** A request as the client sent it; the body is read in order from offset 64. */
	static final class Request {
		final byte[] buf;
		int pos = HEAD;

		Request(byte[] buf) {
			this.buf = buf;
		}

		/**
		 * Reads one request, or returns null at the end of the stream. A request shorter than 512
		 * bytes comes padded to 512 (DbAccess.send); the padding is skipped.
		 */
		static Request read(DataInputStream in) throws IOException {
			byte[] head = new byte[HEAD];
			int n = in.readNBytes(head, 0, HEAD);
			if (n < HEAD)
				return null;
			int len = getInt(head, 6);
			if (len < 0 || len > (1 << 30))
				throw new IOException("bad message length " + len);
			byte[] buf = Arrays.copyOf(head, HEAD + len);
			in.readFully(buf, HEAD, len);
			if (HEAD + len < 512)
				in.skipNBytes(512 - HEAD - len);
			return new Request(buf);
		}

		int code() {
			return (buf[4] & 0xff | (buf[5] & 0xff) << 8) & 0x07ff;
		}

		int stmtId() {
			return getInt(buf, 0);
		}

		int len() {
			return buf.length - HEAD;
		}

		long rowNum() {
			return getLong(buf, 14);
		}

		int sqlcode() {
			return getInt(buf, 22);
		}

		boolean execDirect() {
			return getInt(buf, 26) != 0;
		}

		long curPos() {
			return getLong(buf, 30);
		}

		int i8() {
			return buf[pos++];
		}

		int i16() {
			int v = (short) (buf[pos] & 0xff | buf[pos + 1] << 8);
			pos += 2;
			return v;
		}

		int i32() {
			int v = getInt(buf, pos);
			pos += 4;
			return v;
		}

		byte[] bytes(int n) {
			byte[] b = Arrays.copyOfRange(buf, pos, pos + n);
			pos += n;
			return b;
		}

		String str32() {
			return new String(bytes(i32()), StandardCharsets.UTF_8);
		}

		/** Text up to the terminating 0x00 (or the body's end). */
		String strNTS() {
			int end = pos;
			while (end < buf.length && buf[end] != 0)
				end++;
			String s = new String(buf, pos, end - pos, StandardCharsets.UTF_8);
			pos = end + 1;
			return s;
		}
	}

	/** A reply, built from an all-zero header; send() fills in LEN and the CRC. */
	static final class Reply {
		byte[] buf = new byte[512];
		int pos = HEAD;

		Reply(int stmtId, int cmd) {
			setLE(buf, 0, stmtId, 4);
			cmd(cmd);
		}

		Reply cmd(int cmd) {
			setLE(buf, 4, cmd, 2);
			return this;
		}

		Reply colNum(int n) {
			setLE(buf, 10, n, 2);
			return this;
		}

		Reply paraNum(int n) {
			setLE(buf, 12, n, 2);
			return this;
		}

		Reply rowNum(long n) {
			setLE(buf, 14, n, 8);
			return this;
		}

		Reply sqlcode(int code) {
			setLE(buf, 22, code, 4);
			return this;
		}

		/** Header bytes 30..37: a rowid, or the row batch fields of a result-set reply. */
		Reply at(int off, long v, int size) {
			setLE(buf, off, v, size);
			return this;
		}

		private void room(int n) {
			if (pos + n > buf.length)
				buf = Arrays.copyOf(buf, Math.max(buf.length * 2, pos + n));
		}

		Reply le(long v, int size) {
			room(size);
			setLE(buf, pos, v, size);
			pos += size;
			return this;
		}

		Reply i32(int v) {
			return le(v, 4);
		}

		Reply bytes(byte[] b) {
			room(b.length);
			System.arraycopy(b, 0, buf, pos, b.length);
			pos += b.length;
			return this;
		}

		Reply str32(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			return i32(b.length).bytes(b);
		}

		/** The error-info block (DmMsg.getErrorInfo): four empty names, then the text. */
		Reply info(String text) {
			return i32(0).i32(0).i32(0).i32(0).str32(text);
		}

		/** Writes the reply in one piece, exactly 64 + LEN bytes (DbAccess.readPacket). */
		void send(OutputStream out) throws IOException {
			setLE(buf, 6, pos - HEAD, 4);
			byte crc = buf[0];
			for (int i = 1; i < 38; i++)
				crc ^= buf[i];
			buf[38] = crc;
			out.write(buf, 0, pos);
			out.flush();
		}
	}
}
