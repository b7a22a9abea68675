/*
 * Pairs one group id with the payload statuses that belong to it. Equality and hash code use only
 * the group id, so two instances with the same id but different status lists are equal and
 * collapse in sets or map keys.
 */
package gw.expimp.workorchestration;

import gw.expimp.workorchestration.dbpayloadprovider.PayloadStatus;

import java.util.List;
import java.util.Objects;

class PayloadStatusGroup {
    private final String groupId;
    private final List<PayloadStatus> payloadStatuses;

    public PayloadStatusGroup(String _groupId, List<PayloadStatus> _payloadStatuses) {
        groupId = _groupId;
        // The list reference is stored as given, so later changes to the caller's list show
        // through getPayloadStatuses.
        payloadStatuses = _payloadStatuses;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<PayloadStatus> getPayloadStatuses() {
        return payloadStatuses;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PayloadStatusGroup that = (PayloadStatusGroup) o;
        return Objects.equals(groupId, that.groupId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupId);
    }

    @Override
    public String toString() {
        return "PayloadStatusGroup{" +
                "groupId='" + groupId + '\'' +
                ", payloadStatuses=" + payloadStatuses +
                '}';
    }
}
