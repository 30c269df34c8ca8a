/*
 * Holds one protocol message in a byte array: a fixed header of Const.MSG_HEAD_SIZE bytes followed
 * by the body, with integers stored little-endian at offsets named in Const. Typed getters and
 * setters read and write fields in place, and the descriptor getters take an item start offset
 * plus a Const field offset. calculateCRC XORs the header bytes before the CRC slot, so it must be
 * recomputed after any header change. The constructor and both setBuffer methods leave the array
 * at least Const.MSG_MAX_LEN bytes long, and DbAccess writes straight into the array that
 * getBuffer returns.
 */
package dm6.jdbc.dbaccess;

import dm6.jdbc.util.Convertion;

public class DmMsg 
{

    /**
     * 存储消息的缓冲区
     */
    byte[] buffer = null;
    
    /**
     * After each setBuffer call this and buffer refer to the same array; setStringWithNTS
     * reassigns only buffer.
     */
    byte[] varBuffer = null;
    
    /**
     * 构造函数，创建缓冲
     */
    public DmMsg()
    {
        varBuffer = new byte[Const.MSG_MAX_LEN];
        buffer = varBuffer;
    }
    
    public void setBuffer(byte[] buf)
    {
        // A null argument leaves the current buffer untouched.
        if( buf == null )
            return;
            
        // Arrays larger than Const.MSG_MAX_LEN are adopted without copying, so later changes by
        // the caller show through. Smaller ones are copied into a fresh MSG_MAX_LEN array whose
        // tail is zero; e.g. a 10-byte array gives MSG_MAX_LEN bytes with only the first 10 set.
        if( buf.length > Const.MSG_MAX_LEN )
        {
            varBuffer = buf;
        }
        else
        {
            varBuffer = new byte[Const.MSG_MAX_LEN];
            System.arraycopy(buf, 0, varBuffer, 0, buf.length);
        }
            
        buffer = varBuffer;
    }
    
    /**
     * Reallocates to max(size, Const.MSG_MAX_LEN) bytes and keeps the existing contents up to the
     * new length, which lets readPacket grow the buffer after part of a message has been read.
     */
    public void setBuffer(int size)
    {
        if( size > Const.MSG_MAX_LEN )
        {
            varBuffer = new byte[size];
            System.arraycopy(buffer, 0, varBuffer, 0, Math.min(buffer.length, size));
        }
        else
        {
            varBuffer = new byte[Const.MSG_MAX_LEN];
            System.arraycopy(buffer, 0, varBuffer, 0, Math.min(buffer.length, Const.MSG_MAX_LEN));
        }
        
        buffer = varBuffer;
    }
    
    public final int getBufLength()
    {
        return buffer.length;
    }

    /**
     * 在块内指定位置取整数
     * 
     * @param size，整数的长度
     * @param offset，块内位置
     * @return
     */
    private final long getInt(int size, int offset)
    {
        // Reads size bytes little-endian by walking from the highest address down and shifting
        // left; e.g. bytes 01 02 00 00 give 0x0201, which is 513.
        long n = 0;
        int p = offset + size;

        for (int i = 0; i < size; ++i)
        {
            // 做&操作,将byte截成int,
            long b = 255 & buffer[--p];
            // 求或运算
            n = b | (n << 8);
        }
        return n;
    }

    /**
     * 在块内指定位置取一个byte
     * 
     * @param offset，块内位置
     * @return
     */
    public final byte getByte(int offset)
    {
        return buffer[offset];
    }

    /**
     * 在块内指定位置取一个short
     * 
     * @param offset，块内位置
     * @return
     */
    public final short getShort(int offset)
    {
        // Little-endian: the first byte is the low half, so 34 12 gives 0x1234. Values from 0x8000
        // up come back negative after the cast.
        int b = 255 & buffer[offset++];
        int n = 255 & buffer[offset];
        n = b | (n << 8);

        return (short) (0xffff & n);
    }

