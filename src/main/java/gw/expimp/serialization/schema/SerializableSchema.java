/*
 * Top of the schema mirror: wraps each entity and dictionary of a Schema in its serializable form,
 * and toSchema converts both arrays back and passes them to a new Schema.
 */
package gw.expimp.serialization.schema;

import gw.expimp.common.datamodel.schema.Schema;

import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SerializableSchema {

  private SerializableEntityDefinition[] entities;
  private SerializableDictionary[] dictionaries;

  @SuppressWarnings("unused")
  public SerializableSchema() {
  }

  public SerializableSchema(Schema schema) {
    entities = schema.getEntities().stream().map(SerializableEntityDefinition::new).toArray(SerializableEntityDefinition[]::new);
    dictionaries = schema.getDictionaries().stream().map(SerializableDictionary::new).toArray(SerializableDictionary[]::new);
  }

  public Schema toSchema() {
    // Collectors.toSet gives no ordering guarantee, and equal definitions collapse into one.
    return new Schema(Stream.of(entities).map(SerializableEntityDefinition::toEntityDefinition).collect(Collectors.toSet()),
            Stream.of(dictionaries).map(SerializableDictionary::toDictionary).collect(Collectors.toSet()));
  }

}
