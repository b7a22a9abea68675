/*
 * Declares a single lookup from a property key to its string value.
 */
package gw.expimp.properties;

public interface PropertiesProvider {
    String getProperty(String key);
}