    /**
     * 在块内指定位置取一个int
     * 
     * @param offset，块内位置
     * @return
     */
    public final int getInt(int offset)
    {
        // Uses the same little-endian order as getInt(size, offset); the final cast to int
        // restores the sign, so FF FF FF FF reads as -1.
        int size = 4;
        int p = offset + size;

        // 将负数取为正数
        long n = 255 & buffer[--p];

        // 从待读取的数组指定位置取一个byte，做&255操作，
        // 求或运算，取出对应的整数。
        long b = 255 & buffer[--p];
        n = b | (n << 8);

        b = 255 & buffer[--p];
        n = b | (n << 8);

        b = 255 & buffer[--p];
        n = b | (n << 8);

        // 清除高32位
        n &= 0xffffffffl;

        return (int) n;
    }
    
    public final long getLong(int offset)
    {
        // Reads eight bytes little-endian through the private reader.
        return getInt(8, offset);
    }

    /**
     * 对应offset位置为长度int
     * 
     * @param offset，块内位置
     * @return
     */
    public final String getString(int offset, int bytelen)
    {
        return Convertion.getString(buffer, offset, bytelen);
    }

    public final String getString(int offset, int byteLen, String charsetName)
    {
        return Convertion.getString(buffer, offset, byteLen, charsetName);
    }
    /**
     * 从对应的offset位置取一个str，写入指定位置
     * 
     * @param str
     * @param offset，块内位置
     */
    public final void setString(String str, int offset)
    {
        Convertion.setString(buffer, str, offset);
    }
    
    public final void setStringWithNTS(byte[] buf, int offset)
    {
        // Replaces buffer with whatever Convertion.setStringWithNTS returns, without updating
        // varBuffer.
        buffer = Convertion.setStringWithNTS(buffer, offset, buf);
    }

    /**
     * 读取指定的offset位置，长度为长度int的字符串
     * 
     * @param offset，块内偏移量
     * @return，字节数组
     */
    public final byte[] getBytes(int offset, int len)
    {
        return Convertion.getBytes(buffer, offset, len);
    }
    
    public final byte[] getBytes(int offset, int len, String charsetName, String destCharsetName)
    {
        return Convertion.getBytes(buffer, offset, len, charsetName, destCharsetName);
    }
    /**
     * 在指定块、指定块内offset处放置整数
     * 
     * @param val，待放置的整数
     * @param size，整数占用的 字节数
     * @param offset，块内偏移量
     */
    private final void setInt(long val, int size, int offset)
    {
        // Writes the lowest byte first and shifts right 8 bits per byte, so only the low size
        // bytes of val are stored.
        int p = offset;

        while (size-- > 0)
        {
            buffer[p++] = (byte) (val & 0xff);
            val >>= 8;
        }
    }

    /**
     * @param val
     * @return
     */
    public final byte[] longToBytes(long val)
    {

        // Produces the same 8-byte little-endian layout as setLong, but in a new array, and leaves
        // buffer unchanged.
        byte[] bs = new byte[8];
        int i = 0;
        int size = bs.length;

        while (size-- > 0)
        {
            bs[i++] = (byte) (val & 0xff);
            val >>= 8;
        }
        return bs;
    }

    /**
     * 在指定块、指定块内offset处放置一个byte
     * 
     * @param val，待放置的byte
     * @param offset，块内偏移量
     */
    public final void setByte(int val, int offset)
    {
        // Keeps only the low 8 bits of val.
        buffer[offset] = (byte) (val & 0xff);
    }

    /**
     * 拷贝一段数组
     * 
     * @param src
     * @param src_offset
     * @param offset
     * @param len
     */
    public final void setBytes(byte[] src, int src_offset, int offset, int len)
    {
        System.arraycopy(src, src_offset, buffer, offset, len);
    }

    /**
     * 在指定块、指定块内offset处放置一个short
     * 
     * @param val，待放置的short
     * @param offset，块内偏移量
     */
    public final void setShort(int val, int offset)
    {
        // Writes the low two bytes only; e.g. 0x12345 stores 45 23.
        buffer[offset++] = (byte) (val & 0xff);
        val >>= 8;
        buffer[offset++] = (byte) (val & 0xff);
    }
    
