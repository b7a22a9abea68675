/*
 * Checks that the pool's max_total property is read as an integer, and that a value that is not a
 * usable one is rejected with a message naming both the property and the value.
 */
package gw.expimp.dbaccess.embededdatasource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class InputDbConnectionPropertiesTest {

    private static final String MAX_TOTAL = "gw.pmt.db.input.embedded.max_total";

    private static InputDbConnectionProperties properties(String maxTotal) {
        // Map.of rejects null values, so every call here passes a real string; any other key reads
        // as null.
        return new InputDbConnectionProperties(Map.of(MAX_TOTAL, maxTotal)::get);
    }

    @Test
    void numericValueParses() {
        assertEquals(12, properties("12").maxTotal());
    }

    @ParameterizedTest
    @ValueSource(strings = {"many", "-1", "99999999999"})
    void invalidValueIsRejectedNamingPropertyAndValue(String value) {
        final IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> properties(value).maxTotal());
        assertEquals("Incorrect integer value for property '" + MAX_TOTAL + "': '" + value + "'", e.getMessage());
    }
}
