/*
 * Copies nine properties of a FieldDefinition into plain fields and back again, including
 * nullability, database type, length, precision, scale and the type-key flag.
 */
package gw.expimp.serialization.schema;

import gw.expimp.common.datamodel.schema.FieldDefinition;

public class SerializableFieldDefinition {

  private String name;

  private String type;

  private String relativeType;

  private boolean nullable;

  private String dbType;

  private int length;

  private int precision;

  private int scale;

  private boolean typeKey;

  @SuppressWarnings("unused")
  public SerializableFieldDefinition() {
  }

  public SerializableFieldDefinition(FieldDefinition fieldDefinition) {
    name = fieldDefinition.getName();
    type = fieldDefinition.getType();
    relativeType = fieldDefinition.getRelativeType();
    nullable = fieldDefinition.isNullable();
    dbType = fieldDefinition.getDbType();
    length = fieldDefinition.getLength();
    precision = fieldDefinition.getPrecision();
    scale = fieldDefinition.getScale();
    typeKey = fieldDefinition.isTypeKey();
  }

  public FieldDefinition toFieldDefinition() {
    // Arguments must stay in the constructor's positional order. type, relativeType and dbType are
    // all Strings, and length, precision and scale are all ints, so a swap would still compile but
    // would mix up the values.
    return new FieldDefinition(
            name,
            type,
            relativeType,
            nullable,
            dbType,
            length,
            precision,
            scale,
            typeKey
    );
  }

}
