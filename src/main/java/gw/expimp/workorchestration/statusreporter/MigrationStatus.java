/*
 * Immutable snapshot of one payload's migration state: payload id, group, status, message and the
 * instant it was recorded. The constructors chain down to the five-argument one. The shorter ones
 * default the status to QUEUED, the message to empty and the time to now. Equality and hash code
 * use only payloadId, so two statuses for the same payload compare equal whatever their state.
 */
package gw.expimp.workorchestration.statusreporter;

import java.time.Instant;
import java.util.Objects;

public class MigrationStatus {
    /**
     * Values stored in the status column; the repository turns a group's FAILING rows into FAILED
     * rows.
     */
    public static final String QUEUED = "QUEUED";
    public static final String MIGRATED = "MIGRATED";
    public static final String FAILING = "FAILING";
    public static final String FAILED = "FAILED";
    public static final String REJECTED = "REJECTED";

    private final String payloadId;
    private final String groupId;
    private final String status;
    private final String message;
    private final Instant timestamp;

    public MigrationStatus(String _payloadId, String _groupId) {
        this(_payloadId, _groupId, QUEUED, "");
    }

    public MigrationStatus(String _payloadId, String _groupId, String _status, String _message) {
        this(_payloadId, _groupId, _status, _message, Instant.now());
    }

    public MigrationStatus(String payloadId, String groupId, String status, String message, Instant timestamp) {
        this.payloadId = payloadId;
        this.groupId = groupId;
        this.status = status;
        // A null message is replaced with an empty string, so getMessage never returns null.
        this.message = message != null ? message : "";
        this.timestamp = timestamp;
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

    public String getMessage() {
        return message;
    }

    public Instant getTimestamp() {
        return timestamp;
    }

    /**
     * Returns a new instance with status FAILED and the same message, stamped with the current
     * time rather than the old timestamp; this object is unchanged.
     */
    public MigrationStatus makeFailed() {
        return new MigrationStatus(payloadId, groupId, FAILED, message);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MigrationStatus that = (MigrationStatus) o;
        return Objects.equals(payloadId, that.payloadId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(payloadId);
    }

    @Override
    public String toString() {
        return "MigrationStatus{" +
               "payloadId='" + payloadId + '\'' +
               ", groupId='" + groupId + '\'' +
               ", status='" + status + '\'' +
               ", message='" + message + '\'' +
               '}';
    }
}
