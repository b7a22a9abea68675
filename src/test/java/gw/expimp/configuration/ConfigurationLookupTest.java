/*
 * Tests how ConfigurationLookup turns the class name held in one property into an instance of the
 * requested interface. It also checks the exact message for each way that can fail: the property
 * is unset, the class is missing, the class has no zero-argument constructor, or it does not
 * implement the interface.
 */
package gw.expimp.configuration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ConfigurationLookupTest {

    private static final String PROPERTY = "gw.pmt.datasource_factories_configuration.classname";

    private static ConfigurationLookup lookup(String className) {
        // Map::get serves as the property source, so any key other than PROPERTY reads as null.
        return new ConfigurationLookup(Map.of(PROPERTY, className)::get);
    }

    @Test
    void findsConfigurationNamedInProperty() {
        final DataSourceFactoriesConfiguration configuration = lookup(EmbeddedDataSourceFactoriesConfiguration.class.getName())
                .find(PROPERTY, DataSourceFactoriesConfiguration.class);
        assertInstanceOf(EmbeddedDataSourceFactoriesConfiguration.class, configuration);
    }

    @Test
    void propertyNotSetIsRejected() {
        final IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> new ConfigurationLookup(key -> null).find(PROPERTY, DataSourceFactoriesConfiguration.class));
        assertEquals("Property '" + PROPERTY + "' not set", e.getMessage());
    }

    /**
     * Each row holds a class name and the expected message, split on '|'.
     * SystemAndFileBasedProperties is a real class whose only constructor takes a file name.
     * StringBuilder can be built but does not implement the interface.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "gw.expimp.NoSuchConfiguration | Configuration class: 'gw.expimp.NoSuchConfiguration' was not found",
            "gw.expimp.properties.SystemAndFileBasedProperties | Configuration class: "
                    + "'gw.expimp.properties.SystemAndFileBasedProperties' has no zero-argument constructor",
            "java.lang.StringBuilder | Configuration class: 'java.lang.StringBuilder' is not an instance of: "
                    + "'interface gw.expimp.configuration.DataSourceFactoriesConfiguration'"})
    void unusableClassIsRejected(String className, String message) {
        final IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> lookup(className).find(PROPERTY, DataSourceFactoriesConfiguration.class));
        assertEquals(message, e.getMessage());
    }
}
