/*
 * Tests two property sources. In SystemAndFileBasedProperties, a JVM system property overrides the
 * value from the named properties file, and a file that cannot be found yields null.
 * EnvironmentAwareProperties looks up the environment-prefixed key first and falls back to the
 * plain key.
 */
package gw.expimp.properties;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class PropertiesTest {

    private static final String KEY = "gw.pmt.db.input.embedded.max_total";

    @Test
    void systemPropertyWinsOverFile() {
        final PropertiesProvider properties = new SystemAndFileBasedProperties("pmt.properties");
        // System properties are JVM-wide, so the previous value is saved and restored in finally;
        // otherwise later tests would see "3".
        final String previous = System.getProperty(KEY);
        try {
            System.clearProperty(KEY);
            // With the system property cleared, the value "8" from pmt.properties is returned.
            assertEquals("8", properties.getProperty(KEY));
            System.setProperty(KEY, "3");
            assertEquals("3", properties.getProperty(KEY));
        } finally {
            if (previous == null) {
                System.clearProperty(KEY);
            } else {
                System.setProperty(KEY, previous);
            }
        }
    }

    @Test
    void missingFileGivesNull() {
        assertNull(new SystemAndFileBasedProperties("no-such.properties").getProperty(KEY));
    }

    @Test
    void environmentKeyWinsOverPlainKey() {
        // "test.url" is "url" prefixed with environment "test" and a dot. "user" has no prefixed
        // entry, so it falls back to the plain key. A null environment reads only plain keys.
        final Map<String, String> values = Map.of("url", "plain", "test.url", "env", "user", "sa");
        assertEquals("env", new EnvironmentAwareProperties(values::get, "test").getProperty("url"));
        assertEquals("sa", new EnvironmentAwareProperties(values::get, "test").getProperty("user"));
        assertEquals("plain", new EnvironmentAwareProperties(values::get, null).getProperty("url"));
    }
}
