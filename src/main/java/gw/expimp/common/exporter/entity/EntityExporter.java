/*
 * Turns root beans into an EntityPayload by a depth-first walk, adding each entity before its
 * children so parents precede children in the payload. For each bean, the definition matching its
 * type and its parent's type decides which fields and foreign keys to read. The definitions naming
 * its type as parent decide which beans to visit next.
 */
package gw.expimp.common.exporter.entity;

import entity.KeyableBean;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityField;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.entity.EntityReference;
import gw.expimp.common.datamodel.entity.ForeignKey;
import gw.expimp.common.datamodel.schema.EntityDefinition;
import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.common.exporter.fieldconverter.FieldConvertersRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Exports beans to a payload: the roots and, following the schema's parent definitions, their descendants in
 * the roots' bundle; each with its bean's id, its non-null fields as strings, its parent and foreign keys.
 */
public class EntityExporter {

    private final Schema schema;
    private final FieldConvertersRegistry fieldConverters;

    public EntityExporter(Schema _schema, FieldConvertersRegistry _fieldConverters) {
        schema = _schema;
        fieldConverters = _fieldConverters;
    }

    public EntityPayload export(Collection<KeyableBean> rootBeans) {
        final List<Entity> entities = new ArrayList<>();
        // Roots are exported with no parent, so only definitions without a parent type match them.
        rootBeans.forEach(bean -> export(bean, null, entities));
        return new EntityPayload(entities);
    }

    private void export(KeyableBean bean, KeyableBean parent, List<Entity> entities) {
        final String type = bean.getIntrinsicType().getName();
        final String parentType = parent == null ? null : parent.getIntrinsicType().getName();
        // The first definition whose full type and full parent type both match wins. A bean whose
        // type is undefined under that parent stops the whole export with
        // IllegalArgumentException.
        final EntityDefinition definition = schema.getEntities().stream()
                .filter(candidate -> type.equals(candidate.getType()) && Objects.equals(parentType, candidate.getParentType()))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Entity type '" + type + "' is not defined in the schema"));
        // The entity takes the definition's relative type and the bean id as text. Null field
        // values are left out and the rest go through the converters. A foreign key is written
        // only when its field holds a bean, and references use the bean's relative type name.
        entities.add(new Entity(definition.getRelativeType(), bean.getID().toString(),
                definition.getFields().stream()
                        .filter(field -> bean.getFieldValue(field.getName()) != null)
                        .map(field -> new EntityField(field.getName(), fieldConverters.convert(field, bean.getFieldValue(field.getName()))))
                        .collect(Collectors.toList()),
                parent == null ? null : reference(parent),
                definition.getForeignKeys().stream()
                        .filter(foreignKey -> bean.getFieldValue(foreignKey.getName()) instanceof KeyableBean)
                        .map(foreignKey -> new ForeignKey(foreignKey.getName(), reference((KeyableBean) bean.getFieldValue(foreignKey.getName()))))
                        .collect(Collectors.toList())));
        for (EntityDefinition child : schema.getEntities()) {
            if (type.equals(child.getParentType())) {
                // Only beans inserted in this bean's bundle are searched. A candidate qualifies
                // when its field named by the child definition's parent relative type holds this
                // very bean, compared by identity. Each match is exported recursively with this
                // bean as parent.
                bean.getBundle().getInsertedBeans().stream()
                        .filter(candidate -> candidate.getIntrinsicType().getName().equals(child.getType()))
                        .filter(candidate -> candidate.getFieldValue(child.getParentRelativeType()) == bean)
                        .forEach(candidate -> export(candidate, bean, entities));
            }
        }
    }

    private EntityReference reference(KeyableBean bean) {
        return new EntityReference(bean.getIntrinsicType().getRelativeName(), bean.getID().toString());
    }
}
