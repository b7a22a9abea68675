/*
 * Describes the settings for a pooled JDBC connection, and supplies shared parsing that turns a
 * text property into a non-negative int or fails with a message naming the property.
 */
package gw.expimp.dbaccess.embededdatasource;

import org.apache.commons.lang3.StringUtils;

/**
 * Properties and parsers are needed for jdbcUrl, username, password, max total, min and max idle
 */
public interface DbConnectionProperties {
    String connectionUrl();
    String userName();
    String password();
    int maxTotal();
    int maxIdle();
    int minIdle();

    default int parseNonNegativeInteger(String value, String propertyName) {
        // isNumeric rejects null, empty text and any sign, so values such as "", "-1" or "+3" fail
        // here.
        if (!StringUtils.isNumeric(value)) {
            throw new IllegalArgumentException(intParseErrorMessage(value, propertyName));
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(intParseErrorMessage(value, propertyName), e);
        }
    }

    default String intParseErrorMessage(String value, String propertyName) {
        return "Incorrect integer value for property '" + propertyName + "': '" + value + "'";
    }
}
