package gw.expimp.serialization.serializer.simple;

import gw.expimp.TestDatabases;
import gw.expimp.TestPayloads;
import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.pmt.datamodel.IdentifiablePayload;
import gw.expimp.serialization.payload.SerializableIdentifiablePayload;
import gw.expimp.serialization.schema.SerializableSchema;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static gw.expimp.TestPayloads.entity;
import static gw.expimp.TestPayloads.ref;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PmtJsonSerializerTest {

    private final PmtJsonSerializer serializer = new PmtJsonSerializer();

    @Test
    void payloadWithEscapedCharactersRoundTrips() {
        final List<Entity> entities = new ArrayList<>(TestPayloads.account().getEntities());
        entities.add(entity("Contact", "c2", ref("Account", "a1"), "LastName", "q\"b\\s/n\nt\tc\u0001é"));
        final EntityPayload payload = new EntityPayload(entities);

        final String json = serializer.serialize(new SerializableIdentifiablePayload(new IdentifiablePayload("p1", payload)));
        final IdentifiablePayload read = serializer.deserialize(json, SerializableIdentifiablePayload.class).toIdentifiablePayload();

        assertEquals("p1", read.getPayloadId());
        assertEquals(payload, read.getEntityPayload());
    }

    @Test
    void malformedJsonIsRejectedWithLineAndPosition() {
        final String json = "{\n\"payloadId\":\"p1\" \"entityPayload\":null}";
        final String message = assertThrows(PmtJsonParseException.class,
                () -> serializer.deserialize(json, SerializableIdentifiablePayload.class)).getMessage();
        assertTrue(message.contains("at line 2, position 18"), message);
    }

    @Test
    void schemaRoundTrips() {
        final String json = serializer.serialize(new SerializableSchema(TestDatabases.SCHEMA));
        assertEquals(TestDatabases.SCHEMA, serializer.deserialize(json, SerializableSchema.class).toSchema());
    }

    @Test
    void charFieldsPrimitiveArraysAndStaticFieldsEncodeAsReadableJson() {
        final Read read = serializer.deserialize(serializer.serialize(new Sample()), Read.class);
        assertEquals("\"", read.mark);
        assertArrayEquals(new Integer[]{1, 2}, read.counts);
    }

    static class Sample {
        static final Sample DEFAULT = new Sample();
        char mark = '"';
        int[] counts = {1, 2};
    }

    public static class Read {
        String mark;
        Integer[] counts;
    }
}
