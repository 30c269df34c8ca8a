/*
 * Holds one fetched block of packed row records in a byte array and walks it as a cursor.
 * fillBuffer or fillBuffer2 loads a block and resets the position. next, previous and absolute
 * then move offset to the start of a record and skip records whose header byte carries the delete
 * flag. Each record holds a header byte, a 1- or 2-byte record length, a row id whose size comes
 * from header bits, two control bits per field, and then the field data. getBytes finds a field by
 * adding up field lengths from the record start, and it caches each field's start in offs, which
 * the fills and the three move methods clear.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.util.Convertion;

import java.sql.SQLException;
import java.util.Vector;

public class DmdbResultSetCache implements Cloneable {
	DmdbStatement statement = null;
	/**
	 * Count of valid bytes in rowbuf; walks stop here rather than at rowbuf.length, because the
	 * buffer from fillBuffer2 is larger than the data.
	 */
	int realLen = 0;
	int rownum = 0;
	/**
	 * Byte offset of the current record's header; every rec4_ helper without an offset argument
	 * reads the record found here.
	 */
	int offset = 0;
	/**
	 * Index of the current row, kept in step with offset by next, previous and absolute.
	 */
	int curpos = 0;
	/**
	 * Stays -1 until a fill sets it from cols.length, so getBytes rejects every column before
	 * then.
	 */
	short nflds = -1;
	byte[] rowbuf;
	private int type = 0;
	private DmdbColumn[] cols = null;
	/**
	 * offs[i] is the absolute start of field i in the current record, or 0 when it is not yet
	 * known; 0 can mean unknown because field data always follows the header, length and row id.
	 */
	private int[] offs = null;
	DmdbResultSetCache(DmdbStatement stmt, DmdbColumn[] colsInfo)
			throws SQLException {
		this.statement = stmt;
		this.rowbuf = null;
		this.cols = colsInfo;
		this.offs = new int[colsInfo.length];
	}

	void env_stmt_init_curbuf() {
		this.rownum = 0;
		this.offset = 0;
		this.curpos = 0;
	}
	
	/**
	 * Adopts the caller's array without copying it, so later writes to that array show through
	 * here.
	 */
	public void fillBuffer(byte[] buffer, int len, int rows) {
		clearOffs();
		env_stmt_init_curbuf();
		this.rowbuf = buffer;
		this.rownum = rows;
		this.realLen = len;
		this.nflds = (short) this.cols.length;
	}
	
	/**
	 * Copies len bytes into a Const.MSG_MAX_LEN buffer that is allocated on first use and then
	 * kept; a larger len makes arraycopy throw IndexOutOfBoundsException, and an array adopted
	 * earlier by fillBuffer becomes the copy target.
	 */
	public void fillBuffer2(byte[] buffer, int off, int len, int rows) {
		clearOffs();
		env_stmt_init_curbuf();
		if (rowbuf == null) {
			rowbuf = new byte[Const.MSG_MAX_LEN];
		}
		System.arraycopy(buffer, off, rowbuf, 0, len);
		this.rownum = rows;
		this.realLen = len;
		this.nflds = (short) this.cols.length;
	}


	// 判断第n个字段是否为空
	boolean rec4_nth_fld_is_null(short nth) {
		// Only the control code REC4_FLD_NULL counts as null; the other codes count as present.
		int ctl_bit_val;
		byte[] ctl_bit = rec4_get_ctl_bit();
		ctl_bit_val = rec4_get_nth_ctl_bit_value(ctl_bit, nth);
		if (ctl_bit_val == Const.REC4_FLD_NULL) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns a fresh copy of 0-based column columnNo in the current record; alen is a 2-byte
	 * out-parameter that rec4_get_nth_fld_addr fills with the stored field length.
	 */
	public byte[] getBytes(short columnNo) {
	    byte[] alen = new byte[2];
		if (this.rowbuf == null) {
			return null;
		}
		if (columnNo < 0 || columnNo >= this.nflds) {
			return null;
		}
		if (rec4_nth_fld_is_null(columnNo)) {
			return null;
		}

		int fld_addr = rec4_get_nth_fld_addr(this.rowbuf, this.offset,
				columnNo,alen);
		short fld_len = Convertion.getShort(alen, 0);
		byte[] val_buf = new byte[fld_len];
		System.arraycopy(this.rowbuf, fld_addr, val_buf, 0, fld_len);
		return val_buf;
	}

	/**
	 * Steps over the current record, then over any deleted ones, and counts the move in curpos.
	 * When the step reaches realLen it returns true without that check, since no header lies there
	 * to read.
	 */
	public boolean next() {
		short rec_len;
		this.clearOffs();
		if (curpos >= rownum) {
			return false;
		}
		rec_len = rec4_get_len(this.rowbuf, this.offset);
		this.offset += rec_len;
		if (this.offset >= this.realLen) {
			this.curpos++;
			return true;
		}
		while (this.offset < this.realLen && this.rec4_is_deleted_rec()) {
			rec_len = rec4_get_len(this.rowbuf, this.offset);
			this.offset += rec_len;
		}
		this.curpos++;
		return true;
	}

	/**
	 * Records vary in length and have no back link, so this rescans from offset 0 over the
	 * curpos-1 earlier rows, skipping deleted records before each one. Example: curpos 3 passes
	 * rows 0 and 1 and stops on row 2.
	 */
	public boolean previous() {
		int rec_len;
		this.clearOffs();
		if (curpos <= 0) {
			return false;
		}
		this.offset = 0;
		for (short i = 0; i < curpos - 1; i++) {
			while (this.rec4_is_deleted_rec()) {
				rec_len = rec4_get_len(this.rowbuf, this.offset);
				this.offset += rec_len;
			}
			this.offset += rec4_get_len(this.rowbuf, this.offset);
		}
		while (this.rec4_is_deleted_rec()) {
			rec_len = rec4_get_len(this.rowbuf, this.offset);
			this.offset += rec_len;
		}
		curpos--;
		return true;
	}

	public boolean absolute(int position) {
		this.clearOffs();
		int rec_len;

		// Position is 0-based and clamped to [0, rownum-1]. With rownum 0 there is no row, and
		// false is returned.
		if (rownum == 0) {
			return false;
		}
		if (position < 0) {
			position = 0;
		}
		if (position >= rownum) {
			position = rownum - 1;
		}
		this.offset = 0;
		// Uses the same forward scan as previous. Example: rownum 10 with position 15 clamps to 9,
		// so nine live records are passed.
		for (short i = 0; i < position; i++) {
			while (this.rec4_is_deleted_rec()) {
				rec_len = rec4_get_len(this.rowbuf, this.offset);
				this.offset += rec_len;
			}
			this.offset += rec4_get_len(rowbuf, this.offset);
		}
		while (this.rec4_is_deleted_rec()) {
			rec_len = rec4_get_len(this.rowbuf, this.offset);
			this.offset += rec_len;
		}
		curpos = position;

		return true;

	}

	byte[] rec4_get_ctl_bit() {
		short ctl_bit_size = rec4_get_ctl_bit_size(this.nflds);
		short len_size = rec4_get_len_size(this.rowbuf, this.offset);
		short rowid_size = rec4_get_rowid_size();
		byte[] ctl_bit = new byte[ctl_bit_size];
		// The +1 skips the header byte; ceil(nflds / 4) control bytes follow the length and the
		// row id.
		System.arraycopy(this.rowbuf, this.offset + len_size + rowid_size + 1,
				ctl_bit, 0, ctl_bit.length);
		return ctl_bit;
	}

	byte rec4_get_nth_ctl_bit_value(byte[] ctl_bit, short nth) {
		// Each byte holds four fields at two bits apiece, lowest bits first. Example: nth 5 reads
		// byte 1, shifts it right by 2 and masks it with 3.
		short byte_off = (short) (nth / 4);
		short bit_off = (short) (nth % 4 * 2);
		int ctl_byte = ctl_bit[byte_off];
		return (byte) ((ctl_byte >> bit_off) & 3);
	}

	short rec4_read_2byte_len(byte[] addr, int off) {
		// Big-endian; the first byte is sign-extended and the second is masked to 0..255. Example:
		// bytes 0x01 0x2C give 300.
		return (short) (((short) addr[off] << 8) + ((short) (0xff & addr[off + 1])));
	}

	short rec4_get_var_alen(byte[] addr, int off, byte[] nth_ctl_len) {
		// The prefix is 1 byte holding the low 7 bits when REC4_1BYTE_LEN_MASK is set, and 2 bytes
		// otherwise; its size goes back through nth_ctl_len[0] so callers can step over it.
		if ((addr[off] & Const.REC4_1BYTE_LEN_MASK) != 0) {
			nth_ctl_len[0] = 1;
			return (short) (addr[off] & 0x7f);
		}
		nth_ctl_len[0] = 2;
		return rec4_read_2byte_len(addr, off);
	}

	/**
	 * Returns field n's data address past its length prefix and writes the length, or
	 * REC4_SQL_NULL for a null field, into alen. A null fixed-length field still occupies its
	 * internal length, while a null variable-length field occupies no bytes.
	 */
	int rec4_get_nth_fld_addr(byte[] rec, int off, short n, byte[] alen) {
		short nth_alen = 0;
		int ctl_bit_val;
		int cType;
		int fld_addr;
		int prec;
		int scale;
		short i;
		byte[] nth_ctl_len = new byte[1];
		byte[] ctl_bit = rec4_get_ctl_bit();
		if (offs[n] != 0) {
			cType = cols[n].getCType();
			prec = cols[n].getPrecision();
			ctl_bit_val = rec4_get_nth_ctl_bit_value(ctl_bit, n);
			switch (ctl_bit_val) {
			case Const.REC4_FLD_FULL:
				if (DmdbType.dtype_is_fixed_low(cType)) {
					nth_alen = (short) DmdbType.dtype_get_internal_len_low(
							cType, prec);
					Convertion.setShort(alen, 0, nth_alen);
				} else {
					nth_alen = rec4_get_var_alen(rec, offs[n], nth_ctl_len);
					Convertion.setShort(alen, 0, nth_alen);
					// The prefix is added so that offs[n+1] falls after both prefix and data.
					// Example: offs[n] 40 with prefix 1 and length 5 sets 46 and returns 41.
					nth_alen += nth_ctl_len[0];
				}
				break;
			case Const.REC4_FLD_NULL:
				if (DmdbType.dtype_is_fixed_low(cType)) {
					nth_alen = (short) DmdbType.dtype_get_internal_len_low(
							cType, prec);
				} else
					nth_alen = 0;
				Convertion.setShort(alen, 0, Const.REC4_SQL_NULL);
				break;
			default:
				break;
			}
			if (n < offs.length - 1)
				offs[n + 1] = offs[n] + nth_alen;
			return offs[n] + nth_ctl_len[0];
		}
		// 取offs中最近的一个不为0的值
		for (i = n; i > 0 && offs[i] == 0; i--)
			;
		// If no start between 1 and n is cached, the walk begins at field 0, which sits the data
		// offset past the record start.
		if (i == 0) {
			offs[0] = off + rec4_get_data_offset(this.nflds);
		}
		fld_addr = offs[i];
		// 依次累加前面各字段的长度，并记录各字段的起始偏移
		for (; i < n; i++) {
			// The prefix size is reset for each field, because fixed-length and null fields have
			// no prefix.
			nth_ctl_len[0] = 0;
			cType = cols[i].getCType();
			prec = cols[i].getPrecision();
			scale = cols[i].getScale();

			ctl_bit_val = rec4_get_nth_ctl_bit_value(ctl_bit, i);
			switch (ctl_bit_val) {
			case Const.REC4_FLD_FULL:
				if (DmdbType.dtype_is_fixed_low(cType)) {
					nth_alen = (short) DmdbType.dtype_get_internal_len_low(
							cType, prec);
				} else {
					nth_alen = rec4_get_var_alen(rec, fld_addr, nth_ctl_len);
				}
				break;
			case Const.REC4_FLD_NULL:
				if (DmdbType.dtype_is_fixed_low(cType)) {
					nth_alen = (short) DmdbType.dtype_get_internal_len_low(
							cType, prec);
				} else {
					nth_alen = 0;
				}
				break;
			default:
				break;
			}
			fld_addr += nth_alen + nth_ctl_len[0];
			offs[i + 1] = fld_addr;
		}
		// 计算第n个字段本身的长度及数据地址
		cType = cols[n].getCType();
		prec = cols[n].getPrecision();
		scale = cols[n].getScale();
		ctl_bit_val = rec4_get_nth_ctl_bit_value(ctl_bit, n);
		// Reset so that a fixed-length or null field n adds no prefix to the returned address.
		nth_ctl_len[0] = 0;
		switch (ctl_bit_val) {
		case Const.REC4_FLD_FULL:
			if (DmdbType.dtype_is_fixed_low(cType)) {
				nth_alen = (short) DmdbType.dtype_get_internal_len_low(cType,
						prec);
				Convertion.setShort(alen, 0, nth_alen);
			} else {
				nth_alen = rec4_get_var_alen(rec, fld_addr, nth_ctl_len);
				Convertion.setShort(alen, 0, nth_alen);
			}
			break;
		case Const.REC4_FLD_NULL:
			if (DmdbType.dtype_is_fixed_low(cType)) {
				nth_alen = (short) DmdbType.dtype_get_internal_len_low(cType,
						prec);
			} else
				nth_alen = 0;
			Convertion.setShort(alen, 0, Const.REC4_SQL_NULL);
			break;
		default:
			break;
		}
		fld_addr += nth_ctl_len[0];
		if (n < offs.length - 1)
			offs[n + 1] = fld_addr + nth_alen;
		return fld_addr;
	}

	byte rec4_get_len_size(byte[] rec, int off) {
		// rec4中首字节的0x10位表示长度部分的大小，为0则为1个字节，否则为2个字节。
		if (((rec[off] & Const.REC4_LEN_MASK) == Const.REC4_LEN_1BYTE)) {
			return 1;
		}
		return 2;
	}

	short rec4_get_ctl_bit_size(short n_flds) {
		// Ceiling of n_flds / 4: 5 fields need 2 bytes, and 8 fields also need 2.
		if (n_flds % 4 != 0) {
			return (short) (n_flds / 4 + 1);
		} else
			return (short) (n_flds / 4 + 0);
	}

	short rec4_get_data_offset(short n_flds) {
		return (short) (1 + rec4_get_len_size(this.rowbuf, this.offset)
				+ rec4_get_rowid_size() + rec4_get_ctl_bit_size(n_flds));
	}

	/**
	 * The value covers the whole record, since the move methods add it to offset to reach the next
	 * header.
	 */
	short rec4_get_len(byte[] rec, int off) {
		if (rec4_get_len_size(rec, off) == 1) {
			return (short) (rec[off + 1] & 0xff);
		} else
			return Convertion.getShort(rec, off + 1);
	}

	byte rec4_get_rowid_offset() {
		return (byte) (rec4_get_len_size(this.rowbuf, this.offset) + 1);
	}

	byte rec4_get_rowid_size() {
		return (byte) (((this.rowbuf[this.offset] & Const.REC4_ROWID_MASK) >> 5) + 3);
	}

	/**
	 * Holds the row id bytes past the first four: none for sizes 3 and 4, one unsigned byte for 5,
	 * and a 16-bit value for 6.
	 */
	int rec4_get_rowid_high() {
		int off = this.offset + rec4_get_rowid_offset();
		byte size = rec4_get_rowid_size();
		switch (size) {
		case 3:
			return 0;
		case 4:
			return 0;
		case 5:
			return rowbuf[off + 4] & 0xff;
		case 6:
			return Convertion.getShort(rowbuf, off + 4) & 0xffff;
		default:
			return 0;
		}
	}

	int rec4_get_rowid_low() {
		int off = this.offset + rec4_get_rowid_offset();
		byte size = rec4_get_rowid_size();
		switch (size) {
		case 3:
			// Size 3 packs 16 bits read through Convertion with the third byte as bits 16-23.
			return (0xffff & Convertion.getShort(rowbuf, off))
					| (0xff0000 & (rowbuf[off + 2] << 16));
		case 4:
			return Convertion.getInt(rowbuf, off);
		case 5:
			return Convertion.getInt(rowbuf, off);
		case 6:
			return Convertion.getInt(rowbuf, off);
		default:
			return 0;
		}

	}

	/**
	 * Unlike next, this leaves a live current record in place and advances only past deleted ones;
	 * curpos and offs are untouched.
	 */
	public void move_to_next() {
		int rec_len;
		while (true) {
			if (!this.rec4_is_deleted_rec())
				break;
			rec_len = rec4_get_len(this.rowbuf, this.offset);
			this.offset += rec_len;
			if (this.offset >= this.realLen)
				break;
		}
	}

	void rec4_set_deleted_mark() {
		// The record stays counted in rownum, the move methods skip it afterwards, and
		// getDeletedRowid reports it.
		rowbuf[offset] |= Const.REC4_DELETE_MASK;
	}

	boolean rec4_is_deleted_rec() {
		if ((rowbuf[offset] & Const.REC4_DELETE_MASK) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Visits rownum records from the start, deleted or not, and returns hex row ids only for the
	 * flagged ones.
	 */
	public Vector getDeletedRowid() {
		String rowid;
		int rec_len;
		Vector rowids = new Vector();
		// Walks from offset 0 and puts offset back, so the cursor position is kept.
		int cur = this.offset;
		this.offset = 0;
		for (int row = 0; row < this.rownum; row++) {
			if (this.rec4_is_deleted_rec()) {
				rowid = Convertion.rowIdToHex(rec4_get_rowid_high(),
						rec4_get_rowid_low());
				rowids.add(rowid);
			}
			rec_len = rec4_get_len(rowbuf, this.offset);
			this.offset += rec_len;
		}
		this.offset = cur;
		return rowids;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCols(DmdbColumn[] colInfo) {
		this.cols = colInfo;
		// A fresh offs sized to the new columns drops every start cached for the old layout.
		this.offs = new int[colInfo.length];
	}

	private void clearOffs() {
		for (int i = 0; i < this.offs.length; i++) {
			this.offs[i] = 0;
		}
	}

	/**
	 * The copy gets its own row bytes and starts at the first record, but it loses cols and
	 * statement, so setCols must run before any field is read. If CloneNotSupportedException is
	 * thrown, it is printed and null is returned.
	 */
	public final Object clone() {
		DmdbResultSetCache rsCache = null;
		try {
			rsCache = (DmdbResultSetCache) super.clone();
			rsCache.cols = null;
			rsCache.statement = null;
			rsCache.clearOffs();
			rsCache.offset = 0;
			rsCache.curpos = 0;
			if (this.rowbuf != null)
				rsCache.rowbuf = this.rowbuf.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return rsCache;
	}
}
