/*
 * Holds a foreign key as its field name plus a nested SerializableEntityReference to the target
 * entity. The key is converted from ForeignKey for serialization and back again through
 * toForeignKey.
 */
package gw.expimp.serialization.payload;

import gw.expimp.common.datamodel.entity.ForeignKey;

public class SerializableForeignKey {

    private String fieldName;
    private SerializableEntityReference entityReference;

    public SerializableForeignKey() {
        //required by serializer
    }

    public SerializableForeignKey(ForeignKey foreignKey) {
        this.entityReference = new SerializableEntityReference(foreignKey.getEntityReference());
        this.fieldName = foreignKey.getFieldName();
    }

    public ForeignKey toForeignKey() {
        return new ForeignKey(fieldName, entityReference.toEntityReference());
    }

}
