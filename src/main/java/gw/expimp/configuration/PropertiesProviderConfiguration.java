/*
 * Supplies the properties provider used by the configuration code.
 */
package gw.expimp.configuration;

import gw.expimp.properties.PropertiesProvider;

public interface PropertiesProviderConfiguration {
    PropertiesProvider propertiesProvider();
}
