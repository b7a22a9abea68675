/*
 * Mirrors an Entity as arrays and a no-argument constructor, so a serializer can create and fill
 * it. The Entity constructor copies data in, and toEntity rebuilds an equivalent Entity.
 */
package gw.expimp.serialization.payload;

import gw.expimp.common.datamodel.entity.Entity;

import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SerializableEntity {

    private SerializableEntityReference reference;
    private SerializableEntityField[] fields;
    private SerializableEntityReference parent;
    private SerializableForeignKey[] foreignKeys;

    public SerializableEntity() {
        //required by serializer
    }

    public SerializableEntity(Entity entity) {
        this.reference = new SerializableEntityReference(entity.getReference());
        this.fields = entity.getFields().stream().map(SerializableEntityField::new).toArray(SerializableEntityField[]::new);
        // An entity without a parent is stored as a null reference rather than an empty object.
        this.parent = entity.hasParent() ? new SerializableEntityReference(entity.getParent()) : null;
        this.foreignKeys = entity.getForeignKeys().stream().map(SerializableForeignKey::new).toArray(SerializableForeignKey[]::new);
    }

    public Entity toEntity() {
        // The type and id are read straight from the stored reference, and the arrays become lists
        // again in their original order. A null parent stays null.
        return new Entity(reference.getEntityType(),
                          reference.getId(),
                          Stream.of(fields).map(SerializableEntityField::toEntityField).collect(Collectors.toList()),
                          parent == null ? null : parent.toEntityReference(),
                          Stream.of(foreignKeys).map(SerializableForeignKey::toForeignKey).collect(Collectors.toList()));
    }

}
