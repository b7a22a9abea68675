/*
 * Ties a named field of an entity to the entity it points to. The exporter builds one for each
 * foreign key field that holds a bean, and the importer sets that field to the bean mapped to the
 * reference.
 */
package gw.expimp.common.datamodel.entity;

import java.util.Objects;

public final class ForeignKey {

    private final String fieldName;
    private final EntityReference entityReference;

    public ForeignKey(String _fieldName, EntityReference _entityReference) {
        fieldName = _fieldName;
        entityReference = _entityReference;
    }

    public String getFieldName() {
        return fieldName;
    }

    public EntityReference getEntityReference() {
        return entityReference;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ForeignKey that = (ForeignKey) o;
        return Objects.equals(fieldName, that.fieldName) && Objects.equals(entityReference, that.entityReference);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldName, entityReference);
    }

    @Override
    public String toString() {
        // Prints as fieldName->type[id].
        return fieldName + "->" + entityReference;
    }
}
