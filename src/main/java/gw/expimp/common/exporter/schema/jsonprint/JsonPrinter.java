/*
 * Renders the schema's entity definitions as a string. Each definition is wrapped in a
 * SerializableEntityDefinition, and the array, in the schema set's iteration order, goes to
 * PmtJsonSerializer.
 */
package gw.expimp.common.exporter.schema.jsonprint;

import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.serialization.schema.SerializableEntityDefinition;
import gw.expimp.serialization.serializer.simple.PmtJsonSerializer;

public class JsonPrinter {

    private final Schema schema;

    public JsonPrinter(Schema _schema) {
        schema = _schema;
    }

    public String entityDefinitionsAsString() {
        return new PmtJsonSerializer().serialize(schema.getEntities().stream().map(SerializableEntityDefinition::new).toArray());
    }
}
