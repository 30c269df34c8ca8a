package dm6.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.PooledConnection;

/**
 * A data source that caches pooled connections. getConnection hands out the logical connection
 * of a free pooled connection, or of a new one when none is free. Closing the logical connection
 * brings its pooled connection back through connectionClosed (reusePooledConnection); an error
 * event drops it (closePooledConnection).
 */
public class DmdbConnectionCache extends DmdbConnectionPoolDataSource {
    private static final long serialVersionUID = 1L;

    /**
     * The cache keeps at least minLimit pooled connections once getConnection has run. When all
     * are busy a new one is made even beyond maxLimit; it is closed when it comes back while the
     * cache holds more than maxLimit.
     */
    private int minLimit = 0;
    private int maxLimit = Integer.MAX_VALUE;

    /**
     * Stored as the factory sets it; no scheme values are defined, so it changes nothing.
     */
    private int cacheScheme;

    /** Every pooled connection of the cache, busy or free. */
    private Vector cached = new Vector();
    /** The free ones; the last returned is handed out first. */
    private Vector free = new Vector();

    public DmdbConnectionCache() throws SQLException {
    }

    public void setMinLimit(int minLimit) {
        this.minLimit = minLimit;
    }

    public void setMaxLimit(int maxLimit) {
        this.maxLimit = maxLimit;
    }

    public void setCacheScheme(int cacheScheme) {
        this.cacheScheme = cacheScheme;
    }

    /**
     * Hands out the logical connection of a cached pooled connection.
     */
    public synchronized Connection getConnection() throws SQLException {
        while (cached.size() < minLimit) {
            free.add(addPooledConnection());
        }
        Connection connection = null;
        // A free one whose getConnection fails fires connectionErrorOccurred, which drops it, and
        // returns null; the next one is tried.
        while (connection == null && !free.isEmpty()) {
            connection = ((PooledConnection) free.remove(free.size() - 1)).getConnection();
        }
        if (connection == null) {
            connection = addPooledConnection().getConnection();
        }
        return connection;
    }

    private PooledConnection addPooledConnection() throws SQLException {
        PooledConnection pc = getPooledConnection();
        pc.addConnectionEventListener(new DmdbConnectionEventListener(this));
        cached.add(pc);
        return pc;
    }

    /**
     * Takes back a pooled connection whose logical connection was closed. A logical connection
     * can be closed more than once, so one that is already free or no longer cached is ignored.
     */
    public synchronized void reusePooledConnection(PooledConnection pc) throws SQLException {
        if (!cached.contains(pc) || free.contains(pc)) {
            return;
        }
        if (cached.size() > maxLimit) {
            closePooledConnection(pc);
        } else {
            free.add(pc);
        }
    }

    /**
     * Drops a pooled connection from the cache and closes its physical connection.
     */
    public synchronized void closePooledConnection(PooledConnection pc) throws SQLException {
        cached.remove(pc);
        free.remove(pc);
        pc.close();
    }
}
