package gw.expimp.pmt.migration.step;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityReference;
import gw.expimp.common.datamodel.entity.ForeignKey;
import gw.expimp.pmt.migration.MigrationStep;
import gw.expimp.pmt.migration.exception.InvalidReferencesInPayloadException;
import gw.expimp.pmt.migration.exception.InvalidReferencesInPayloadException.EntityAndForeignKey;
import gw.expimp.pmt.migration.stepcontext.Base;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Migration step that's purpose is
 * to validate the entity payload of context provided by {@link ValidateFKsAndParents#execute(Base)} method.
 * Entity payload is considered valid when following is true:
 * * All parent entities exist in entity payload,
 * * All foreign keys points to entities that exist in entity payload.
 * If the validation states that context is not valid the {@link InvalidReferencesInPayloadException} be thrown.
 */
public class ValidateFKsAndParents<STEP_CONTEXT extends Base> implements MigrationStep<STEP_CONTEXT> {

    @Override
    public STEP_CONTEXT execute(STEP_CONTEXT context) {
        Set<Entity> payloadEntitiesSet = context.getEntityPayload().getEntities();
        Set<EntityReference> payloadEntityReferencesSet = payloadEntitiesSet.stream()
                .map(Entity::getReference)
                .collect(Collectors.toSet());

        List<EntityAndForeignKey> invalidForeignKeys = findInvalidForeignKeys(payloadEntitiesSet,
                payloadEntityReferencesSet);
        List<Entity> invalidParents = findInvalidParents(payloadEntitiesSet, payloadEntityReferencesSet);

        if (invalidForeignKeys.isEmpty() && invalidParents.isEmpty()) {
            return context;
        }

        throw new InvalidReferencesInPayloadException(invalidForeignKeys, invalidParents);
    }

    private List<EntityAndForeignKey> findInvalidForeignKeys(Set<Entity> entities,
                                                             Set<EntityReference> entityReferences) {
        return entities.stream()
                .flatMap(entity -> entity.getForeignKeys()
                        .stream()
                        .filter(foreignKey -> isInvalid(foreignKey, entityReferences))
                        .map(foreignKey -> createEntityAndForeignKey(entity, foreignKey)))
                .collect(Collectors.toList());
    }

    private EntityAndForeignKey createEntityAndForeignKey(Entity entity, ForeignKey foreignKey) {
        return new EntityAndForeignKey(entity, foreignKey);
    }

    private boolean isInvalid(ForeignKey foreignKey, Set<EntityReference> entityReferences) {
        return !entityReferences.contains(foreignKey.getEntityReference());
    }

    private List<Entity> findInvalidParents(Set<Entity> entities, Set<EntityReference> entityReferences) {
        return entities.stream()
                .filter(entity -> entity.hasParent() && !entityReferences.contains(entity.getParent()))
                .collect(Collectors.toList());
    }
}