    /**
     * 在指定块、指定块内offset处放置一个int
     * 
     * @param val，待放置的int
     * @param offset，块内偏移量
     */
    public final void setInt(int val, int offset)
    {
        // Stores the four bytes low first, matching getInt(offset).
        buffer[offset++] = (byte) (val & 0xff);
        // 向右移8位
        val >>= 8;
        buffer[offset++] = (byte) (val & 0xff);
        val >>= 8;
        buffer[offset++] = (byte) (val & 0xff);
        val >>= 8;
        buffer[offset++] = (byte) (val & 0xff);
        val >>= 8;
    }
    
    /**
     * 在指定块、指定块内offset处放置一个long
     * 
     * @param val，待放置的long
     * @param offset，块内偏移量
     */
    public final void setLong(long val, int offset)
    {
        setInt(val, 8, offset);
    }

    /**
     * 序列化stmtId
     * 
     * @param id，待序列化的id
     */
    public final void setStmtId(int id)
    {
        setInt(id, Const.MSG_HEAD_STMTID);
    }

    /**
     * 取stmtId
     * 
     * @return，返回该块的stmtId
     */
    public final int getStmtId()
    {
        return getInt(Const.MSG_HEAD_STMTID);
    }

    /**
     * 序列化消息类型
     * 
     * @param cmd，消息类型
     */
    public final void setCmd(int cmd)
    {
        // Besides setting the command, this clears the reserved header bytes so leftovers from an
        // earlier message in the same buffer are not sent.
        setShort(cmd, Const.MSG_HEAD_CMD);
        for( int i = 0; i < Const.MSG_HEAD_RESERVED_SIZE; i++ )
            buffer[Const.MSG_HEAD_RESERVED + i] = 0;
    }

    public final short getCmd()
    {
        // The command is the field's masked bits with the auto-commit bits cleared; the bits
        // outside the mask hold the encryption type that getEncryptType reads.
        short cmd = (short) (getShort(Const.MSG_HEAD_CMD) & Const.MSG_HEAD_CMD_MSK);
        cmd &= ~Const.MSG_AUTO_COMMIT_MSK;
        return cmd;
    }

    /**
     * 序列化本条消息总长度
     * 
     * @param length，消息长度
     */
    public final void setLength(int length)
    {
        // Holds the body length only; DbAccess adds Const.MSG_HEAD_SIZE to get the number of bytes
        // on the wire.
        setInt(length, Const.MSG_HEAD_LEN);
    }

    /**
     * 消息体的长度
     * 
     * @return
     */
    public final int getLength()
    {
        return getInt(Const.MSG_HEAD_LEN);
    }

    /**
     * 得到列个数
     * 
     * @return
     */
    public final short getColumnCount()
    {
        return getShort(Const.MSG_HEAD_COLNUM);
    }
    
    public final short getParamCount()
    {
        return getShort(Const.MSG_HEAD_PARANUM);
    }
    
    public final long getRowCount()
    {
        return getLong(Const.MSG_HEAD_ROWNUM);
    }
    
    public final void setRowCount(long count)
    {
        setLong(count, Const.MSG_HEAD_ROWNUM);
    }
    /**
     * 设置登录标志
     * 
     * @param flag
     */
    public final void setLoginFlag(int flag)
    {
        // Unlike most setters, this writes into the body, Const.MSG_LOGIN_FLAG bytes past the
        // header.
        setInt(flag, Const.MSG_HEAD_SIZE + Const.MSG_LOGIN_FLAG);
    }
    /**
     * 设置是否直执行标志
     * 
     * @param b
     */
    public final void setExecDirect(boolean b)
    {
        // Shares its header slot with getOffsetOfPrintMsg: outgoing messages carry the
        // direct-execute flag there, and replies carry the print message value.
        setInt(b ? 1 : 0, Const.MSG_HEAD_EXEC);
    }
    /**
     * 获得服务器返回的print_msg在消息体中的偏移量，
     * 如果该值为0，代表服务器未回应该条信息，
     * 如果该值大于0，表示print_msg的长度，则下边跟的是实际的print_msg
     * 
     * @return
     */
    public final int getOffsetOfPrintMsg()
    {
        return getInt(Const.MSG_HEAD_EXEC);
    }
    /**
     * 显示指针的当前位置
     */
    public final byte[] getCurPos()
    {
        // Returns the raw 8 bytes of the position slot, while getFetchedRow reads only its low 4
        // bytes as an int.
        return Convertion.getBytes(buffer, Const.MSG_HEAD_CURPOS, 8);
    }
    /**
     * 显示到目前结果集读到那行了
     * 
     * @return 读到的行号
     */
    public final int getFetchedRow()
    {
        return getInt(Const.MSG_HEAD_CURPOS);
    }
    /**
     * 获取消息中的偏移量，描述结果集在消息体中的开始位置（偏移量）
     * 
     * @return
     */
    public final int getResultSetOffSet()
    {
        // Reads a fixed offset given as a literal; the short is widened with its sign, so a stored
        // value of 0x8000 or more comes back negative.
        return getShort(34);
    }
    
