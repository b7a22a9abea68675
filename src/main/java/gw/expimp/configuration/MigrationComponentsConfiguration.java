/*
 * Builds the migration components from the given input and output data source factories.
 */
package gw.expimp.configuration;

import gw.expimp.dbaccess.DataSourceFactory;
import gw.expimp.workorchestration.MigrationComponents;

public interface MigrationComponentsConfiguration {
    MigrationComponents migrationComponents(DataSourceFactory inputDataSourceFactory, DataSourceFactory outputDataSourceFactory);
}
