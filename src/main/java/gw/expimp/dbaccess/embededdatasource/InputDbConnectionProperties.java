/*
 * Supplies connection settings by looking up configured property keys in a PropertiesProvider each
 * time a getter is called, rather than caching the values. The one-argument constructor fixes the
 * embedded input database keys, and the other lets callers pick any six keys. Pool sizes go
 * through the interface's parser, so a bad value fails with an IllegalArgumentException that names
 * the key.
 */
package gw.expimp.dbaccess.embededdatasource;

import gw.expimp.properties.PropertiesProvider;

public class InputDbConnectionProperties implements DbConnectionProperties {

    private final PropertiesProvider propertiesProvider;

    /**
     * These fields hold property keys, not values; the values are fetched on demand.
     */
    private final String inputUrl;
    private final String inputUsername;
    private final String inputPassword;
    private final String inputMaxTotal;
    private final String inputMaxIdle;
    private final String inputMinIdle;

    public InputDbConnectionProperties(PropertiesProvider propertiesProvider) {
        this(propertiesProvider,
                "gw.pmt.db.input.embedded.url", "gw.pmt.db.input.embedded.username", "gw.pmt.db.input.embedded.password",
                "gw.pmt.db.input.embedded.max_total", "gw.pmt.db.input.embedded.max_idle", "gw.pmt.db.input.embedded.min_idle");
    }

    public InputDbConnectionProperties(
            PropertiesProvider propertiesProvider, String inputUrl, String inputUsername, String inputPassword,
            String inputMaxTotal, String inputMaxIdle, String inputMinIdle
    ) {
        this.propertiesProvider = propertiesProvider;
        this.inputUrl = inputUrl;
        this.inputUsername = inputUsername;
        this.inputPassword = inputPassword;
        this.inputMaxTotal = inputMaxTotal;
        this.inputMaxIdle = inputMaxIdle;
        this.inputMinIdle = inputMinIdle;
    }

    @Override
    public String connectionUrl() {
        return propertiesProvider.getProperty(inputUrl);
    }

    @Override
    public String userName() {
        return propertiesProvider.getProperty(inputUsername);
    }

    @Override
    public String password() {
        return propertiesProvider.getProperty(inputPassword);
    }

    @Override
    public int maxTotal() {
        // The key, not its value, is passed as the name for error text; with the default keys, a
        // max_total of "-5" is reported under "gw.pmt.db.input.embedded.max_total".
        return parseNonNegativeInteger(propertiesProvider.getProperty(inputMaxTotal), inputMaxTotal);
    }

    @Override
    public int maxIdle() {
        return parseNonNegativeInteger(propertiesProvider.getProperty(inputMaxIdle), inputMaxIdle);
    }

    @Override
    public int minIdle() {
        return parseNonNegativeInteger(propertiesProvider.getProperty(inputMinIdle), inputMinIdle);
    }
}
