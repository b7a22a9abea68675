/*
 * Immutable record of one payload's id, group and status, with NEW as the default status. Equality
 * and hash code use only payloadId. Two instances for the same payload with a different group or
 * status are therefore equal, and a set keeps only one of them.
 */
package gw.expimp.workorchestration.dbpayloadprovider;

import java.util.Objects;

public class PayloadStatus {
    /**
     * Status values for this class; the two-argument constructor fills in NEW.
     */
    public static final String NEW = "NEW";
    public static final String QUEUED = "QUEUED";

    private final String payloadId;
    private final String groupId;
    private final String status;

    public PayloadStatus(String _payloadId, String _groupId) {
        this(_payloadId, _groupId, NEW);
    }

    public PayloadStatus(String _payloadId, String _groupId, String _status) {
        payloadId = _payloadId;
        groupId = _groupId;
        status = _status;
    }

    public String getPayloadId() {
        return payloadId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PayloadStatus that = (PayloadStatus) o;
        return Objects.equals(payloadId, that.payloadId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(payloadId);
    }

    @Override
    public String toString() {
        return "PayloadStatus{" +
               "payloadId='" + payloadId + '\'' +
               ", groupId='" + groupId + '\'' +
               ", status='" + status + '\'' +
               '}';
    }
}
