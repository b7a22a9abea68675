/*
 * Returns a new payload in which every entity is rebuilt. Its id, its parent id and each
 * foreign-key id get the suffix appended, while entity types, foreign-key field names and fields
 * carry over unchanged.
 */
package gw.expimp.pmt.payloadmanipulation;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.entity.EntityReference;
import gw.expimp.common.datamodel.entity.ForeignKey;

import java.util.stream.Collectors;

/**
 * Copies a payload with a suffix on every entity id and on every parent and foreign-key reference id.
 */
public class EntityIdSuffixer {

    public EntityPayload suffixIds(EntityPayload payload, String suffix) {
        return new EntityPayload(payload.getEntities().stream()
                .map(entity -> suffixIds(entity, suffix))
                .collect(Collectors.toList()));
    }

    private Entity suffixIds(Entity entity, String suffix) {
        // For example, suffix "_2" turns id "A1" into "A1_2" and a parent reference to "P1" into
        // "P1_2". References between entities of the payload still match after the change.
        return new Entity(entity.getEntityType(),
                entity.getId() + suffix,
                entity.getFields(),
                entity.hasParent() ? suffixId(entity.getParent(), suffix) : null,
                entity.getForeignKeys().stream()
                        .map(foreignKey -> new ForeignKey(foreignKey.getFieldName(), suffixId(foreignKey.getEntityReference(), suffix)))
                        .collect(Collectors.toList()));
    }

    /**
     * Only the id changes; the reference keeps its entity type.
     */
    private EntityReference suffixId(EntityReference reference, String suffix) {
        return new EntityReference(reference.getEntityType(), reference.getId() + suffix);
    }
}
