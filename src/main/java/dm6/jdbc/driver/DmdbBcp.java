/*
 * Bulk-loads rows into one table through the connection's bcp calls. init resolves the table name
 * and reads its column layout. The caller then binds every column with bind and calls sendRow for
 * each row, which serialises the bound values into fixed-size byte buffers. Full buffers go to a
 * queue that a background SendThread drains with bcpInsert. A pool of 100 buffers is recycled
 * through a free list. batch waits for the queue to drain and commits; done also ends the
 * server-side load and restores auto-commit. The required order is init, then bind and sendRow
 * repeatedly, then batch any number of times, then done.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;
import dm6.jdbc.util.List;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Semaphore;

/**
 * 实现大数据量导入功能
 */
public class DmdbBcp
{
	/**
	 * Capacity in bytes of each transfer buffer. Every field offset and split below is measured
	 * against it.
	 */
	static final int BCP_BUF_LEN = 31744;
	/**
	 * Number of buffers in the pool. When all of them are queued or being sent, sendData blocks
	 * the loading thread.
	 */
	static final int BCP_BUF_NUM = 100;
	
	/**
	 * Written as the 4-byte length of a null field, with no data bytes after it.
	 */
	static final int BCP_NULL_FLAG = -1;

	DmdbConnection conn = null;

	String tableName;
	String catalog;
	String schema;
	String table;
	int identity;
	int chkCon;
	int genLog = 1;
	int isOrder = 0;

	int colNum;
	DmdbColumn[] cols = null;
	DmdbParameter[] params = null;

	/**
	 * curBuf belongs to the loading thread alone. freeBuf and sendBuf are shared with SendThread,
	 * and each is touched only while holding its one-permit semaphore, sempFree or sempSend.
	 */
	BcpBuf curBuf = null;
	List freeBuf = null;
	List sendBuf = null;
	
	Semaphore sempFree;
	Semaphore sempSend;
	
	SendThread sendThread;
	/**
	 * Set by the sender when it finds sendBuf empty, and cleared by sendData on each queued
	 * buffer. batch and done wait on it.
	 */
	volatile boolean sendOver = false;
	volatile SQLException sendError = null;	// the sender's failure, thrown by batch(), done() and sendData()

	/**
	 * Counts sendRow calls since init or the last done. batch leaves it unchanged.
	 */
	long rowCount = 0;
	boolean isBcpSet = false;

	DmdbSetValue setValue;

	public DmdbBcp(DmdbConnection conn)
	{
		this.conn = conn;
	}

	public void init(String table, int identity, int chkCon, int genLog, int isOrder) throws SQLException
	{
		if(table == null)
		{
			throw new SQLException();
		}

		this.tableName = table;
		this.identity = identity;
		this.chkCon = chkCon;
		this.genLog = genLog;
		this.isOrder = isOrder;
		this.rowCount = 0;
		this.sendError = null;
		
		// Auto-commit is turned off so that loaded rows become visible only at the commits in
		// batch and done. clear turns it back on.
		this.conn.setAutoCommit(false);

		getTableInfo();

		this.setValue = new DmdbSetValue(conn.getServerEncoding());

		// Each semaphore has one permit and acts as a lock on its list, not as a counter of
		// buffers.
		sempFree = new Semaphore(1);
		sempSend = new Semaphore(1);

		freeBuf = new List();
		sendBuf = new List();
		
		isBcpSet = false;
	}
	
	public void bind(int colId, Object obj) throws SQLException
	{
		// Columns are numbered from 1, in table column order. params and cols were sized by
		// getTableInfo, so init must come first.
		if (colId < 1 || colId > params.length)
		{
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_SEQUENCE);
		}
		
		DmdbParamValue paraVal = params[colId - 1].value;
		DmdbColumn col = cols[colId-1];

		// A null object marks the column as SQL NULL. Any other value is converted by setValue to
		// the column's JDBC and internal types, precision and scale.
		if(obj == null)
		{
			setValue.setNull(paraVal);
			return;
		}
		
