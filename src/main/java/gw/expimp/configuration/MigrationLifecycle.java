/*
 * Wires the migration tool's shared holders when the server starts and tears them down when it
 * shuts down. When setParameters is called before start, it can install a properties provider
 * built from the plugin parameters and can override which property names select the configuration
 * classes. Start falls back to a default provider if none is set. The initializer then looks up
 * the datasource, migration-components and database-interface configurations and fills
 * DbFactoriesHolder, MigrationComponentsHolder and DatabaseInterfaceFacadeHolder. Stop destroys
 * both datasource factories and clears those holders, and a lock plus an atomic state make
 * repeated start or stop calls no-ops.
 */
package gw.expimp.configuration;

import gw.api.server.Availability;
import gw.api.server.AvailabilityLevel;
import gw.api.startable.IStartablePlugin;
import gw.api.startable.StartablePluginCallbackHandler;
import gw.api.startable.StartablePluginState;
import gw.expimp.dbaccess.DbFactoriesHolder;
import gw.expimp.dbinterfacefacade.DatabaseInterfaceFacadeHolder;
import gw.expimp.properties.PropertiesProvider;
import gw.expimp.properties.PropertiesProviderHolder;
import gw.expimp.workorchestration.MigrationComponentsHolder;
import gw.lang.Distributed;
import gw.plugin.InitializablePlugin;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Distributed
@Availability(AvailabilityLevel.STARTING)
public class MigrationLifecycle implements IStartablePlugin, InitializablePlugin {
    private final static Logger log = LoggerFactory.getLogger(MigrationLifecycle.class);

    /**
     * Only the private start and stop change this, and they run under the lock. getState reads it
     * without the lock, so it is held in an AtomicReference.
     */
    private final AtomicReference<StartablePluginState> state = new AtomicReference<>(StartablePluginState.Stopped);
    private final Initializer initializer;
    private final ReentrantLock lock = new ReentrantLock();

    public MigrationLifecycle() {
        this(new DefaultInitializer());
    }

