/*
 * Holds a ForeignKeyDefinition's name, with its types and relative types as String arrays, and
 * rebuilds the definition from them in toForeignKeyDefinition.
 */
package gw.expimp.serialization.schema;

import gw.expimp.common.datamodel.schema.ForeignKeyDefinition;

import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SerializableForeignKeyDefinition {

  private String name;

  private String[] types;

  private String[] relativeTypes;

  @SuppressWarnings("unused")
  public SerializableForeignKeyDefinition() {
  }

  public SerializableForeignKeyDefinition(ForeignKeyDefinition foreignKeyDefinition) {
    name = foreignKeyDefinition.getName();
    types = foreignKeyDefinition.getTypes().toArray(new String[0]);
    relativeTypes = foreignKeyDefinition.getRelativeTypes().toArray(new String[0]);
  }

  public ForeignKeyDefinition toForeignKeyDefinition() {
    // Unlike in the other schema classes, these come back as Lists, so their order and any
    // duplicate entries are kept as stored.
    return new ForeignKeyDefinition(name, Stream.of(types).collect(Collectors.toList()), Stream.of(relativeTypes).collect(Collectors.toList()));
  }

}
