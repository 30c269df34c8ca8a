/*
 * Exercises the pool package: a plain DmdbDataSource, a DmdbConnectionPoolDataSource and its
 * listener events, DmdbConnectionCache through a subclass that records each pooled connection it
 * makes, and DmdbDataSourceFactory building data sources from JNDI References. setUp points any
 * data source at the server, port and database of StandIn.url(), and one runs select 1 to prove a
 * connection works.
 */
package dm6.test;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.Test;

import dm6.jdbc.pool.DmdbConnectionCache;
import dm6.jdbc.pool.DmdbConnectionPoolDataSource;
import dm6.jdbc.pool.DmdbDataSource;
import dm6.jdbc.pool.DmdbDataSourceFactory;

/** Data sources: plain, pooled, the connection cache and the JNDI factory. */
class DataSourceTest {

	static int port() {
		String url = StandIn.url();
		return Integer.parseInt(url.substring(url.lastIndexOf(':') + 1, url.lastIndexOf('/')));
	}

	/**
	 * Generic so that subclasses such as the cache come back typed as themselves.
	 */
	static <T extends DmdbDataSource> T setUp(T ds) {
		ds.setServer("localhost");
		ds.setPort(port());
		ds.setDatabase(StandIn.DB);
		ds.setUser(StandIn.USER);
		ds.setPassword(StandIn.PASSWORD);
		return ds;
	}

	static int one(Connection c) throws SQLException {
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select 1")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** A cache that records the pooled connections it makes. */
	static class Cache extends DmdbConnectionCache {
		/**
		 * Every pooled connection the cache asked for, in order, including those made only to fill
		 * up to the minimum.
		 */
		final List<PooledConnection> made = new ArrayList<>();

		Cache(int min, int max) throws SQLException {
			setUp(this);
			setMinLimit(min);
			setMaxLimit(max);
		}

		@Override
		public PooledConnection getPooledConnection(String user, String password) throws SQLException {
			PooledConnection pc = super.getPooledConnection(user, password);
			made.add(pc);
			return pc;
		}
	}

	@Test
	void dataSourceConnectsToServerPortAndDatabase() throws Exception {
		try (Connection c = setUp(new DmdbDataSource()).getConnection()) {
			assertEquals(1, one(c));
		}
	}

	@Test
	void pooledConnectionReportsCloseAndError() throws Exception {
		PooledConnection pc = setUp(new DmdbConnectionPoolDataSource()).getPooledConnection();
		List<String> events = new ArrayList<>();
		// Event names are recorded in order, so the test can tell which call fired which event.
		pc.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent e) {
				events.add("closed");
			}

			public void connectionErrorOccurred(ConnectionEvent e) {
				events.add("error");
			}
		});
		Connection c = pc.getConnection();
		assertEquals(1, one(c));
		// Closing the logical connection fires connectionClosed but leaves the pooled connection
		// usable, so getConnection works again.
		c.close();
		assertEquals(List.of("closed"), events);
		assertEquals(1, one(pc.getConnection()));
		pc.close();
		// After pc.close, getConnection gives null rather than throwing, and fires
		// connectionErrorOccurred.
		assertNull(pc.getConnection());
		assertEquals(List.of("closed", "error"), events);
	}

	@Test
	void cacheFillsToMinLimitAndHandsBackTheClosedConnection() throws Exception {
		// With a minimum of 2, the first request makes two pooled connections; the closed c1 goes
		// back to the cache and is handed out again without a third being made.
		Cache cache = new Cache(2, 3);
		Connection c1 = cache.getConnection();
		assertEquals(2, cache.made.size());
		c1.close();
		Connection c2 = cache.getConnection();
		assertSame(c1, c2);
		assertEquals(1, one(c2));
		assertEquals(2, cache.made.size());
	}

	@Test
	void cacheKeepsNoMoreThanMaxLimit() throws Exception {
		// The maximum of 1 does not stop a second connection while both are in use; after both
		// close only c2 is kept, so the request made while c2 is out creates a third.
		Cache cache = new Cache(0, 1);
		Connection c1 = cache.getConnection(), c2 = cache.getConnection();
		assertEquals(2, cache.made.size());
		c1.close();
		c2.close();
		assertSame(c2, cache.getConnection());
		assertEquals(1, one(cache.getConnection()));
		assertEquals(3, cache.made.size());
	}

	@Test
	void cacheDropsAConnectionOnItsErrorEvent() throws Exception {
		// Closing c1 returns its pooled connection to the cache; closing that pooled connection
		// then makes the cache drop it and make a new one, which c2 wraps, for two in all.
		Cache cache = new Cache(0, 1);
		Connection c1 = cache.getConnection();
		c1.close();
		// with its physical connection gone, handing it out fires connectionErrorOccurred
		cache.made.get(0).close();
		Connection c2 = cache.getConnection();
		assertNotSame(c1, c2);
		assertEquals(1, one(c2));
		c2.close();
		assertSame(c2, cache.getConnection());
		assertEquals(2, cache.made.size());
	}

	@Test
	void factoryBuildsTheDataSourceTheReferenceNames() throws Exception {
		DmdbDataSourceFactory factory = new DmdbDataSourceFactory();
		// The Reference names DmdbConnectionCache as the class to build, and its string addresses
		// carry every setting as text, including the cache limits and scheme.
		Reference ref = new Reference(DmdbConnectionCache.class.getName(), DmdbDataSourceFactory.class.getName(), null);
		String[][] addrs = { { "serverName", "localhost" }, { "portNumber", "" + port() }, { "dbName", StandIn.DB },
				{ "user", StandIn.USER }, { "password", StandIn.PASSWORD }, { "minLimit", "1" }, { "maxLimit", "1" },
				{ "cacheScheme", "1" } };
		for (String[] a : addrs)
			ref.add(new StringRefAddr(a[0], a[1]));
		DataSource cache = (DataSource) factory.getObjectInstance(ref, null, null, null);
		assertInstanceOf(DmdbConnectionCache.class, cache);
		Connection c = cache.getConnection();
		c.close();
		// With both limits at 1, the closed connection is the one handed back.
		assertSame(c, cache.getConnection());

		// A Reference for a class the factory does not build gives null, not an exception.
		assertNull(factory.getObjectInstance(new Reference(String.class.getName()), null, null, null));

		// a data source bound by its own Reference comes back with its settings
		Reference own = setUp(new DmdbDataSource()).getReference();
		try (Connection c2 = ((DataSource) factory.getObjectInstance(own, null, null, null)).getConnection()) {
			assertEquals(1, one(c2));
		}
	}
}