    /**
     * 获取是否取完
     */
    public final short getFetchOver()
    {
        // Also reads a literal header offset, as a signed little-endian short.
        return getShort(36);
    }
    /**
     * 设置光标的当前位置
     * 
     * @param pos
     */
    public final void setCurPos(long pos)
    {
        setLong(pos, Const.MSG_HEAD_CURPOS);
    }
    /**
     * 设置CRC校验码
     * 
     * @param crc
     */
    public final void setCRC(byte crc)
    {
        setByte(crc, Const.MSG_HEAD_CRC);
    }
    
    /**
     * 获得消息体的长度
     * 
     * @return the msgBodyLen
     */
    public final int getMsgBodyLen()
    {
    	// Reads the first four bytes after the header, not the header length field that getLength
    	// reads.
    	return getInt(Const.MSG_HEAD_SIZE);
    }
    
    /**
     * 获得SQLCODE的值
     * 
     * @return
     */
    public final int getSQLCODE()
    {
    	return getInt(Const.MSG_HEAD_SQLCODE);
    }
    
    /**
     * 设置SQLCODE的值
     * 
     * @param sqlcode
     */
    public final void setSQLCODE(int sqlcode)
    {
    	setInt(sqlcode, Const.MSG_HEAD_SQLCODE);
    }
    
    /**
     * 获取CRC校验码的值
     */
    public final byte getCRC()
    {
        return getByte(Const.MSG_HEAD_CRC);
    }

    /**
     * 计算cir的值 
     * 
     * @return
     */
    public final byte calculateCRC()
    {
        // XORs buffer bytes 0 through Const.MSG_HEAD_CRC - 1, so neither the CRC byte itself nor
        // the body is covered; e.g. leading bytes 01 02 04 give 07. The counter and the limit are
        // bytes, so the CRC offset has to fit in a byte.
        byte crc = buffer[0];
        byte times = Const.MSG_HEAD_CRC;
        byte single = buffer[1];

        for (byte i = 1; i < times; ++i)
        {
            // 异或运算
            single = buffer[i];
            crc = (byte) (crc ^ single);
        }
        return crc;
    }

    /**
     * 校验
     * @return 返回为true 代表校验结果正确，
     */

    public final boolean checkCRC()
    {
        // Meaningful only once all header fields are final, since any header change alters the
        // expected value.
        byte recv = getCRC();
        byte calc = calculateCRC();
        if (recv == calc)
            return true;
        else
            return false;
    }

    /**
     * 获得服务器返回的错误信息
     * 
     * @return 
     */
    public final String getErrorMsg(String serverEncoding)
    {
        // len is the int at the start of the body, the same value getMsgBodyLen reads.
        int len = getMsgBodyLen();
        int offset = Const.MSG_HEAD_SIZE;

        // The body starts with four length-prefixed names (catalog, schema, table, column), each a
        // 4-byte length followed by that many bytes, and this code skips them. E.g. a catalog
        // length of 3 moves offset from the header end to 7 bytes past it.
        int catalogLen = getInt(offset);
        offset += catalogLen + 4;

        int schemaLen = getInt(offset);
        offset += schemaLen + 4;

        int tableLen = getInt(offset);
        offset += tableLen + 4;

        int columnLen = getInt(offset);
        offset += columnLen + 4;

        int errorLen = getInt(offset);
        // The error text is cut to the smallest of len, its own length and
        // Const.DES_MSG_MAX_ERR_LEN.
        int truncLen = Math.min(Math.min(len, errorLen),
                Const.DES_MSG_MAX_ERR_LEN);

        return Convertion.getString(buffer, offset + 4, truncLen, serverEncoding);

    }
    
