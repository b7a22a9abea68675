/*
 * Supplies the input and output data source factories from connection properties taken off the
 * provider held in PropertiesProviderHolder.
 */
package gw.expimp.configuration;

import gw.expimp.dbaccess.DataSourceFactory;
import gw.expimp.dbaccess.embededdatasource.EmbeddedDataSourceFactory;
import gw.expimp.dbaccess.embededdatasource.InputDbConnectionProperties;
import gw.expimp.dbaccess.embededdatasource.OutputDbConnectionProperties;
import gw.expimp.properties.PropertiesProviderHolder;

/**
 * Pooled data sources over the embedded input and output database settings of the held properties provider.
 */
public class EmbeddedDataSourceFactoriesConfiguration implements DataSourceFactoriesConfiguration {

    @Override
    public DataSourceFactory inputDataSourceFactory() {
        // Each call builds a new factory and reads the provider at call time. Provider changes
        // therefore take effect on the next call, and two calls never share a factory.
        return new EmbeddedDataSourceFactory(new InputDbConnectionProperties(PropertiesProviderHolder.INSTANCE.getPropertiesProvider()));
    }

    @Override
    public DataSourceFactory outputDataSourceFactory() {
        // Same as the input side, but with the output connection properties.
        return new EmbeddedDataSourceFactory(new OutputDbConnectionProperties(PropertiesProviderHolder.INSTANCE.getPropertiesProvider()));
    }
}
