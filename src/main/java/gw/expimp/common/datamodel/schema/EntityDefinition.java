/*
 * Describes one entity type as placed under one parent type, with full and relative names for
 * both. The exporter picks a definition by full type and parent type, and the importer by relative
 * type and parent relative type. The parent relative type also names the child's field that points
 * at its parent: the exporter reads that field to find children, and the importer sets it.
 */
package gw.expimp.common.datamodel.schema;

import java.util.Collections;
import java.util.Objects;
import java.util.SortedSet;

/**
 * An entity type under one parent type (none for a root): its fields and foreign keys, ordered by name.
 */
public final class EntityDefinition {

    private final String type;
    private final String relativeType;
    private final SortedSet<FieldDefinition> fields;
    private final String parentType;
    private final String parentRelativeType;
    private final SortedSet<ForeignKeyDefinition> foreignKeys;

    public EntityDefinition(String _type, String _relativeType, SortedSet<FieldDefinition> _fields,
                            String _parentType, String _parentRelativeType, SortedSet<ForeignKeyDefinition> _foreignKeys) {
        type = _type;
        relativeType = _relativeType;
        // Sorted sets order fields and foreign keys by name through their compareTo, so iteration,
        // and with it the exporter's field order, is alphabetical. Both sets are wrapped, not
        // copied.
        fields = Collections.unmodifiableSortedSet(_fields);
        parentType = _parentType;
        parentRelativeType = _parentRelativeType;
        foreignKeys = Collections.unmodifiableSortedSet(_foreignKeys);
    }

    public String getType() {
        return type;
    }

    public String getRelativeType() {
        return relativeType;
    }

    public SortedSet<FieldDefinition> getFields() {
        return fields;
    }

    public String getParentType() {
        return parentType;
    }

    public String getParentRelativeType() {
        return parentRelativeType;
    }

    public SortedSet<ForeignKeyDefinition> getForeignKeys() {
        return foreignKeys;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EntityDefinition that = (EntityDefinition) o;
        return Objects.equals(type, that.type) && Objects.equals(relativeType, that.relativeType)
                && fields.equals(that.fields) && Objects.equals(parentType, that.parentType)
                && Objects.equals(parentRelativeType, that.parentRelativeType) && foreignKeys.equals(that.foreignKeys);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, relativeType, fields, parentType, parentRelativeType, foreignKeys);
    }

    @Override
    public String toString() {
        // A root prints as its type alone, and a child as type under parentType.
        return type + (parentType == null ? "" : " under " + parentType);
    }
}
