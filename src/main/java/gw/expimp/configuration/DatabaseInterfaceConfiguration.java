/*
 * Builds the database interface facade from the input and output data source factories, and
 * supplies the factory for access generators.
 */
package gw.expimp.configuration;

import gw.expimp.dbaccess.DataSourceFactory;
import gw.expimp.dbaccess.DbAccessGeneratorsFactory;
import gw.expimp.dbinterfacefacade.DatabaseInterfaceFacade;

public interface DatabaseInterfaceConfiguration {
    DatabaseInterfaceFacade databaseInterfaceFacade(DataSourceFactory inputDataSourceFactory, DataSourceFactory outputDataSourceFactory);

    DbAccessGeneratorsFactory dbAccessGeneratorsFactory();
}
