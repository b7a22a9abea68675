/*
 * Pairs a payload id with a SerializableEntityPayload so that an IdentifiablePayload can be
 * serialized. Construction converts the nested entity payload, and toIdentifiablePayload converts
 * it back while keeping the id unchanged.
 */
package gw.expimp.serialization.payload;

import gw.expimp.pmt.datamodel.IdentifiablePayload;

public class SerializableIdentifiablePayload {

    private String payloadId;
    private SerializableEntityPayload entityPayload;

    public SerializableIdentifiablePayload() {
        //required by serializer
    }

    public SerializableIdentifiablePayload(IdentifiablePayload identifiablePayload) {
        this.payloadId = identifiablePayload.getPayloadId();
        this.entityPayload = new SerializableEntityPayload(identifiablePayload.getEntityPayload());
    }

    public IdentifiablePayload toIdentifiablePayload() {
        return new IdentifiablePayload(payloadId, entityPayload.toEntityPayload());
    }

}
