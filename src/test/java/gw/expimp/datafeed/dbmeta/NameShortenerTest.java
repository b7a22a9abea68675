/*
 * Checks that names of up to 30 characters pass through unchanged. Longer names are cut to the
 * limit, keep their start, stay distinct through the hash suffix and come out the same on every
 * call.
 */
package gw.expimp.datafeed.dbmeta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NameShortenerTest {

    private final NameShortener shortener = new NameShortener(30);

    @Test
    void leavesNamesWithinTheLengthAlone() {
        assertEquals("ContactAddress", shortener.shorten("ContactAddress"));
        // Exactly 30 characters is still within the limit, since only a longer name is shortened.
        assertEquals("A".repeat(30), shortener.shorten("A".repeat(30)));
    }

    @Test
    void shortensLongNamesToDistinctNamesWithinTheLength() {
        // These names have 36 and 37 characters. Each keeps its first 21 characters, which they
        // share, plus an underscore and eight hex digits of its hash, 30 in all, so only the
        // suffix tells them apart.
        final String first = shortener.shorten("PolicyContactRoleAddressHistoryFirst");
        final String second = shortener.shorten("PolicyContactRoleAddressHistorySecond");

        assertTrue(first.length() <= 30 && second.length() <= 30, first + ", " + second);
        assertTrue(first.startsWith("PolicyContactRole"), first);
        assertNotEquals(first, second);
        assertEquals(first, shortener.shorten("PolicyContactRoleAddressHistoryFirst"));
    }
}
