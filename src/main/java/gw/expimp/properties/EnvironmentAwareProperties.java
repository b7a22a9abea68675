/*
 * Wraps another property source so that, when an environment name is set, the key prefixed with
 * that name and a dot is looked up first, falling back to the plain key.
 */
package gw.expimp.properties;

import org.apache.commons.lang3.StringUtils;

/**
 * With an environment set, the property {@code <environment>.<key>} wins over {@code <key>}.
 */
public class EnvironmentAwareProperties implements PropertiesProvider {

    private final PropertiesProvider propertiesProvider;
    private final String environmentName;

    public EnvironmentAwareProperties(PropertiesProvider _propertiesProvider, String _environmentName) {
        propertiesProvider = _propertiesProvider;
        environmentName = _environmentName;
    }

    @Override
    public String getProperty(String key) {
        // A null or blank environment skips the prefixed lookup; e.g. environment "test" and key
        // "url" tries "test.url", then "url" only if that returns null.
        final String environmentValue = StringUtils.isBlank(environmentName)
                ? null
                : propertiesProvider.getProperty(environmentName + "." + key);
        return environmentValue != null ? environmentValue : propertiesProvider.getProperty(key);
    }
}
