/*
 * Builds one DBCP connection pool from the given properties and exposes it as a DataSource until
 * destroy closes it. The properties are read only once, in the constructor, so later changes to
 * them do not resize the pool.
 */
package gw.expimp.dbaccess.embededdatasource;

import gw.expimp.dbaccess.DataSourceFactory;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.pool2.impl.GenericObjectPool;

public class EmbeddedDataSourceFactory implements DataSourceFactory {

    private final GenericObjectPool<PoolableConnection> connectionPool;
    private final PoolingDataSource<PoolableConnection> dataSource;

    public EmbeddedDataSourceFactory(DbConnectionProperties connectionProperties) {
        DriverManagerConnectionFactory connectionFactory = new DriverManagerConnectionFactory(connectionProperties.connectionUrl(), connectionProperties.userName(), connectionProperties.password());
        // The null argument leaves this factory without a JMX name; the pool it serves is attached
        // further down.
        PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(connectionFactory, null);
        connectionPool = new GenericObjectPool<>(poolableConnectionFactory);
        connectionPool.setMaxTotal(connectionProperties.maxTotal());
        connectionPool.setMaxIdle(connectionProperties.maxIdle());
        connectionPool.setMinIdle(connectionProperties.minIdle());
        // Links the factory back to its pool, so pooled connections can return themselves on
        // close; the pool already needs the factory to create them.
        poolableConnectionFactory.setPool(connectionPool);
        dataSource = new PoolingDataSource<>(connectionPool);
    }

    @Override
    public DataSource dataSource() {
        return dataSource;
    }

    @Override
    public void destroy() {
        // Closing the pool makes later getConnection calls on the data source fail, since a closed
        // pool refuses to lend connections.
        connectionPool.close();
    }
}
