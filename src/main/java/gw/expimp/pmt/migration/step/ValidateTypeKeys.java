/*
 * Checks that every typekey field of each payload entity holds a value allowed by the schema's
 * dictionaries. The constructor indexes the schema once into typekey field definitions per entity
 * type and allowed values per dictionary type. execute then collects every failing field across
 * all entities and throws a single exception with all of them. If every field passes, it returns
 * the same context unchanged.
 */
package gw.expimp.pmt.migration.step;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityField;
import gw.expimp.common.datamodel.schema.Dictionary;
import gw.expimp.common.datamodel.schema.EntityDefinition;
import gw.expimp.common.datamodel.schema.FieldDefinition;
import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.pmt.migration.MigrationStep;
import gw.expimp.pmt.migration.exception.IncorrectTypeKeyValueException;
import gw.expimp.pmt.migration.stepcontext.Base;
import gw.expimp.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Migration step that's purpose is to
 * validate the entity payload of context provided by {@link ValidateTypeKeys#execute(Base)} method.
 * Entity payload is considered valid when following is true:
 * * For all entities of the payload: all typekey fields contain a value defined in the
 * corresponding dictionary of the schema (the value may be null for nullable fields).
 * If the validation states that context is not valid the {@link IncorrectTypeKeyValueException} be thrown.
 */
public class ValidateTypeKeys<STEP_CONTEXT extends Base> implements MigrationStep<STEP_CONTEXT> {

    /**
     * Maps an entity type to the field definitions flagged as typekeys, and only those.
     */
    private final Map<String, List<FieldDefinition>> typeKeyFieldsPerEntity;
    /**
     * Maps a dictionary type to the set of values it allows.
     */
    private final Map<String, Set<String>> typeKeyValues;

    public ValidateTypeKeys(Schema _schema) {
        // If two entity definitions share a relative type, the merge function keeps the later
        // one's typekey fields.
        this.typeKeyFieldsPerEntity = _schema.getEntities().stream()
                .collect(Collectors.toMap(EntityDefinition::getRelativeType,
                        entityDefinition -> entityDefinition.getFields()
                                .stream()
                                .filter(FieldDefinition::isTypeKey)
                                .collect(Collectors.toList()),
                        (v1, v2) -> v2));

        // There is no merge function here, so a repeated dictionary type makes toMap throw
        // IllegalStateException while the step is being built.
        this.typeKeyValues = _schema.getDictionaries().stream()
                .collect(Collectors.toMap(Dictionary::getType, Dictionary::getValues));
    }

    @Override
    public STEP_CONTEXT execute(STEP_CONTEXT context) {
        // Failures are gathered from all entities before throwing, so one exception reports every
        // bad field rather than only the first.
        final List<IncorrectTypeKey> incorrectTypeKeys = context.getEntityPayload().getEntities().stream()
                .flatMap(entity -> findIncorrectTypeKeys(entity).stream())
                .collect(Collectors.toList());

        if (!incorrectTypeKeys.isEmpty()) {
            throw new IncorrectTypeKeyValueException(incorrectTypeKeys);
        }

        return context;
    }

    private List<IncorrectTypeKey> findIncorrectTypeKeys(Entity entity) {
        // An entity type with no schema entry gets an empty list, so its fields are not checked at
        // all.
        final List<FieldDefinition> typeKeyFieldDefinitions = typeKeyFieldsPerEntity
                .getOrDefault(entity.getEntityType(), Collections.emptyList());

        final ArrayList<IncorrectTypeKey> incorrectTypeKeys = new ArrayList<>();
        for (FieldDefinition typeKey : typeKeyFieldDefinitions) {
            final EntityField field = entityField(entity, typeKey.getName());
            // An absent field counts as a null value and is judged by the nullability rules below.
            final String fieldValue = field == null ? null : field.getValue();

            if (incorrectTypeKeyValue(typeKey, fieldValue)) {
                incorrectTypeKeys.add(new IncorrectTypeKey(entity, typeKey.getName(), fieldValue));
            }
        }

        return incorrectTypeKeys;
    }

    private EntityField entityField(Entity entity, String fieldName) {
        return CollectionUtils.firstWhere(entity.getFields(), field -> Objects.equals(field.getName(), fieldName));
    }

    private boolean incorrectTypeKeyValue(FieldDefinition typeKeyField, String fieldValue) {
        // A null value fails only on non-nullable fields. For example, a null on a nullable field
        // passes, while the same null on a non-nullable field is reported.
        if (fieldValue == null) {
            return !typeKeyField.isNullable();
        }

        // Membership is tested only against the dictionary named by the field's type, so a value
        // that belongs to some other dictionary still fails.
        return !typeKeyValues.get(typeKeyField.getType()).contains(fieldValue);
    }

    /**
     * Describes one failing field: the entity, the field name and the rejected value, which is
     * null when the field was absent or empty but not nullable.
     */
    public static final class IncorrectTypeKey {

        private final Entity entity;
        private final String fieldName;
        private final String fieldValue;

        public IncorrectTypeKey(Entity _entity, String _fieldName, String _fieldValue) {
            this.entity = _entity;
            this.fieldName = _fieldName;
            this.fieldValue = _fieldValue;
        }

        public Entity getEntity() {
            return entity;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getFieldValue() {
            return fieldValue;
        }
    }
}
