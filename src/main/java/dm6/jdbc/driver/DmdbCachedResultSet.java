package dm6.jdbc.driver;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of result sets keyed by SQL text plus parameter bytes. hashMap and the scan
 * thread exist only when DmdbConnection.maxCachedResultSet > 0.
 */
public class DmdbCachedResultSet {
	private static int cachedTime = 60;	//缺省的超时时间为60s
	private static int cacheSize = 30000;	//缺省最多能容纳的对象数

	private static int maxCacheSize = 300000;

	private static Map hashMap = null;

	// Runs on first use rather than at class initialisation, which may come before a connection
	// sets maxCachedResultSet.
	private static synchronized void init() {
		//生成最大的缓存SIZE
		if (hashMap == null && DmdbConnection.maxCachedResultSet > 0) {
			// maxCachedResultSet sets both the expiry in seconds and the capacity. Example: 100
			// gives 100 s and 50000 entries; 1000 hits the 300000 cap.
			setCachedTime(DmdbConnection.maxCachedResultSet);
			cacheSize = 500 * DmdbConnection.maxCachedResultSet;
			if (cacheSize > maxCacheSize)		//不能超过MAX =300000
				cacheSize = maxCacheSize;

			//Allocate Map space
			String vmVersion = System.getProperty("java.version");
			// charAt(2) reads the minor digit of "1.x" version strings; from Java 9 on they start
			// with the major version ("9", "17.0.2").
			if (vmVersion.startsWith("1.") && vmVersion.charAt(2) < '5') {
				hashMap = new Hashtable(cacheSize);
			} else {

				hashMap = new ConcurrentHashMap(cacheSize,cacheSize,100);
			}
			//启动后台扫描Thread
			try 
			{
				ScanThread thread = new ScanThread();
				thread.start();
			}
			catch (Throwable t) {
				//Do nothing
			}
		}
	}

	private static class ScanThread
		extends Thread {
		public void run() {
			for (;;) {
				try {
					// The sleep equals the expiry time, so an entry can live nearly twice
					// cachedTime before removal.
					Thread.sleep(1000 * getCachedTime());
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				scanCachedResultSet();
			}

		}

		public ScanThread() {
			super("Spool Thread");
			setDaemon(true);
			setPriority(Thread.NORM_PRIORITY);
		}
	}

	private static class CachedResultSet {
		String sql;
		long beginTime;
		DmdbResultSet rs;

		public CachedResultSet(DmdbResultSet r, String s) {
			rs = r;
			sql = new String(s);
			beginTime = System.currentTimeMillis();
		}

		public boolean isExpired() {
			long interval = System.currentTimeMillis() - beginTime;
			if (interval > 1000 * getCachedTime()) {
				return true;
			}
			return false;
		}

		public DmdbResultSet getResultSet() {
			return rs;

		}

	}

	public static void setCachedTime(int i) {
		cachedTime = i;
	}

	private static int getCachedTime() {
		return cachedTime;
	}

	private static boolean isCacheFull() {
		if (hashMap.size() > cacheSize)
			//说明已经满了
			return true;
		return false;
	}

	//To save the resultset into cache
	public static void putResultSet(String sql, DmdbParameter[] para,
							 DmdbResultSet rs) {
		int i;
		CachedResultSet crs = null;
		String innerSql;
		if (sql == null)
			return;
		init();
		//只cache最长16个参数的sql
		if (para != null && para.length > 16)
			return;
		if (isCacheFull()) {
			//先scan清除一些数据
			scanCachedResultSet();
		}
		if (isCacheFull())
			//仍然满的话就直接返回
			return;

		try {
			//连接 para 要求para的toString()必须是唯一的
			innerSql = sql;
			// Each parameter's bytes are appended as a bracketed list of numbers, so values that
			// split the same bytes differently give different keys.
			if (para != null) {
				for (i = 0; i < para.length; i++) {
					byte [] inVal = para[i].getInValue();
					if (inVal == null)
						innerSql += " NULL ";
					else
						innerSql += Arrays.toString(inVal);
				}
			}
			// An existing key keeps its first result set, and the new rs is not stored.
			crs = (CachedResultSet) hashMap.get(innerSql);
			if (crs != null) {
				//可能出现并发操作
				return;
			} else {

				//新的cache
				crs = new CachedResultSet(rs, innerSql);
				hashMap.put(innerSql, crs);
			}
		}
		catch (Exception e) {
			return;
		}
	}

	//从cache中取得
	public static DmdbResultSet getResutlSet(String sql, DmdbParameter[] para) {
		DmdbResultSet rs = null;
		CachedResultSet crs = null;
		int i;
		String innerSql;
		// hashMap is null when caching is off, so a zero setting returns early.
		if (DmdbConnection.maxCachedResultSet == 0 || sql == null)
			return null;
		init();
		try {
			//连接 para 要求para的toString()必须是唯一的
			innerSql = sql;
			if (para != null) {
				for (i = 0; i < para.length; i++) {
					byte [] inVal = para[i].getInValue();
					if (inVal == null)
						innerSql += " NULL ";
					else
						innerSql += Arrays.toString(inVal);
				}
			}
			crs = (CachedResultSet) hashMap.get(innerSql);
			if (crs == null) {
				//没找到
				return null;
			} else {
				//找到了
				crs.beginTime = System.currentTimeMillis();
				//更新时间
				rs = crs.getResultSet();
				return (DmdbResultSet)rs.clone();
			}
		}
		catch (Exception e) {
			return null;
		}

	}

	//精简过期的ResultSet
	private static void scanCachedResultSet() {
		// Removing through the values view drops the whole mapping. A Hashtable's iterator fails
		// if another thread puts meanwhile, so the scan holds its lock.
		synchronized (hashMap) {
			Iterator iterator = hashMap.values().iterator();
			while (iterator.hasNext()) {
				CachedResultSet crs = (CachedResultSet) iterator.next();
				if (crs.isExpired())
					iterator.remove();
			}
		}

	}
}
