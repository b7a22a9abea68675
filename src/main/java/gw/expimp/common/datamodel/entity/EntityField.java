/*
 * Holds the name and string value of one entity field, compared by both. The exporter fills it
 * from a converted bean value, and the importer parses it by the field's definition.
 */
package gw.expimp.common.datamodel.entity;

import java.util.Objects;

public final class EntityField {

    private final String name;
    private final String value;

    public EntityField(String _name, String _value) {
        name = _name;
        value = _value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EntityField that = (EntityField) o;
        return Objects.equals(name, that.name) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        // Prints as name=value, showing null as the word null.
        return name + "=" + value;
    }
}
