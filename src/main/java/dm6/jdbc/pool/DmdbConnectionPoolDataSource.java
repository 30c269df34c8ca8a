package dm6.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * Used by a Java Application Server that provides PooledConenction objects
 * for connection pooling.
 */
public class DmdbConnectionPoolDataSource extends DmdbDataSource implements
        ConnectionPoolDataSource {
    private static final long serialVersionUID = 1L;

    public DmdbConnectionPoolDataSource() throws SQLException {
    }

    /**
     * Get physical connection, only hidden it.
     * @return         physical connection
     * @throws-SQLException
     */
    protected Connection getPhysicalConnection() throws SQLException {
        // Uses the stored user and password fields; null values get the defaults applied in
        // DmdbDataSource.getConnection.
        return super.getConnection(user, password);
    }

    /**
     * Get physical connection with username/password
     * @param user     user name for connection
     * @param password user password for connection
     * @return         physical connection
     * @throws-SQLException
     */
    protected Connection getPhysicalConnection(String user, String password)
            throws SQLException {
        return super.getConnection(user, password);
    }

    /**
     * Get physical connection with username/password
     * @param url        URL for connection 
     * @param user       user name for connection
     * @param password   user password for connection 
     * @return           physical connection
     * @throws-SQLException
     */
    protected Connection getPhysicalConnection(String url, String user,
            String password) throws SQLException {
        // The url is kept on this data source, so it stays set for later calls on this object.
        this.url = url;
        return super.getConnection(user, password);
    }

    /**
     * Get PooledConnection 
     * @return PooledConnection
     * @throws SQLException
     */
    public PooledConnection getPooledConnection() throws SQLException {
        // Delegates with the stored credentials, so both getPooledConnection forms follow the same
        // path.
        return getPooledConnection(user, password);
    }

    /**
     * Get PooledConneciton with username/password
     * @param user     user name for connection
     * @param password user password for connection
     * @return         pooled connection
     * @throws-SQLException
     */
    public PooledConnection getPooledConnection(String user, String password)
            throws SQLException {
        // Each call opens a new physical connection; nothing here reuses an earlier one.
        Connection connection = getPhysicalConnection(url, user, password);
        // props holds what setURL parsed and is null if setURL was never called;
        // DmdbPooledConnection then uses its own defaults for dbName, transLevel, language and
        // autoCommit.
        return new DmdbPooledConnection(
                connection, props);
    }

    /**
     * Get the PrintWriter object from parent.
     */
    public PrintWriter getLogWriter() throws SQLException {
        return super.getLogWriter();
    }

    /** 
     * Set the PrintWriter object by parent.
     */
    public void setLogWriter(PrintWriter out) throws SQLException {
        super.setLogWriter(out);
    }

    /**
     * Set the loginTimeout by parent.
     */
    public void setLoginTimeout(int seconds) throws SQLException {
        super.setLoginTimeout(seconds);
    }

    /**
     *  Get the loginTimeout from parent
     */
    public int getLoginTimeout() throws SQLException {
        return super.getLoginTimeout();
    }

}
