package gw.expimp.common.exporter.fieldconverter;

import gw.expimp.common.datamodel.schema.FieldDefinition;

import java.util.Date;

/**
 * Converts a typed field value back to the string form that {@code FieldParserRegistry} parses.
 */
public class FieldConvertersRegistry {

    public String convert(FieldDefinition field, Object value) {
        if (value == null) {
            return null;
        }
        return value instanceof Date ? ((Date) value).toInstant().toString() : value.toString();
    }
}
