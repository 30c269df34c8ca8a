/*
 * Rebuilds a data source from a JNDI Reference as a naming ObjectFactory. The reference's class
 * name picks one of three classes. Every string address it finds is then copied into the matching
 * setter. Where several keys can name one setting, the keys are tried in a fixed order and the
 * first one present wins. A connection cache also gets its limits and scheme. The url address is
 * applied after host and port, so a stored URL marks the data source explicit and decides where it
 * connects.
 */
package dm6.jdbc.pool;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

/**
 * Used to create dm datasource object.
 */
public class DmdbDataSourceFactory implements ObjectFactory {
    protected final String dataSourceClassName = "dm6.jdbc.pool.DmdbDataSource";
    protected final String poolDataSourceName = "dm6.jdbc.pool.DmdbConnectionPoolDataSource";
    protected final String connectionCacheImpl = "dm6.jdbc.pool.DmdbConnectionCache";

    public Object getObjectInstance(Object obj, Name name, Context ctx,
            Hashtable env) throws Exception {
        Reference ref = (Reference) obj;
        Object retObject = null;
        String className = ref.getClassName();
        if (className.equals(dataSourceClassName)) {
            retObject = new DmdbDataSource();
        } else if (className.equals(poolDataSourceName)) {
            retObject = new DmdbConnectionPoolDataSource();
        } else if (className.equals(connectionCacheImpl)) {
            retObject = new DmdbConnectionCache();
        }

        if (retObject != null) {
            // The cast needs all three classes to be DmdbDataSource subtypes so that the shared
            // setters below apply to each of them.
            DmdbDataSource ds = (DmdbDataSource) retObject;
            StringRefAddr stringRefAddr = null;

            // "host", which getReference writes, is checked before "serverName".
            if ((stringRefAddr = (StringRefAddr) ref.get("host")) != null
                    || (stringRefAddr = (StringRefAddr) ref.get("serverName")) != null) {
                ds.setServer((String) stringRefAddr.getContent());
            }

            if ((stringRefAddr = (StringRefAddr) ref.get("port")) != null
                    || (stringRefAddr = (StringRefAddr) ref.get("portNumber")) != null) {
                String port = (String) stringRefAddr.getContent();
                // A port that is not numeric raises NumberFormatException, which leaves
                // getObjectInstance as its declared Exception.
                ds.setPort(Integer.parseInt(port));
            }

            if ((stringRefAddr = (StringRefAddr) ref.get("url")) != null) {
                ds.setURL((String) stringRefAddr.getContent());
            }

            // Tried in the order "userName", then "u", then "user"; getReference writes "user".
            if ((stringRefAddr = (StringRefAddr) ref.get("userName")) != null
                    || (stringRefAddr = (StringRefAddr) ref.get("u")) != null
                    || (stringRefAddr = (StringRefAddr) ref.get("user")) != null) {
                ds.setUser((String) stringRefAddr.getContent());
            }

            // "passWord" takes priority over "password", the key getReference writes.
            if ((stringRefAddr = (StringRefAddr) ref.get("passWord")) != null
                    || (stringRefAddr = (StringRefAddr) ref.get("password")) != null) {
                ds.setPassword((String) stringRefAddr.getContent());
            }
            // "databaseName" is tried before "dbName", the key getReference writes.
            if ((stringRefAddr = (StringRefAddr) ref.get("databaseName")) != null
                    || (stringRefAddr = (StringRefAddr) ref.get("dbName")) != null) {
                ds.setDatabase((String) stringRefAddr.getContent());
            }

            // Only cache objects get minLimit, maxLimit and cacheScheme; each value is parsed as
            // an int in the same way as the port.
            if (className.equals(connectionCacheImpl)) {
                DmdbConnectionCache cache = (DmdbConnectionCache) retObject;
                if ((stringRefAddr = (StringRefAddr) ref.get("minLimit")) != null) {
                    cache.setMinLimit(Integer.parseInt((String) stringRefAddr
                            .getContent()));
                }

                if ((stringRefAddr = (StringRefAddr) ref.get("maxLimit")) != null) {
                    cache.setMaxLimit(Integer.parseInt((String) stringRefAddr
                            .getContent()));
                }

                if ((stringRefAddr = (StringRefAddr) ref.get("cacheScheme")) != null) {

                    cache.setCacheScheme(Integer
                            .parseInt((String) stringRefAddr.getContent()));
                }

            }
        }
        // Returns null for a class name it does not recognize, which under the ObjectFactory
        // contract lets the naming service try other factories.
        return retObject;
    }

}
