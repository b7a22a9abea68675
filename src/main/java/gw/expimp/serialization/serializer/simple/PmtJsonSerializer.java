/*
 * Implements JsonSerializer by handing writing to one PmtJsonEncoder and reading to one
 * PmtJsonDecoder, both built once in the constructor and reused by every call.
 */
package gw.expimp.serialization.serializer.simple;

import gw.expimp.serialization.serializer.JsonSerializer;

public class PmtJsonSerializer implements JsonSerializer {
    private final PmtJsonEncoder simpleJsonEncoder;
    private final PmtJsonDecoder simpleJsonDecoder;

    public PmtJsonSerializer() {
        simpleJsonEncoder = new PmtJsonEncoder();
        simpleJsonDecoder = new PmtJsonDecoder();
    }

    @Override
    public String serialize(Object object) {
        return simpleJsonEncoder.toJson(object);
    }

    @Override
    public <T> T deserialize(String json, Class<T> type) {
        // The requested class goes straight to the decoder, which decides the result type.
        return simpleJsonDecoder.fromJson(json,type);
    }
}
