/*
 * Resolves a javax.sql.DataSource by JNDI name once, in the constructor, and returns that same
 * instance on every dataSource() call. The lookup first tries the name directly on a new
 * InitialContext. On NamingException it retries the name inside the java:/comp/env subcontext. If
 * the context cannot be created, or both lookups fail, a RuntimeException naming the JNDI name is
 * thrown. destroy releases nothing.
 */
package gw.expimp.dbaccess.jndidatasource;

import gw.expimp.dbaccess.DataSourceFactory;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JndiDataSourceFactory implements DataSourceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(JndiDataSourceFactory.class);
    private final DataSource dataSource;

    public JndiDataSourceFactory(String dataSourceName) {
        // The lookup runs eagerly, so a name that cannot be resolved makes construction fail, and
        // no half-initialised factory exists.
        this.dataSource = lookupJNDIDataSource(dataSourceName);
        LOG.info("PMT JNDI datasource with name '{}' looked up successfully", dataSourceName);
    }

    private DataSource lookupJNDIDataSource(String dataSourceName) {
        Context initialContext = createInitialContext(dataSourceName);
        return lookupWithRetry(initialContext, dataSourceName);
    }

    private Context createInitialContext(String dataSourceName) {
        try {
            return new InitialContext();
        } catch (NamingException e) {
            throw new RuntimeException(errorMessage(dataSourceName), e);
        }
    }

    /**
     * The first lookup's NamingException is discarded; only the retry's exception becomes the
     * cause of the thrown RuntimeException.
     */
    private DataSource lookupWithRetry(Context initialContext, String dataSourceName) {
        try {
            return lookupDataSource(initialContext, dataSourceName);
        } catch (NamingException e) {
            return retryLookup(initialContext, dataSourceName);
        }
    }

    private DataSource retryLookup(Context initialContext, String dataSourceName) {
        try {
            // For example, the name jdbc/pmt is resolved here as jdbc/pmt inside java:/comp/env,
            // after the bare lookup of jdbc/pmt failed.
            Context envContext  = (Context)initialContext.lookup("java:/comp/env");
            return lookupDataSource(envContext, dataSourceName);
        } catch (NamingException e) {
            throw new RuntimeException(errorMessage(dataSourceName), e);
        }
    }

    private DataSource lookupDataSource(Context context, String dataSourceName) throws NamingException {
        // If the bound object is not a DataSource, the cast throws ClassCastException, which no
        // caller here wraps.
        return (DataSource) context.lookup(dataSourceName);
    }

    private String errorMessage(String dataSourceName) {
        return "Failed to initialize datasource for JNDI name: " + dataSourceName;
    }

    @Override
    public DataSource dataSource() {
        return dataSource;
    }

    @Override
    public void destroy() {

    }
}
