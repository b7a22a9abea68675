/*
 * Maps a field's full type name to a string parser and applies it to one imported value, reading
 * the text FieldConvertersRegistry writes.
 */
package gw.expimp.common.importer.fieldparser;

import gw.expimp.common.datamodel.schema.FieldDefinition;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Date;
import java.util.Map;
import java.util.function.Function;

/**
 * Parses a payload field's string into the typed value of its field type; a typekey field stays its code.
 */
public class FieldParserRegistry {

    /**
     * Dates expect the ISO-8601 instant text that Instant.toString produces. Boolean.valueOf never
     * fails: any text other than true, ignoring case, gives false.
     */
    private final Map<String, Function<String, Object>> parsers = Map.of(
            String.class.getName(), value -> value,
            Integer.class.getName(), Integer::valueOf,
            Long.class.getName(), Long::valueOf,
            BigDecimal.class.getName(), BigDecimal::new,
            Boolean.class.getName(), Boolean::valueOf,
            Date.class.getName(), value -> Date.from(Instant.parse(value)));

    public Object parse(FieldDefinition field, String value) {
        if (value == null || field.isTypeKey()) {
            return value;
        }
        final Function<String, Object> parser = parsers.get(field.getType());
        // A type outside the six keys fails here. Unparsable numbers or dates fail later through
        // their own exceptions.
        if (parser == null) {
            throw new IllegalArgumentException("No parser for field '" + field.getName() + "' of type " + field.getType());
        }
        return parser.apply(value);
    }
}