		int sqlType = col.getJdbcSqlType();
		int cType = col.getCType();
		int prec = col.getPrecision();
		int scale = col.getScale();
		setValue.setObject(paraVal, obj, sqlType, cType, prec, scale);
	}

	public void sendRow() throws SQLException
	{
		if (!isBcpSet)
		{
			// The first row opens the server-side load and fills the free list with the whole
			// pool. It takes one buffer as curBuf and starts the sender, so later rows skip all of
			// this.
			conn.getCSI().bcpSet(identity, chkCon, catalog, schema, table);

			for (int i = 0; i < BCP_BUF_NUM; i++)
			{
				BcpBuf buf = new BcpBuf();
				freeBuf.addLast(buf);
			}
			curBuf = (BcpBuf) freeBuf.currentNode();
			freeBuf.remove();

			sendThread = new SendThread(conn);
			isBcpSet = true;	// before the start: the sender runs only while it is set
			sendThread.start();
			sendOver = false;
		}

		fillParamData();

		rowCount ++;
	}

	/**
	 * Flushes the current buffer, then polls every 100 ms until the sender finds its queue empty,
	 * and then commits; a failed send is thrown instead. The load session stays open.
	 */
	public void batch() throws SQLException
	{
		if(!isBcpSet)
		{
			return;
		}

		sendData();
		
		try
		{
			while(!sendOver && sendError == null)
			{
				Thread.sleep(100);
			}
		} catch (InterruptedException e)
		{
			throw new SQLException("BCP error");
		}
		if (sendError != null)
			throw sendError;
		
		conn.commit();
	}
	
	/**
	 * Behaves like batch, then ends the load with bcpClr and resets this object. The next sendRow
	 * therefore opens a new load session.
	 */
	public void done() throws SQLException
	{
		if(!isBcpSet)
		{
			return;
		}

		sendData();
		
		try
		{
			while(!sendOver && sendError == null)
			{
				Thread.sleep(100);
			}
		} catch (InterruptedException e)
		{
			throw new SQLException("BCP error");
		}
		if (sendError != null)
			throw sendError;
		
		conn.commit();
		conn.getCSI().bcpClr(0);
		
		clear();
	}

	public boolean getBcpSet()
	{
		return isBcpSet;
	}

	public long getRowCount()
	{
		return rowCount;
	}

	private void getTableInfo() throws SQLException
	{
		// Splits on dots. "c.s.t" names catalog, schema and table, and "s.t" uses the connection's
		// catalog. A bare "t" also uses the current user's schema; four or more parts give
		// EC_INVALID_TABLE_NAME.
		String[] parts = tableName.split("\\.");
		if(parts.length == 3)
		{
			catalog = parts[0];
			schema = parts[1];
			table = parts[2];
		}
		else if(parts.length == 2)
		{
			catalog = conn.getCatalog();
			schema = parts[0];
			table = parts[1];
		}
		else if(parts.length == 1)
		{
			catalog = conn.getCatalog();
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery("select user");
			rs.next();
			schema = rs.getString(1);
			stmt.close();

			table = parts[0];
		}
		else
		{
			DBError.throwSQLException(ErrorDefinition.EC_INVALID_TABLE_NAME);
		}
		
		// The query is only prepared, never executed, to read the column count and types. These
		// give the order and types that bind and fillParamData rely on.
		DmdbPreparedStatement pstmt = (DmdbPreparedStatement)conn.prepareStatement("select * from " + catalog + "." + schema + "." + table);
		this.colNum = pstmt.dbInfo.getColumnCount();
		this.cols = pstmt.dbInfo.getColumnsInfo();
		
		params = new DmdbParameter[colNum];
		for(int i = 0; i < colNum; i++)
		{
			params[i] = new DmdbParameter(conn);
		}
		
		pstmt.close();
	}
	
	private void fillParamData() throws SQLException
	{
		DmdbParameter inPara = null;
		int dataLen = 0;
		int copiedNum = 0;
		int copyNum = BCP_BUF_LEN;

		int bufOff = 0;
		// Every column must have been bound for this row, else a bare SQLException is thrown
		// before anything is written.
		for(int i = 0; i < params.length; i++)
		{
			if(!params[i].getInDataBound())
			{
				throw new SQLException();
			}
		}

		// Rows are appended after earlier rows still waiting in the same buffer.
		bufOff = curBuf.getLength();
		for(int i = 0; i < params.length; i++)
		{
			inPara = params[i];

			// Each field is written as a 4-byte little-endian length followed by its bytes. A null
			// field is just the length -1.
			if(inPara.getIsInDataNull())			//空值只写入长度标记
			{
				dataLen = BCP_NULL_FLAG;
				
				if (bufOff + 4 > BCP_BUF_LEN)
				{
					curBuf.setLength(bufOff);
					sendData();
					bufOff = curBuf.getLength();
				}
				
				curBuf.setInt(dataLen, bufOff);
				bufOff += 4;
			}
			else
			{
				int cType = cols[i].getCType();
				//字符类型的数据，及放不进一个缓冲区的其他数据，超出缓冲区时分段拷贝发送
				if (cType == DmdbType.DATA_BLOB || cType == DmdbType.DATA_TEXT || 4 + inPara.getInValue().length > BCP_BUF_LEN)
				{
					dataLen = inPara.getInValue().length;
					if(bufOff + 4 + dataLen > BCP_BUF_LEN)
					{
						// Example: a 70000-byte field at offset 100 puts its length at 100 and
						// 31640 bytes into this buffer. A full buffer of 31744 follows, then 6616
						// bytes open the next buffer, leaving bufOff at 6616.
						if(bufOff + 4 < BCP_BUF_LEN)
						{
							curBuf.setInt(dataLen, bufOff);
							bufOff += 4;
							
							copiedNum = 0;
							copyNum = BCP_BUF_LEN - bufOff;
							curBuf.setData(inPara.getInValue(),0, bufOff, copyNum);
							bufOff += copyNum;
							curBuf.setLength(bufOff);
							
							sendData();
							// Buffers taken from the free list have length 0, either from creation
							// or from the sender's reset, so bufOff restarts at 0.
							bufOff = curBuf.getLength();
							
							copiedNum += copyNum;

							while(copiedNum < dataLen)
							{
								if(dataLen - copiedNum <= BCP_BUF_LEN)
								{
									copyNum = dataLen - copiedNum;
									curBuf.setData(inPara.getInValue(), copiedNum, bufOff, copyNum);
									bufOff += copyNum;
								}
								else
								{
									copyNum = BCP_BUF_LEN;
									curBuf.setData(inPara.getInValue(), copiedNum, bufOff, copyNum);
									bufOff += copyNum;	
									curBuf.setLength(bufOff);
									
									sendData();
									bufOff = curBuf.getLength();
								}

								copiedNum += copyNum;
							}
						}
						else
						{
							// At most four bytes remain, so even the length prefix cannot be
							// written here.
							curBuf.setLength(bufOff);	//for safe
							sendData();
							bufOff = curBuf.getLength();
							i--;	// the length does not fit either: the field starts over in the fresh buffer
						}
					}
					else
					{
						// The whole field fits, so it is written in one piece.
						curBuf.setInt(dataLen, bufOff);
						bufOff += 4;
						
						curBuf.setData(inPara.getInValue(), bufOff);
						bufOff += dataLen;
					}
				}
				else
				{
					dataLen = inPara.getInValue().length;
					
					// Other types that fit in one buffer are never split. The whole field moves to a
					// fresh buffer.
					if (bufOff + 4 + dataLen > BCP_BUF_LEN)
					{
						// Example: a 10-byte field at offset 31740 needs 14 bytes but only 4
						// remain. The buffer is sent and the field goes to offset 0 of the next
						// one.
						curBuf.setLength(bufOff);	//for safe
						sendData();
						bufOff = curBuf.getLength();
					}
					
					curBuf.setInt(dataLen, bufOff);
					bufOff += 4;
					
					curBuf.setData(inPara.getInValue(), bufOff);
					bufOff += dataLen;
				}
			}
		}
		
		// Records the fill level, so the next row appends after it and the sender transmits
		// exactly this many bytes.
		curBuf.setLength(bufOff);
	}

	/**
	 * Queues the current buffer and waits for a free one. When all buffers are queued or being
	 * sent, it retries every 500 ms, which blocks the loading thread; a failed send is thrown
	 * instead.
	 */
	private void sendData() throws SQLException
	{
		try
		{
			sempSend.acquire();
			sendBuf.addLast(curBuf);
			// Cleared after queueing so that batch and done keep waiting until the sender has
			// taken this buffer and finds the queue empty again.
			sendOver = false;
			sempSend.release();

			while (true)
			{
				sempFree.acquire();
				if (!freeBuf.isEmpty())
				{
					break;
				}

				sempFree.release();
				if (sendError != null)
					throw sendError;
				Thread.sleep(500);
			}

			// A buffer is taken only while sempFree is held, so the sender cannot add to the free
			// list during the removal.
			curBuf = (BcpBuf) freeBuf.currentNode();
			freeBuf.remove();
			sempFree.release();
		} catch (InterruptedException e)
		{
			throw new SQLException("BCP error");
		}
	}

	private void clear() throws SQLException
	{
		// Both stopThread and isBcpSet = false end the sender's loop after its current pass.
		this.sendThread.stopThread();
		this.rowCount = 0;
		
		this.conn.setAutoCommit(true);

		// Fresh lists drop the pooled buffers. The next sendRow builds a new pool of 100.
		freeBuf = new List();
		sendBuf = new List();
		sendOver = false;
		
		isBcpSet = false;
	}

	/**
	 * Moves queued buffers to the server one at a time, in queue order, and returns each to the
	 * free list afterwards.
	 */
	private class SendThread extends Thread
	{
		DmdbConnection connection;
		volatile boolean runFlag = true;

		public SendThread(DmdbConnection conn)
		{
			this.connection = conn;
		}

		synchronized public void stopThread()
		{
			this.runFlag = false;
		}
		
		public void run()
		{
			runFlag = true;

			try
			{
				// Runs until stopThread() or until the load is cleared. An SQL error ends the thread
				// and is kept in sendError; an interrupt error ends it with a RuntimeException.
				while (runFlag && isBcpSet)
				{
					sempSend.acquire();

					if (sendBuf.isEmpty())
					{
						// With nothing to send it marks the queue drained and loops again at once,
						// so it keeps checking until a buffer arrives or the load is cleared.
						sendOver = true;
						sempSend.release();
						continue;
					}

					BcpBuf buf = (BcpBuf) sendBuf.currentNode();
					sendBuf.remove();
					sempSend.release();

					// The insert runs without holding either semaphore, so the loading thread can
					// keep filling and queueing buffers meanwhile.
					conn.getCSI().bcpInsert(buf.getBuf(), buf.getLength());
					// Reset before the buffer goes back to the pool, so whoever reuses it starts
					// writing at offset 0.
					buf.setLength(0);

					sempFree.acquire();
					freeBuf.addLast(buf);
					sempFree.release();
				}
			} catch (InterruptedException e)
			{
				throw new RuntimeException(e.getMessage());
			} catch (SQLException e1)
			{
				// Storing the error ends the thread. The loading thread sees it in batch, done or
				// sendData and throws it there.
				sendError = e1;
			}
		}
	}


	/**
	 * One transfer buffer: a fixed byte array plus the count of bytes written so far.
	 */
	private class BcpBuf
	{
		int length = 0;
		byte[] buf = new byte[BCP_BUF_LEN];

		void setLength(int length)
		{
			this.length = length;
		}

		int getLength()
		{
			return this.length;
		}

		byte[] getBuf()
		{
			return this.buf;
		}

		/**
		 * Writes the value little-endian at offset. For example, 300 becomes 2C 01 00 00 and -1
		 * becomes FF FF FF FF. The caller must leave four bytes of room.
		 */
		public final void setInt(int val, int offset)
		{
			buf[offset++] = (byte) (val & 0xFF);val >>= 8;
			buf[offset++] = (byte) (val & 0xFF);val >>= 8;
			buf[offset++] = (byte) (val & 0xFF);val >>= 8;
			buf[offset++] = (byte) (val & 0xFF);val >>= 8;
		}

		/**
		 * No bounds check: callers first make sure the data fits between offset and BCP_BUF_LEN.
		 */
		public final void setData(byte[] data, int offset)
		{
			System.arraycopy(data, 0, buf, offset, data.length);
		}
		
		public final void setData(byte[] data, int dataOff, int offset, int len)
		{
			System.arraycopy(data, dataOff, buf, offset, len);
		}
	}
}
