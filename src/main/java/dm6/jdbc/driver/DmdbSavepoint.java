/*
 * Represents a JDBC savepoint of one of two kinds. A named savepoint keeps the caller's name and
 * the id -1, and an unnamed one takes an id from a counter shared by every instance. Each getter
 * throws for the kind that lacks the requested value, and a released flag can be set but never
 * cleared.
 */
package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * 实现Savepoint接口 保存<code>Savepoint</code>的状态，其中包括<code>Savepoint</code>在数据库中的id和Savepoint的名称（不一定用户了都赋名称给Savepoint）.
 * <br>
 * <br>
 * 匿名Savepoint的ID：
 * 1)Savepoint的ID累加器的初值为0
 * 2)每次按 (id + 1) % 2147483647（MAX_INTEGER）递增
 * 
 */
public class DmdbSavepoint implements Savepoint {
	
	/**
	 * Starts at 0, so the first unnamed savepoint gets id 1.
	 */
	private static int s_seedId = 0; //Savepoint ID的累加器
	private boolean releasedFlag = false; //Savepoint是否被释放的标志

	private static final int MAX_ID_VALUE = Integer.MAX_VALUE; //ID的递增最大值
	private static final int INVALID_ID_VALUE = -1; //无效的ID值

	static final int NAMED_SAVEPOINT_TYPE = 2; //有名字的Savepoint
	static final int UNNAMED_SAVEPOINT_TYPE = 1; //没有名字（用户没有为Savepoint指定名字）的Savepoint 
	static final int UNKNOWN_SAVEPOINT_TYPE = 0; //未知类型

	private int m_id = INVALID_ID_VALUE; //Savepoint的ID，用于唯一表示这个Savepoint
	private String m_name = null; //Savepoint的名称
	/**
	 * Both constructors set named or unnamed, so UNKNOWN_SAVEPOINT_TYPE remains only as the
	 * initial value.
	 */
	private int m_type = UNKNOWN_SAVEPOINT_TYPE; //Savepoint的类型，有NAMED_SAVEPOINT_TYPE、UNNAMED_SAVEPOINT_TYPE和UNKNOWN_SAVEPOINT_TYPE三种

	/**
	 * DmdbSavepoint默认构造方法<br>
	 * 用户没有在创建Savepoint的时候为其定义名称，那么该Savepoint为匿名的<br>
	 * 
	 * @throws SQLException
	 */
	public DmdbSavepoint() throws SQLException {
		this.m_type = UNNAMED_SAVEPOINT_TYPE;
		this.m_id = getNextId();
		this.m_name = null;
		this.releasedFlag = false;
	}

	/**
	 * 具名的DmdbSavepoint创建方法<br>
	 * 用户在创建Savepoint的时候为其定义了名称，那么该Savepoint为具名的<br>
	 * 
	 * @param name String，Savepoint的名称
	 * @throws SQLException SQL操作异常
	 */
	public DmdbSavepoint(String name) throws SQLException {
		this.m_type = NAMED_SAVEPOINT_TYPE;
		this.m_id = INVALID_ID_VALUE;
		this.m_name = name;
		this.releasedFlag = false;
	}

	/* (non-Javadoc)
	 * @see java.sql.Savepoint#getSavepointId()
	 */
	public int getSavepointId() throws SQLException {
		if (this.m_type == NAMED_SAVEPOINT_TYPE)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_CANNOT_GET_SAVEPOINT_ID);
		return this.m_id;
	}

	/* (non-Javadoc)
	 * @see java.sql.Savepoint#getSavepointName()
	 */
	public String getSavepointName() throws SQLException {
		if (this.m_type == UNNAMED_SAVEPOINT_TYPE)
			DBError.throwSQLException(ErrorDefinition.ECJDBC_CANNOT_GET_SAVEPOINT_NAME);
		return this.m_name;
	}

	/**
	 * 获取Savepoint的类型
	 * 
	 * @return int，值为NAMED_SAVEPOINT_TYPE（具名），UNNAMED_SAVEPOINT_TYPE（匿名）和UNKNOWN_SAVEPOINT_TYPE（未知）三者之一
	 */
	int getType() {
		return this.m_type;
	}

	/**
	 * 获取下一个Savepoint的ID值<br>
	 * 
	 * @return int，Savepoint的ID值
	 */
	private int getNextId() {
		// The counter stays below Integer.MAX_VALUE, so adding 1 cannot overflow; after
		// Integer.MAX_VALUE - 1 the next id is 0, then 1.
		s_seedId = (s_seedId + 1) % MAX_ID_VALUE;
		return s_seedId;
	}
	
	/**
	 * 设置该Savepoint的释放标志为true，表示该Savepoint已经被释放
	 */
	void setReleasedFlagTrue() {
		// No method resets the flag to false.
		releasedFlag = true;
	}
	
	/**
	 * 返回该Savepoint是否已被释放的标志
	 * @return boolean
	 */
	boolean getReleasedFlag() {
		return releasedFlag;
	}
}
