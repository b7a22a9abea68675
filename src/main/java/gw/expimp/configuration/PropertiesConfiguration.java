/*
 * Builds properties from system settings and a fixed properties file, wrapped so that lookups take
 * account of the platform environment name.
 */
package gw.expimp.configuration;

import com.guidewire.pl.system.dependency.PLDependencies;
import com.guidewire.pl.system.service.GWEnvironment;

import gw.expimp.properties.EnvironmentAwareProperties;
import gw.expimp.properties.PropertiesProvider;
import gw.expimp.properties.SystemAndFileBasedProperties;

public class PropertiesConfiguration implements PropertiesProviderConfiguration {

    public String propertiesFileName() {
        return "pmt.properties";
    }

    public String environmentName() {
        final GWEnvironment environment = PLDependencies.getEnvironment();
        // Gives null when the platform reports no environment, and that null is passed on
        // unchanged.
        return environment != null ? environment.getEnv() : null;
    }

    @Deprecated
    public static PropertiesProvider defaultPropertiesProvider() {
        final PropertiesConfiguration propertiesConfiguration = new PropertiesConfiguration();
        // Builds a new provider on every call, reading the environment at call time.
        return new EnvironmentAwareProperties(new SystemAndFileBasedProperties(propertiesConfiguration.propertiesFileName()), propertiesConfiguration.environmentName());
    }

    @Override
    public PropertiesProvider propertiesProvider() {
        // Delegates to the static method, so every caller gets a provider built the same way.
        return PropertiesConfiguration.defaultPropertiesProvider();
    }
}
