package entity;

import gw.pl.persistence.core.Bundle;

/**
 * Stand-in for the PolicyCenter entity of one payload of a queued group.
 */
public class QueuedPayload extends KeyableBean {

    public QueuedPayload(Bundle bundle) {
        super(bundle);
    }

    public void setPayloadId(String payloadId) {
        setFieldValue("PayloadId", payloadId);
    }
}
