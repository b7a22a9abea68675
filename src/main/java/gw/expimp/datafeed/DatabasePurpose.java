/*
 * Labels the input or output database side, and toString returns that label for log prefixes.
 */
package gw.expimp.datafeed;

public enum DatabasePurpose {

    INPUT("Input database interface"),
    OUTPUT("Output database interface");

    private final String value;

    DatabasePurpose(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
