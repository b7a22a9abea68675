package gw.expimp.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * A system property wins; else the value from the properties file of the given name on the classpath.
 */
public class SystemAndFileBasedProperties implements PropertiesProvider {

    private final Properties fileProperties = new Properties();

    public SystemAndFileBasedProperties(String _fileName) {
        try (InputStream stream = SystemAndFileBasedProperties.class.getClassLoader().getResourceAsStream(_fileName)) {
            if (stream != null) {
                fileProperties.load(stream);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to read properties file " + _fileName, e);
        }
    }

    @Override
    public String getProperty(String key) {
        return System.getProperty(key, fileProperties.getProperty(key));
    }
}
