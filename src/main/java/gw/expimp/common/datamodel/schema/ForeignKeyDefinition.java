/*
 * Describes one foreign key field by its name and its lists of full and relative target types.
 * Ordering by name keeps EntityDefinition's foreign key set sorted. The exporter reads the bean
 * field of that name and emits a key only when the field holds a bean.
 */
package gw.expimp.common.datamodel.schema;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A foreign key field and the entity types it may point to.
 */
public final class ForeignKeyDefinition implements Comparable<ForeignKeyDefinition> {

    private final String name;
    private final List<String> types;
    private final List<String> relativeTypes;

    public ForeignKeyDefinition(String _name, List<String> _types, List<String> _relativeTypes) {
        name = _name;
        // Both lists wrap the caller's lists without copying. Equals compares them in order, so
        // the same types listed in another order give unequal definitions.
        types = Collections.unmodifiableList(_types);
        relativeTypes = Collections.unmodifiableList(_relativeTypes);
    }

    public String getName() {
        return name;
    }

    public List<String> getTypes() {
        return types;
    }

    public List<String> getRelativeTypes() {
        return relativeTypes;
    }

    @Override
    public int compareTo(ForeignKeyDefinition other) {
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ForeignKeyDefinition that = (ForeignKeyDefinition) o;
        return Objects.equals(name, that.name) && types.equals(that.types) && relativeTypes.equals(that.relativeTypes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, types, relativeTypes);
    }

    @Override
    public String toString() {
        return name + "->" + types;
    }
}
