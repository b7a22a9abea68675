/*
 * Holds the allowed codes of one typelist under its full and relative type names, as part of a
 * Schema. Two dictionaries are equal only when both names and the whole code set match.
 */
package gw.expimp.common.datamodel.schema;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

/**
 * The codes of a typelist, as {@code typekey.AddressType}.
 */
public final class Dictionary {

    private final String type;
    private final String relativeType;
    private final Set<String> values;

    public Dictionary(String _type, String _relativeType, Set<String> _values) {
        type = _type;
        relativeType = _relativeType;
        // Wraps the caller's set rather than copying it, so callers here cannot write to it, while
        // later changes to the original set still show.
        values = Collections.unmodifiableSet(_values);
    }

    public String getType() {
        return type;
    }

    public String getRelativeType() {
        return relativeType;
    }

    public Set<String> getValues() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Dictionary that = (Dictionary) o;
        return Objects.equals(type, that.type) && Objects.equals(relativeType, that.relativeType) && values.equals(that.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, relativeType, values);
    }

    @Override
    public String toString() {
        return type + values;
    }
}
