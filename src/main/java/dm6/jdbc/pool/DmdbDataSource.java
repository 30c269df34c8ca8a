package dm6.jdbc.pool;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.driver.DmDriver;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * Basic DataSource implementation.
 * Inherate Serializable and Referenceable to support JNDI.
 */
public class DmdbDataSource implements DataSource, Serializable, Referenceable {
    /**
     * Shared by every instance; the static initializer sets it once and turns a failed
     * instantiation into a RuntimeException, so the class cannot be used at all without the
     * driver.
     */
    protected static DmDriver DmDriver = null;
    /**
     * Once setURL sets this to true, the stored url wins over host, port and database in both
     * getURL and getConnection; nothing in this class sets it back to false.
     */
    protected boolean explicitUrl = false;
    protected String url = null;
    protected String hostName = "localhost";
    protected int port = Const.DEFAULTPORT;
    protected String databaseName = "";
    protected String user = null;
    protected String password = null;
    protected PrintWriter logWriter = null;
    protected int loginTimeout = 0;

    // Properties parsed from an explicitly set URL
    Properties props = null;

    private static final long serialVersionUID = 1L;
    static {
        try {
            DmDriver = (DmDriver) Class.forName("dm6.jdbc.driver.DmDriver")
                    .newInstance();
        } catch (Exception e) {
            throw new RuntimeException(
                    "Can not load Driver class dm.jdbc.driver.DmDriver");
        }
    }

    /**
     * Return Reference for JNDI.
     * @return Reference Object for this data source
     * @throws-NamingException
     */
    public Reference getReference() throws NamingException {
        String factoryName = "dm6.jdbc.pool.DmdbDataSourceFactory";
        // The class name comes from getClass, so a subclass is recorded as itself and the factory
        // recreates the right type; the address keys written here are among those the factory
        // reads back.
        Reference ref = new Reference(getClass().getName(), factoryName, null);
        ref.add(new StringRefAddr("host", getServer()));
        ref.add(new StringRefAddr("port", String.valueOf(getPort())));
        ref.add(new StringRefAddr("url", getURL()));
        ref.add(new StringRefAddr("user", getUser()));
        ref.add(new StringRefAddr("password", password));
        ref.add(new StringRefAddr("dbName", getDatabase()));
        return ref;
    }

    public String getURL() {
        if (!explicitUrl) {
            String builtUrl = "jdbc:dm://";
            String database = getDatabase();
            if (database == null || database.isEmpty())
                builtUrl = builtUrl + getServer() + ":" + getPort();
            else
                builtUrl = builtUrl + getServer() + ":" + getPort() + "/"
                        + getDatabase();
            return builtUrl;
        }
        return url;
    }

    public void setURL(String url) {
        this.url = url;
        this.explicitUrl = true;
        // The parsed properties are stored on the data source so that later pooled connections can
        // take settings such as dbName or transLevel from the URL.
        props = DmDriver.parseURL(url, null);
    }

    public String getServer() {
        return hostName;
    }

    public void setServer(String server) {
        hostName = server;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int p) {
        port = p;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Package-private, so the password is readable only inside this package.
     */
    String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDatabase() {
        return databaseName;
    }

    public void setDatabase(String database) {
        this.databaseName = database;
    }

    public Connection getConnection() throws SQLException {
        return getConnection(user, password);
    }

    public Connection getConnection(String userID, String password)
            throws SQLException {
        Properties props = new Properties();
        // A null user and a null password are each replaced by "SYSDBA" on their own, so passing
        // only a user still sends the default password.
        if (userID == null)
            userID = "SYSDBA";
        if (password == null)
            password = "SYSDBA";

        props.put("user", userID);
        props.put("password", password);
        return getConnection(props);
    }

    protected Connection getConnection(Properties props) throws SQLException {
        String jdbcUrlToUse = null;
        if (!explicitUrl) {
            StringBuffer jdbcUrl = new StringBuffer("jdbc:dm://");
            if (hostName != null)
                jdbcUrl.append(hostName);
            jdbcUrl.append(":");
            jdbcUrl.append(port);
            jdbcUrl.append("/");

            if (databaseName != null)
                jdbcUrl.append(databaseName);
            jdbcUrlToUse = jdbcUrl.toString();
        } else {
            jdbcUrlToUse = url;
        }
        return DmDriver.connect(jdbcUrlToUse, props);
    }

    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        logWriter = out;
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        loginTimeout = seconds;
    }

    public int getLoginTimeout() throws SQLException {
        return loginTimeout;
    }

    public java.util.logging.Logger getParentLogger()
            throws java.sql.SQLFeatureNotSupportedException {
        // Always throws, because no parent logger is offered.
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Returns this instance cast to the requested type when it matches, and otherwise hands
        // off to DBError.throwUnsupportedSQLException.
        if (!iface.isInstance(this))
            DBError.throwUnsupportedSQLException();
        return iface.cast(this);
    }

}