    public boolean getUnname(int offset)
    {
        // Any non-zero int counts as true, and the same holds in getNullable.
        int ret = getInt(offset + Const.MSG_DES_ITEM_UNNAMED);
        
        if(ret != 0)
        {
            return true;
        }
        
        return false;
    }
    
    public short getParamType(int offset)
    {
      // offset is the start of a descriptor item, and each field's position inside it comes from
      // Const; the other descriptor getters below work the same way.
      return getShort(offset + Const.MSG_DES_ITEM_IO_TYPE);
    }
    
    public boolean getNullable(int offset)
    {
        int n = getInt(offset + Const.MSG_DES_ITEM_NULLABLE);
        boolean nullable = false;
        if (0 != n) {
            nullable = true;
        } else {
            nullable = false;
        }
        return nullable;
    }
    
	public short getItemFlag(int offset)
	{
		return getShort(offset + Const.MSG_DES_ITEM_FLAGS);
	}
	public int getFixSize(int offset)
	{
		return getInt(offset + Const.MSG_DES_ITEM_FIX_SIZE);
	}
    
    public short getNameLen(int offset)
    {
        return getShort(offset + Const.MSG_DES_ITEM_NAME_LEN);
    }   
    
    public short getTypeNameLen(int offset)
    {
        return getShort(offset + Const.MSG_DES_ITEM_TYPE_NAME_LEN);
    }
    
    public short getTableLen(int offset)
    {
        return getShort(offset + Const.MSG_DES_ITEM_TABLE_NAME_LEN);
    }
    
    public short getSchemaLen(int offset)
    {
        return getShort(offset + Const.MSG_DES_ITEM_SCHEMA_NAME_LEN);
    }
    
    public short getCatalogLen(int offset)
    {
        return getShort(offset + Const.MSG_DES_ITEM_CATALOG_NAME_LEN);
    }
    
    public int getdType(int offset)
    {
        return getInt(offset + Const.MSG_DSE_ITEM_TYPE_DTYPE);
    }
    
    public int getPrec(int offset)
    {
        return getInt(offset + Const.MSG_DSE_ITEM_TYPE_PREC);
    }
    
    public int getScale(int offset)
    {
        return getInt(offset + Const.MSG_DSE_ITEM_TYPE_SCALE);
    }

    

    public void setParamDataLength(int len, int offset)
    {
        setInt(len, offset);
    }
    
    public void setParamData(int offset, byte[] data)
    {
        // Copies all of data; nothing here grows the buffer, so System.arraycopy throws if the
        // copy would run past its end.
        setBytes(data, 0, offset, data.length);
    }

    public void setParamNum(int num)
    {
        setShort(num, Const.MSG_HEAD_PARANUM);
    }

    public byte[] getBuffer()
    {
        // Returns the live array, not a copy, so writes through it change the message.
        return buffer;
    }

    public String getErrorInfo(String charsetName)
    {
        // Walks the same layout as getErrorMsg but returns the full error text without truncating
        // it.
        int offset = Const.MSG_HEAD_SIZE;
        
        int len = getInt(offset);
        offset += 4;
        //catalog name
        offset += len;
        
        len = getInt(offset);
        offset += 4;
        //schema name
        offset += len;
  
        len = getInt(offset);
        offset += 4;
        //table name
        offset += len;
        
        len = getInt(offset);
        offset += 4;
        //column name
        offset += len;
        
        len = getInt(offset);
        offset += 4;
        //msg
        return Convertion.getString(buffer, offset, len, charsetName);

    }

	public short getEncryptType() {
		
		// The encryption type is whatever bits of the command field lie outside
		// Const.MSG_HEAD_CMD_MSK.
		return (short) (getShort(Const.MSG_HEAD_CMD) & ~Const.MSG_HEAD_CMD_MSK) ;
	}
	
	public void setEncryptType(short type) {
		
		// ORs the type into the field, so bits already set are never cleared; on a message that
		// already carried another type, the two combine.
		setShort(getShort(Const.MSG_HEAD_CMD) | type, Const.MSG_HEAD_CMD);
		
	}

}
