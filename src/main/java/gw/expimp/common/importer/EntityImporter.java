/*
 * Builds beans in a bundle from an EntityPayload in two passes in payload order. The first pass
 * resolves each entity's definition, then takes the bean from the lookup registered for its
 * relative type or creates one with parsed fields. The second pass links only the created beans to
 * their parents and foreign key targets, which works because every bean exists by then whatever
 * its position. The result holds the beans of parentless entities plus the created-bean map.
 */
package gw.expimp.common.importer;

import com.guidewire.pl.system.bundle.EntityBundleImpl;

import entity.KeyableBean;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityField;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.entity.EntityReference;
import gw.expimp.common.datamodel.entity.ForeignKey;
import gw.expimp.common.datamodel.schema.EntityDefinition;
import gw.expimp.common.datamodel.schema.FieldDefinition;
import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.common.importer.fieldparser.FieldParserRegistry;
import gw.expimp.common.importer.lookup.BeanLookup;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Imports a payload into beans of a bundle: one bean per entity, created through the type system, unless the
 * bean lookup given for the entity's type finds one; fields parsed by their field types, children linked to
 * their parents through the field named after the parent's type, foreign keys to their target beans.
 */
public class EntityImporter {

    private final Schema schema;
    private final FieldParserRegistry fieldParsers;
    private final Map<String, BeanLookup> beanLookups;

    public EntityImporter(Schema _schema, FieldParserRegistry _fieldParsers, Map<String, BeanLookup> _beanLookups) {
        schema = _schema;
        fieldParsers = _fieldParsers;
        beanLookups = _beanLookups;
    }

    public ImportedEntities doImport(EntityPayload payload, EntityBundleImpl bundle) {
        final Map<EntityReference, KeyableBean> beans = new LinkedHashMap<>();
        // Only beans built by create land here. Found beans stay in beans alone, so the linking
        // pass never writes to them.
        final Map<EntityReference, KeyableBean> createdBeans = new LinkedHashMap<>();
        for (Entity entity : payload.getEntities()) {
            // The definition is resolved before the lookup, so a type missing from the schema
            // fails even when a lookup would have found its bean.
            final EntityDefinition definition = definition(entity);
            final BeanLookup lookup = beanLookups.get(entity.getEntityType());
            final Optional<KeyableBean> found = lookup == null ? Optional.empty() : lookup.find(entity, payload);
            // Entities sharing a reference overwrite each other in the maps, and the later one
            // wins.
            beans.put(entity.getReference(), found.orElseGet(() -> create(definition, entity, bundle, createdBeans)));
        }
        for (Entity entity : payload.getEntities()) {
            final KeyableBean bean = createdBeans.get(entity.getReference());
            if (bean != null) {
                link(bean, entity, beans);
            }
        }
        return new ImportedEntities(payload.getEntities().stream()
                .filter(entity -> !entity.hasParent())
                .map(entity -> beans.get(entity.getReference()))
                .collect(Collectors.toList()), createdBeans);
    }

    private void link(KeyableBean bean, Entity entity, Map<EntityReference, KeyableBean> beans) {
        if (entity.hasParent()) {
            // The parent field is named by the parent reference's relative type, the same field
            // the exporter reads to find children. A parent or target absent from the payload
            // comes back from the map as null.
            bean.setFieldValue(entity.getParent().getEntityType(), beans.get(entity.getParent()));
        }
        for (ForeignKey foreignKey : entity.getForeignKeys()) {
            bean.setFieldValue(foreignKey.getFieldName(), beans.get(foreignKey.getEntityReference()));
        }
    }

    private KeyableBean create(EntityDefinition definition, Entity entity, Bundle bundle, Map<EntityReference, KeyableBean> createdBeans) {
        // Finds the type by its full name and calls its constructor taking a Bundle, so the new
        // bean belongs to the given bundle.
        final KeyableBean bean = (KeyableBean) TypeSystem.getByFullName(definition.getType()).getTypeInfo()
                .getConstructor(TypeSystem.get(Bundle.class)).getConstructor().newInstance(bundle);
        for (EntityField field : entity.getFields()) {
            // Each payload field must be declared in the definition, or IllegalArgumentException
            // follows. Declared fields absent from the payload are not set.
            final FieldDefinition fieldDefinition = definition.getFields().stream()
                    .filter(candidate -> candidate.getName().equals(field.getName()))
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException(
                            "Field '" + field.getName() + "' is not defined for entity type '" + entity.getEntityType() + "'"));
            bean.setFieldValue(field.getName(), fieldParsers.parse(fieldDefinition, field.getValue()));
        }
        // Registering inside the orElseGet supplier is what marks the bean for the linking pass.
        createdBeans.put(entity.getReference(), bean);
        return bean;
    }

    private EntityDefinition definition(Entity entity) {
        final String parentType = entity.hasParent() ? entity.getParent().getEntityType() : null;
        // Matches relative type, and matches parent relative type against the parent reference's
        // type; roots need a definition without one. A miss reads, for example, Entity type
        // 'Address' under 'Account' is not defined in the schema.
        return schema.getEntities().stream()
                .filter(definition -> definition.getRelativeType().equals(entity.getEntityType()))
                .filter(definition -> Objects.equals(definition.getParentRelativeType(), parentType))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Entity type '" + entity.getEntityType()
                        + (parentType == null ? "" : "' under '" + parentType) + "' is not defined in the schema"));
    }
}
