/*
 * Reads the output database's connection settings from a PropertiesProvider each time an accessor
 * is called, so nothing is cached and every call reflects the provider's current values. The
 * one-argument constructor fills in a fixed set of key names. The full constructor lets a caller
 * choose other keys. The three pool-size values go through parseNonNegativeInteger, together with
 * the key they came from.
 */
package gw.expimp.dbaccess.embededdatasource;

import gw.expimp.properties.PropertiesProvider;

public class OutputDbConnectionProperties implements DbConnectionProperties {

    private final PropertiesProvider propertiesProvider;

    /**
     * These hold property key names, not values; each accessor looks its key up again on every
     * call.
     */
    private final String outputUrl;
    private final String outputUsername;
    private final String outputPassword;
    private final String outputMaxTotal;
    private final String outputMaxIdle;
    private final String outputMinIdle;

    public OutputDbConnectionProperties(PropertiesProvider propertiesProvider) {
        // These are the default keys, all under the gw.pmt.db.output.embedded prefix, in the order
        // url, username, password, max_total, max_idle, min_idle.
        this(propertiesProvider,
                "gw.pmt.db.output.embedded.url", "gw.pmt.db.output.embedded.username", "gw.pmt.db.output.embedded.password",
                "gw.pmt.db.output.embedded.max_total", "gw.pmt.db.output.embedded.max_idle", "gw.pmt.db.output.embedded.min_idle");
    }

    public OutputDbConnectionProperties(
            PropertiesProvider propertiesProvider, String outputUrl, String outputUsername, String outputPassword,
            String outputMaxTotal, String outputMaxIdle, String outputMinIdle
    ) {
        this.propertiesProvider = propertiesProvider;
        this.outputUrl = outputUrl;
        this.outputUsername = outputUsername;
        this.outputPassword = outputPassword;
        this.outputMaxTotal = outputMaxTotal;
        this.outputMaxIdle = outputMaxIdle;
        this.outputMinIdle = outputMinIdle;
    }

    @Override
    public String connectionUrl() {
        return propertiesProvider.getProperty(outputUrl);
    }

    @Override
    public String userName() {
        return propertiesProvider.getProperty(outputUsername);
    }

    @Override
    public String password() {
        return propertiesProvider.getProperty(outputPassword);
    }

    @Override
    public int maxTotal() {
        // The key name is passed along with the raw value, so the parser can refer to the setting
        // it was given.
        return parseNonNegativeInteger(propertiesProvider.getProperty(outputMaxTotal), outputMaxTotal);
    }

    @Override
    public int maxIdle() {
        return parseNonNegativeInteger(propertiesProvider.getProperty(outputMaxIdle), outputMaxIdle);
    }

    @Override
    public int minIdle() {
        return parseNonNegativeInteger(propertiesProvider.getProperty(outputMinIdle), outputMinIdle);
    }
}
