/*
 * Checks that starting the migration lifecycle fills the shared static holders with data source
 * factories, migration components and a facade built over the databases named in system
 * properties. It also checks that stopping empties those holders and closes the data sources. Each
 * test gets two fresh in-memory H2 URLs, and teardown clears both the properties and the holders,
 * so no state carries over into the next test.
 */
package gw.expimp.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import gw.api.startable.StartablePluginCallbackHandler;
import gw.api.startable.StartablePluginState;
import gw.expimp.dbaccess.DataSourceFactory;
import gw.expimp.dbaccess.DbFactoriesHolder;
import gw.expimp.dbinterfacefacade.DatabaseInterfaceFacadeHolder;
import gw.expimp.properties.PropertiesProviderHolder;
import gw.expimp.workorchestration.MigrationComponentsHolder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MigrationLifecycleTest {

    private static final String INPUT_URL = "gw.pmt.db.input.embedded.url";
    private static final String OUTPUT_URL = "gw.pmt.db.output.embedded.url";

    private final MigrationLifecycle lifecycle = new MigrationLifecycle();
    private final StartablePluginCallbackHandler handler = new StartablePluginCallbackHandler() {
    };
    /**
     * The URL is kept without the DB_CLOSE_DELAY setting because the assertions compare it with
     * the URL the open connection reports.
     */
    private final String input = "jdbc:h2:mem:" + UUID.randomUUID();
    private final String output = "jdbc:h2:mem:" + UUID.randomUUID();

    @BeforeEach
    void pointAtInMemoryDatabases() {
        // System properties are what point the lifecycle at these databases. DB_CLOSE_DELAY=-1
        // keeps each in-memory database alive between pooled connections.
        System.setProperty(INPUT_URL, input + ";DB_CLOSE_DELAY=-1");
        System.setProperty(OUTPUT_URL, output + ";DB_CLOSE_DELAY=-1");
        // Empty plugin parameters, so the database URLs come from the system properties set above.
        lifecycle.setParameters(new HashMap<>());
    }

    @AfterEach
    void restore() {
        // Stop runs before the holders are emptied. In the first test this is a second stop after
        // the test's own, and in the second test it runs on a lifecycle that never started.
        lifecycle.stop(true);
        System.clearProperty(INPUT_URL);
        System.clearProperty(OUTPUT_URL);
        // These holders are static singletons shared across tests, so each is set back to null
        // whatever stop already did.
        PropertiesProviderHolder.INSTANCE.setPropertiesProvider(null);
        DbFactoriesHolder.INSTANCE.setFactories(null, null, null);
        MigrationComponentsHolder.INSTANCE.setMigrationComponents(null);
        DatabaseInterfaceFacadeHolder.INSTANCE.setFacade(null);
    }

    @Test
    void startFillsTheHoldersOverTheConfiguredDatabasesAndStopEmptiesThem() throws Exception {
        // With true as the second argument the lifecycle builds everything and reaches Started.
        lifecycle.start(handler, true);

        assertEquals(StartablePluginState.Started, lifecycle.getState());
        final DataSourceFactory inputFactory = DbFactoriesHolder.INSTANCE.inputDataSourceFactory();
        // Connecting to the URL from INPUT_URL shows the input and output properties were not
        // swapped.
        assertEquals(input, url(inputFactory));
        assertEquals(output, url(DbFactoriesHolder.INSTANCE.outputDataSourceFactory()));
        assertNotNull(DbFactoriesHolder.INSTANCE.dbAccessGeneratorsFactory());
        assertNotNull(MigrationComponentsHolder.INSTANCE.getMigrationComponents());
        assertNotNull(DatabaseInterfaceFacadeHolder.INSTANCE.getFacade());

        lifecycle.stop(true);

        assertEquals(StartablePluginState.Stopped, lifecycle.getState());
        assertNull(DbFactoriesHolder.INSTANCE.inputDataSourceFactory());
        assertNull(DbFactoriesHolder.INSTANCE.outputDataSourceFactory());
        assertNull(MigrationComponentsHolder.INSTANCE.getMigrationComponents());
        assertNull(DatabaseInterfaceFacadeHolder.INSTANCE.getFacade());
        // The factory captured before stop can no longer hand out connections, which shows stop
        // closes the data source and does not only drop the reference.
        assertThrows(Exception.class, () -> url(inputFactory));
    }

    @Test
    void startWhenServerIsNotStartingDoesNothing() {
        // With false the lifecycle stays Stopped and every holder stays empty.
        lifecycle.start(handler, false);

        assertEquals(StartablePluginState.Stopped, lifecycle.getState());
        assertNull(DbFactoriesHolder.INSTANCE.inputDataSourceFactory());
        assertNull(MigrationComponentsHolder.INSTANCE.getMigrationComponents());
        assertNull(DatabaseInterfaceFacadeHolder.INSTANCE.getFacade());
    }

    /**
     * Opens and closes one connection just to read the URL the driver reports for it.
     */
    private static String url(DataSourceFactory factory) throws SQLException {
        try (Connection connection = factory.dataSource().getConnection()) {
            return connection.getMetaData().getURL();
        }
    }
}
