/*
 * Immutable value for one payload entity: type and id are kept together as an EntityReference, and
 * the fields and foreign keys are copied into sets. The importer keys its beans by that reference,
 * and the exporter builds one entity per bean.
 */
package gw.expimp.common.datamodel.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * One entity of a payload: its relative type (as {@code Account}), id, field values, parent and foreign keys.
 */
public final class Entity {

    private final EntityReference reference;
    private final Set<EntityField> fields;
    private final EntityReference parent;
    private final Set<ForeignKey> foreignKeys;

    public Entity(String _entityType, String _id, Collection<EntityField> _fields, EntityReference _parent,
                  Collection<ForeignKey> _foreignKeys) {
        // Type and id live only inside the reference, so getEntityType and getId read through it,
        // and equality starts with that pair.
        reference = new EntityReference(_entityType, _id);
        // Copying into a LinkedHashSet keeps the caller's order and drops items equal to an
        // earlier one. Later changes to the passed collection no longer show here, and a null
        // collection fails at this point.
        fields = Collections.unmodifiableSet(new LinkedHashSet<>(_fields));
        parent = _parent;
        foreignKeys = Collections.unmodifiableSet(new LinkedHashSet<>(_foreignKeys));
    }

    public String getEntityType() {
        return reference.getEntityType();
    }

    public String getId() {
        return reference.getId();
    }

    public EntityReference getReference() {
        return reference;
    }

    public Set<EntityField> getFields() {
        return fields;
    }

    public boolean hasParent() {
        return parent != null;
    }

    public EntityReference getParent() {
        return parent;
    }

    public Set<ForeignKey> getForeignKeys() {
        return foreignKeys;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Entity that = (Entity) o;
        // Set equality ignores order, so the same fields added in another order still compare
        // equal. A null parent on both sides also matches.
        return reference.equals(that.reference) && fields.equals(that.fields)
                && Objects.equals(parent, that.parent) && foreignKeys.equals(that.foreignKeys);
    }

    @Override
    public int hashCode() {
        return Objects.hash(reference, fields, parent, foreignKeys);
    }

    @Override
    public String toString() {
        return reference + "{fields=" + fields + ", parent=" + parent + ", foreignKeys=" + foreignKeys + "}";
    }
}
