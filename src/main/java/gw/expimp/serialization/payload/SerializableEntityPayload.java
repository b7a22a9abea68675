/*
 * Wraps an EntityPayload's entities as an array of SerializableEntity for serialization. Each
 * entity is converted on the way in, and the list of Entity values is rebuilt in array order on
 * the way out.
 */
package gw.expimp.serialization.payload;

import gw.expimp.common.datamodel.entity.EntityPayload;

import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SerializableEntityPayload {

    private SerializableEntity[] entities;

    public SerializableEntityPayload() {
        //required by serializer
    }

    public SerializableEntityPayload(EntityPayload entityPayload) {
        this.entities = entityPayload.getEntities().stream().map(SerializableEntity::new).toArray(SerializableEntity[]::new);
    }

    public EntityPayload toEntityPayload() {
        return new EntityPayload(Stream.of(entities).map(SerializableEntity::toEntity).collect(Collectors.toList()));
    }

}
