/*
 * Holds an EntityDefinition in plain fields, turning its field and foreign-key collections into
 * arrays of their serializable forms. toEntityDefinition reverses each step, converting every
 * array element back through SerializableFieldDefinition and SerializableForeignKeyDefinition.
 */
package gw.expimp.serialization.schema;

import gw.expimp.common.datamodel.schema.EntityDefinition;

import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SerializableEntityDefinition {

  private String type;

  private String relativeType;

  private SerializableFieldDefinition[] fields;

  private String parentType;

  private String parentRelativeType;

  private SerializableForeignKeyDefinition[] foreignKeys;

  @SuppressWarnings("unused")
  public SerializableEntityDefinition() {
  }

  public SerializableEntityDefinition(EntityDefinition entity) {
    type = entity.getType();
    relativeType = entity.getRelativeType();
    // Each field is wrapped one element at a time, and the array keeps the collection's iteration
    // order.
    fields = entity.getFields().stream().map(SerializableFieldDefinition::new).toArray(SerializableFieldDefinition[]::new);
    parentType = entity.getParentType();
    parentRelativeType = entity.getParentRelativeType();
    foreignKeys = entity.getForeignKeys().stream().map(SerializableForeignKeyDefinition::new).toArray(SerializableForeignKeyDefinition[]::new);
  }

  public EntityDefinition toEntityDefinition() {
    // Fields and foreign keys are rebuilt into TreeSets, which requires those definitions to be
    // comparable. They end up in their natural order whatever the array order was, and equal
    // elements collapse into one.
    return new EntityDefinition(type, relativeType,
            Stream.of(fields).map(SerializableFieldDefinition::toFieldDefinition).collect(Collectors.toCollection(TreeSet::new)),
            parentType, parentRelativeType,
            Stream.of(foreignKeys).map(SerializableForeignKeyDefinition::toForeignKeyDefinition).collect(Collectors.toCollection(TreeSet::new))
    );
  }

}
