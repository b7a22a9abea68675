/*
 * Holds an entity field's name and value as strings, so a serializer can write the field and
 * toEntityField can rebuild it.
 */
package gw.expimp.serialization.payload;

import gw.expimp.common.datamodel.entity.EntityField;

public class SerializableEntityField {

    private String name;
    private String value;

    public SerializableEntityField() {
        //required by serializer
    }

    public SerializableEntityField(EntityField entityField) {
        this.name = entityField.getName();
        this.value = entityField.getValue();
    }

    public EntityField toEntityField() {
        return new EntityField(name, value);
    }

}
