package dm6.jdbc.pool;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 *  Implementation for Connection-Event-Listener.
 */
public class DmdbConnectionEventListener implements ConnectionEventListener {
    /**
     * Event codes passed to DmdbPooledConnection.callListener: 1 selects connectionClosed and 2
     * selects connectionErrorOccurred.
     */
    static final int CLOSED_EVENT = 1;
    static final int ERROROCCURED_EVENT = 2;

    private DataSource dataSource;

    
    DmdbConnectionEventListener(DataSource datasource) {
        dataSource = datasource;
    }
    
    /**
     * Application informs connetion is closing. Event generated and 
     * returned to connection cache to mark event closed.
     * @param connectionevent Close-ConnectionEvent
     */
    public synchronized void connectionClosed(ConnectionEvent connectionevent) {
        // Synchronized, so close and error events reach the cache one at a time per listener.
        // Nothing happens unless the data source is a DmdbConnectionCache, and an SQLException
        // from the cache is dropped here.
        try {
            if (dataSource != null && (dataSource instanceof DmdbConnectionCache))
                ((DmdbConnectionCache)dataSource).reusePooledConnection((PooledConnection)connectionevent.getSource());
        } catch (SQLException sqlexception) {}
    }
    
    /**
     * Connection has error and physical connection need to be removed.
     * @param connectionevent Error-ConnectionEvent 
     */
    public synchronized void connectionErrorOccurred(ConnectionEvent connectionevent) {
        // The event source must be a PooledConnection; any other source throws ClassCastException.
        try {
            if (dataSource != null && (dataSource instanceof DmdbConnectionCache))
                ((DmdbConnectionCache)dataSource).closePooledConnection((PooledConnection)connectionevent.getSource());
        } catch (SQLException sqlexception) {}
    }

    
    /**
     * Set data source for connection cache.
     * @param datasource The data source of connection
     */
    public void setDataSource(DataSource datasource) {
        dataSource = datasource;
    }
}
