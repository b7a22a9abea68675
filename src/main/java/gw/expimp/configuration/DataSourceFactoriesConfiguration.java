/*
 * Supplies two data source factories, one for input and one for output.
 */
package gw.expimp.configuration;

import gw.expimp.dbaccess.DataSourceFactory;

public interface DataSourceFactoriesConfiguration {
    DataSourceFactory inputDataSourceFactory();

    DataSourceFactory outputDataSourceFactory();
}
