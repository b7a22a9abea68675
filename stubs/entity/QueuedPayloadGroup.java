/*
 * Stores the group ID and payload array as named field values through KeyableBean.
 */
package entity;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

/**
 * Stand-in for the PolicyCenter entity of a payload group found by the work queue.
 */
public class QueuedPayloadGroup extends KeyableBean {

    public static final Supplier<IType> TYPE = () -> TypeSystem.get(QueuedPayloadGroup.class);

    public QueuedPayloadGroup(Bundle bundle) {
        super(bundle);
    }

    public String getGroupId() {
        return (String) getFieldValue("GroupId");
    }

    public void setGroupId(String groupId) {
        setFieldValue("GroupId", groupId);
    }

    public void setQueuedPayloads(QueuedPayload[] queuedPayloads) {
        setFieldValue("QueuedPayloads", queuedPayloads);
    }
}
