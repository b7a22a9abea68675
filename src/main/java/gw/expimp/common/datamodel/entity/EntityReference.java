/*
 * Identifies an entity by its relative type and id. It is the key of the importer's bean maps, an
 * entity's parent and a foreign key's target, so equals and hashCode must keep covering both
 * parts.
 */
package gw.expimp.common.datamodel.entity;

import java.util.Objects;

public final class EntityReference {

    private final String entityType;
    private final String id;

    public EntityReference(String _entityType, String _id) {
        entityType = _entityType;
        id = _id;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EntityReference that = (EntityReference) o;
        return Objects.equals(entityType, that.entityType) && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityType, id);
    }

    @Override
    public String toString() {
        // Prints as type[id], such as Account[42].
        return entityType + "[" + id + "]";
    }
}