    /**
     * Package-private so a different Initializer can be supplied in place of DefaultInitializer.
     */
    MigrationLifecycle(Initializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void setParameters(Map params) {
        // Returns null when no provider class parameter is given, which leaves any provider
        // already in the holder untouched; start later installs a default if the holder is still
        // empty.
        final PropertiesProvider propertiesProvider = resolvePropertiesProviderOrDefault(params);
        if (propertiesProvider != null) {
            PropertiesProviderHolder.INSTANCE.setPropertiesProvider(propertiesProvider);
        }
        // A missing or blank value keeps the initializer's current property name, so only
        // non-blank parameters override the defaults.
        setInitializerParam(params, "datasourceConfigurationClassPropertyName", initializer::setDatasourceConfigurationClassPropertyName);
        setInitializerParam(params, "migrationComponentsConfigurationClassPropertyName", initializer::setMigrationComponentsConfigurationClassPropertyName);
    }

    private void setInitializerParam(Map<String, String> params, String param, Consumer<String> setter) {
        final String propertyName = params.get(param);
        if (StringUtils.isNotBlank(propertyName)) {
            setter.accept(propertyName);
        }
    }

    private PropertiesProvider resolvePropertiesProviderOrDefault(Map<String, String> params) {
        final String configurationClassProp = "propertiesProviderConfigurationClass";
        final String className = params.get(configurationClassProp);
        if (StringUtils.isNotBlank(className)) {
            // The parameter map itself is wrapped as the property source, so the lookup reads the
            // configuration class name back from the same plugin parameters under the
            // propertiesProviderConfigurationClass key.
            final ConfigurationLookup configurationLookup = new ConfigurationLookup(new MapPropertiesProvider(params));
            return configurationLookup.find(configurationClassProp, PropertiesProviderConfiguration.class).propertiesProvider();
        }
        return null;
    }

    @Override
    public void start(StartablePluginCallbackHandler pluginCallbackHandler, boolean serverStarting) {
        // Calls made while the server is not starting do nothing at all, not even a state change.
        if (serverStarting) {
            lock.lock();
            try {
                start();
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void stop(boolean serverShuttingDown) {
        // Mirrors start: only a server shutdown triggers teardown.
        if (serverShuttingDown) {
            lock.lock();
            try {
                stop();
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public StartablePluginState getState() {
        return state.get();
    }

    private void start() {
        // The state check makes a second start a no-op. Started is set only after initialize
        // returns, so if initialize throws, the state stays Stopped and a later start runs the
        // whole setup again.
        if (state.get() == StartablePluginState.Stopped) {
            log.info("Configuring Policy Migration Tool");
            // Must run before initialize, because DefaultInitializer reads its configuration
            // through the provider in PropertiesProviderHolder.
            setPropertiesProviderToDefaultIfNotSet();
            initializer.initialize();
            state.set(StartablePluginState.Started);
        }
    }

    private void stop() {
        // Teardown runs only from Started, so the holders are populated when destroy dereferences
        // them. If destroy throws, the state stays Started.
        if (state.get() == StartablePluginState.Started) {
            log.info("Shutting down Policy Migration Tool connection pool");
            initializer.destroy();
            state.set(StartablePluginState.Stopped);
        }
    }

    private void setPropertiesProviderToDefaultIfNotSet() {
        final PropertiesProvider propertiesProvider = PropertiesProviderHolder.INSTANCE.getPropertiesProvider();
        if (propertiesProvider == null) {
            PropertiesProviderHolder.INSTANCE.setPropertiesProvider(new PropertiesConfiguration().propertiesProvider());
        }
    }

    private static class DefaultInitializer implements Initializer {
        /**
         * Defaults for the property names whose values select the configuration classes.
         * setParameters can replace them, which only matters if it happens before initialize.
         */
        private String datasourceConfigurationClassPropertyName = "gw.pmt.datasource_factories_configuration.classname";
        private String migrationComponentsConfigurationClassPropertyName = "gw.pmt.migration_components_configuration.classname";

        @Override
        public void initialize() {
            final ConfigurationLookup configurationLookup = new ConfigurationLookup(PropertiesProviderHolder.INSTANCE.getPropertiesProvider());
            final DataSourceFactoriesConfiguration dataSourceConfiguration = configurationLookup.find(datasourceConfigurationClassPropertyName, DataSourceFactoriesConfiguration.class);
            final MigrationComponentsConfiguration migrationComponentsConfiguration = configurationLookup.find(migrationComponentsConfigurationClassPropertyName, MigrationComponentsConfiguration.class);
            // Uses the migration-components property name, so the class it names is looked up both
            // as a MigrationComponentsConfiguration and as a DatabaseInterfaceConfiguration.
            final DatabaseInterfaceConfiguration databaseInterfaceConfiguration = configurationLookup.find(migrationComponentsConfigurationClassPropertyName, DatabaseInterfaceConfiguration.class);

            // Factories are stored first because the next two lines read them back from
            // DbFactoriesHolder to build the migration components and the facade.
            DbFactoriesHolder.INSTANCE.setFactories(dataSourceConfiguration.inputDataSourceFactory(), dataSourceConfiguration.outputDataSourceFactory(), databaseInterfaceConfiguration.dbAccessGeneratorsFactory());
            MigrationComponentsHolder.INSTANCE.setMigrationComponents(migrationComponentsConfiguration.migrationComponents(DbFactoriesHolder.INSTANCE.inputDataSourceFactory(), DbFactoriesHolder.INSTANCE.outputDataSourceFactory()));
            DatabaseInterfaceFacadeHolder.INSTANCE.setFacade(databaseInterfaceConfiguration.databaseInterfaceFacade(DbFactoriesHolder.INSTANCE.inputDataSourceFactory(), DbFactoriesHolder.INSTANCE.outputDataSourceFactory()));
        }

        @Override
        public void destroy() {
            // Both factories are destroyed before their references are cleared. Clearing first
            // would lose the only handle to them here.
            DbFactoriesHolder.INSTANCE.inputDataSourceFactory().destroy();
            DbFactoriesHolder.INSTANCE.outputDataSourceFactory().destroy();
            DbFactoriesHolder.INSTANCE.setFactories(null, null, null);
            MigrationComponentsHolder.INSTANCE.setMigrationComponents(null);
            DatabaseInterfaceFacadeHolder.INSTANCE.setFacade(null);
        }

        @Override
        public void setDatasourceConfigurationClassPropertyName(String datasourceConfigurationClassProperty) {
            this.datasourceConfigurationClassPropertyName = datasourceConfigurationClassProperty;
        }

        @Override
        public void setMigrationComponentsConfigurationClassPropertyName(String migrationComponentsConfigurationClassProperty) {
            this.migrationComponentsConfigurationClassPropertyName = migrationComponentsConfigurationClassProperty;
        }
    }

    /**
     * Exposes the plugin parameter map as a PropertiesProvider. A key that is not in the map
     * yields null, following Map.get.
     */
    private static class MapPropertiesProvider implements PropertiesProvider {
        private final Map<String, String> source;

        private MapPropertiesProvider(Map<String, String> source) {
            this.source = source;
        }

        @Override
        public String getProperty(String key) {
            return source.get(key);
        }
    }

    /**
     * Contract used by the lifecycle: the setters may be called before initialize, initialize runs
     * once per Stopped-to-Started transition, and destroy runs once per Started-to-Stopped
     * transition.
     */
    interface Initializer {
        void initialize();
        void destroy();

        void setDatasourceConfigurationClassPropertyName(String datasourceConfigurationClassProperty);
        void setMigrationComponentsConfigurationClassPropertyName(String migrationComponentsConfigurationClassProperty);
    }
}
