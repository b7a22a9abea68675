/*
 * Builds throwaway in-memory H2 databases and a default configuration for tests, along with the
 * input schema that configuration reads once when the class loads. Each call to newDatabase names
 * a new database with a random UUID, so no two callers share tables or rows.
 */
package gw.expimp;

import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.configuration.DefaultMigrationConfiguration;
import gw.expimp.dbaccess.DataSourceFactory;
import gw.expimp.dbaccess.embededdatasource.EmbeddedDataSourceFactory;
import gw.expimp.dbaccess.embededdatasource.InputDbConnectionProperties;

import java.util.Map;
import java.util.UUID;

/**
 * In-memory H2 databases and the default configuration that the program joins over them.
 */
public final class TestDatabases {

    public static final DefaultMigrationConfiguration CONFIGURATION = new DefaultMigrationConfiguration();
    public static final Schema SCHEMA = CONFIGURATION.databaseInterfaceFacade(newDatabase(), newDatabase()).inputSchema();

    private TestDatabases() {
    }

    public static DataSourceFactory newDatabase() {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // so rows written through one pooled connection are still there for the next.
        final Map<String, String> properties = Map.of(
                "gw.pmt.db.input.embedded.url", "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1",
                "gw.pmt.db.input.embedded.username", "sa",
                "gw.pmt.db.input.embedded.password", "",
                "gw.pmt.db.input.embedded.max_total", "4",
                "gw.pmt.db.input.embedded.max_idle", "4",
                "gw.pmt.db.input.embedded.min_idle", "0");
        return new EmbeddedDataSourceFactory(new InputDbConnectionProperties(properties::get));
    }
}
