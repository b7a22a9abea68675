/*
 * Stores an entity reference's type name and id as plain strings. SerializableEntity reads the
 * getters to rebuild an Entity directly, while parents and foreign keys use toEntityReference.
 */
package gw.expimp.serialization.payload;

import gw.expimp.common.datamodel.entity.EntityReference;

public class SerializableEntityReference {

    private String entityType;
    private String id;

    public SerializableEntityReference() {
        //required by serializer
    }

    public SerializableEntityReference(EntityReference entityReference) {
        this.entityType = entityReference.getEntityType();
        this.id = entityReference.getId();
    }

    public EntityReference toEntityReference() {
        return new EntityReference(entityType, id);
    }

    public String getEntityType() {
        return entityType;
    }

    public String getId() {
        return id;
    }

}
