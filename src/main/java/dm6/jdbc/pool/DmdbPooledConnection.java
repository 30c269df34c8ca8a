package dm6.jdbc.pool;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.driver.DmdbConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Provides the connection cache mechanism for connection pooling,
 * dealing with the "real" connection logic.
 */
public class DmdbPooledConnection implements PooledConnection {

    /**
     * Maps each listener to itself, so registering the same listener twice keeps one entry. Null
     * when built with the no-arg constructor.
     */
    private Hashtable eventListeners;
    /**
     * Last recorded error; it is attached to every event fired afterwards, closed events included.
     */
    private SQLException sqlException;
    protected Connection physicalConn;
    protected Connection logicalHandle = null;
    protected Properties props;

    /**
         * Initializes an unusable pooled connection
         */
    public DmdbPooledConnection() {
    }

    public DmdbPooledConnection(Connection connection, Properties props) {
        sqlException = null;
        physicalConn = connection;
        eventListeners = new Hashtable(10);
        this.props = props;
    }

    /**
     * Registers a listener that is notified of close and error events:
     *      1.Connection goes into cache pool, mark as closed event.
     *      2.Connection has an error, mark as an error event.
     */
    public synchronized void addConnectionEventListener(
            ConnectionEventListener listener) {
        // Without a listener table the call records an error instead of throwing. Hashtable
        // rejects a null listener with NullPointerException.
        if (eventListeners == null) {
            sqlException = new SQLException("Listener Hashtable Null");
        } else {
            eventListeners.put(listener, listener);
        }
    }

    /**
     * Connetion Cache in API, two behaviors inside: closed/error
     * @param eventType Event need to dispatch to listener.
     */
    void callListener(int eventType) {
        // A pooled connection built without a listener table fires no events.
        if (eventListeners == null) {
            return;
        }

        Enumeration keys = eventListeners.keys();
        // One event object is shared by all listeners in this dispatch.
        ConnectionEvent event = new ConnectionEvent(this, sqlException);
        while (keys.hasMoreElements()) {
            ConnectionEventListener key = (ConnectionEventListener) keys
                    .nextElement();
            ConnectionEventListener listener = (ConnectionEventListener) eventListeners
                    .get(key);

            // Any other event code is ignored.
            if (eventType == DmdbConnectionEventListener.CLOSED_EVENT) {
                listener.connectionClosed(event);
            } else if (eventType == DmdbConnectionEventListener.ERROROCCURED_EVENT) {
                listener.connectionErrorOccurred(event);
            }
        }
    }

    /**
     * Close physical connection.
     * @throws-SQLException
     */
    public synchronized void close() throws SQLException {
        // Nulling the field makes a second close a no-op. Later getConnection calls then fire an
        // error event and return null.
        if (physicalConn != null) {
            physicalConn.close();
            physicalConn = null;
        }
    }

    /**
     * Physical connection to logical connection handle
     * @return     logical Connection to application, or null on error
     * @throws-SQLException
     */
    public synchronized Connection getConnection() throws SQLException {
        if (physicalConn == null) {
            sqlException = new SQLException("Physical Connection doesn't exis");
            /*
             * Make the listeners know. This will in turn result in PooledConnection
             * being discarded out of the cache.
             */
            callListener(DmdbConnectionEventListener.ERROROCCURED_EVENT);
            return null;
        }
        try {
            if (logicalHandle != null) {
                // Reuse the logical handle that is already open.
                return this.logicalHandle;
            }

            // The physical connection must be a DmdbConnection; otherwise a ClassCastException
            // escapes, since only SQLException is caught.
            logicalHandle = new DmdbConnection(this,
                    (DmdbConnection) physicalConn);

            // Reset Default property parameters. Get some parameters from URL's properties.
            String database = "";
            // These defaults apply when props is null or lacks a key.
            int transLevel = Const.ISO_LEVEL_READ_COMMITTED;
            int language = 0;
            boolean autoCommit = true;
            
            if(props != null) {
                database = props.getProperty("dbName", "");
                // A non-numeric transLevel or language throws NumberFormatException, which also
                // escapes to the caller.
                transLevel = Integer.parseInt(props.getProperty("transLevel", "1"));    
                language = Integer.parseInt(props.getProperty("language", "0"));
                autoCommit = Boolean.valueOf(props.getProperty("autoCommit", "true")).booleanValue();
            }            
            ((DmdbConnection)logicalHandle).resetPooledConnection(database, transLevel, language, autoCommit);
        } catch (SQLException e) {
            sqlException = e;

            /*
             * Make the listeners know. This will in turn result in PooledConnection 
             * being discarded out of the cache.
             */              
            callListener(DmdbConnectionEventListener.ERROROCCURED_EVENT);
            return null;
        }
        return logicalHandle;
    }

    /**
     * Not real close this connection to the database,only logical close
     */
    public synchronized void logicalClose() {
        // Only notifies listeners; the physical connection stays open for reuse.
        callListener(DmdbConnectionEventListener.CLOSED_EVENT);
    }

    /**
     * Removes a connection event listener.
     * @param listener - ConnectionEventListener to be removed
     */
    public synchronized void removeConnectionEventListener(
            ConnectionEventListener listener) {
        if (eventListeners == null) {
            sqlException = new SQLException("Listener Hashtable Null");
        } else {
            eventListeners.remove(listener);
        }
    }

    /**
     * Statements are not pooled here, so no statement event is ever fired to a listener.
     */
    public void addStatementEventListener(StatementEventListener listener) {
    }

    public void removeStatementEventListener(StatementEventListener listener) {
    }
}
