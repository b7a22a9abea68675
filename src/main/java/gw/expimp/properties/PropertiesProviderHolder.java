/*
 * Holds one process-wide property source in an atomic reference, so a value set on one thread is
 * visible to readers on others; the getter returns null until something is set.
 */
package gw.expimp.properties;

import java.util.concurrent.atomic.AtomicReference;

public final class PropertiesProviderHolder {

    public static final PropertiesProviderHolder INSTANCE = new PropertiesProviderHolder();

    private final AtomicReference<PropertiesProvider> propertiesProvider = new AtomicReference<>();

    private PropertiesProviderHolder() {
    }

    public PropertiesProvider getPropertiesProvider() {
        return propertiesProvider.get();
    }

    public void setPropertiesProvider(PropertiesProvider _propertiesProvider) {
        propertiesProvider.set(_propertiesProvider);
    }
}
