package gw.expimp.schemaconsistency.diff;

/**
 * One way in which an actual schema differs from the expected one.
 */
public final class Difference {

    private final String description;

    public Difference(String _description) {
        description = _description;
    }

    @Override
    public String toString() {
        return description;
    }
}
