/*
 * Runs one migration pass over a group of payloads and records each payload's outcome in the
 * status repository. execute reads the group's statuses, keeps the payloads marked QUEUED or
 * FAILING, loads all their contents and then migrates them one at a time. Each payload ends as
 * MIGRATED, REJECTED or FAILING, and a retry predicate chooses between the last two when migration
 * throws. Every step is reported to a MigrationInstrumentation, and any problems it has recorded
 * make the pass throw once all payloads have been handled.
 */
package gw.expimp.workorchestration;

import com.google.common.base.Throwables;

import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.interfaceaccess.Reader;
import gw.expimp.pmt.datamodel.IdentifiablePayload;
import gw.expimp.pmt.migration.Migration;
import gw.expimp.workorchestration.statusreporter.MigrationStatus;
import gw.expimp.workorchestration.statusreporter.MigrationStatusRepository;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class MigrationExecutor {

    private final Migration migration;
    private final MigrationStatusRepository migrationStatusRepository;
    private final ShouldRetryWorkItemOnException shouldRetryWorkItemOnException;
    private final IsPayloadMigrated isPayloadMigrated;
    private final MigrationInstrumentation instrumentation;
    private final Reader reader;

    public MigrationExecutor(Migration _migration, MigrationStatusRepository _migrationStatusRepository,
                             ShouldRetryWorkItemOnException _shouldRetryWorkItemOnException,
                             IsPayloadMigrated _isPayloadMigrated, MigrationInstrumentation _instrumentation, Reader _reader) {
        migration = _migration;
        migrationStatusRepository = _migrationStatusRepository;
        shouldRetryWorkItemOnException = _shouldRetryWorkItemOnException;
        isPayloadMigrated = _isPayloadMigrated;
        instrumentation = _instrumentation;
        reader = _reader;
    }

    /**
     * The instrumentation ends in the finally block, so the group's timing and summary are logged
     * even when reading statuses or payloads throws or when recorded problems fail the pass.
     */
    public void execute(String groupId) {
        instrumentation.beginGroupMigration();
        try {
            for (IdentifiablePayload payload : payloadsToMigrate(groupId)) {
                migratePayload(payload, groupId);
            }
            // Errors on single payloads do not stop the loop; a problem description becomes a
            // RuntimeException for the caller only after every payload has been tried.
            instrumentation.describeRecordedProblems().ifPresent(failMigration());
        } finally {
            instrumentation.endGroupMigration();
        }
    }

    private List<IdentifiablePayload> payloadsToMigrate(String groupId) {
        List<MigrationStatus> currentMigrationStatuses = readMigrationStatuses(groupId);
        List<String> payloadIdsToMigrate = chooseQueuedAndFailingPayloadIds(currentMigrationStatuses);
        // All payloads are read before the first migration starts, so one unreadable payload
        // aborts the pass before any payload is migrated or any status changes.
        return payloadIdsToMigrate.stream()
                                  .map(payloadId -> new IdentifiablePayload(payloadId, readPayload(payloadId)))
                                  .collect(Collectors.toList());
    }

    private List<MigrationStatus> readMigrationStatuses(String groupId) {
        try {
            return migrationStatusRepository.readByGroupId(groupId);
        } catch (Exception e) {
            throw new RuntimeException("Unable to read migration statuses for group with identifier (" + groupId + ")", e);
        }
    }

    private EntityPayload readPayload(String payloadId) {
        try {
            return reader.readPayload(payloadId);
        } catch (Exception e) {
            throw new RuntimeException("Unable to read payload with identifier (" + payloadId + ")", e);
        }
    }

    /**
     * Objects.equals skips a null status without throwing; for example a QUEUED, b MIGRATED, c
     * FAILING, d REJECTED yields [a, c], in repository order.
     */
    private List<String> chooseQueuedAndFailingPayloadIds(List<MigrationStatus> currentMigrationStatuses) {
        return currentMigrationStatuses.stream()
                                       .filter(status -> Objects.equals(status.getStatus(), "QUEUED")
                                               || Objects.equals(status.getStatus(), "FAILING"))
                                       .map(MigrationStatus::getPayloadId)
                                       .collect(Collectors.toList());
    }

    private void migratePayload(IdentifiablePayload payload, String groupId) {
        instrumentation.beginPayloadMigration(payload.getPayloadId());
        // Any Exception from the checks or from the migration is caught here, so execute goes on
        // with the next payload.
        try {
            migratePayloadUnlessEmptyOrAlreadyMigrated(payload, groupId);
        } catch (Exception e) {
            markPayloadAsFailingOrRejected(payload, groupId, e);
        }
        instrumentation.endPayloadMigration(payload.getPayloadId());
    }

    private void migratePayloadUnlessEmptyOrAlreadyMigrated(IdentifiablePayload payload, String groupId) {
        if (!payload.isEmptyPayload()) {
            migratePayloadUnlessAlreadyMigrated(payload, groupId);
        } else {
            instrumentation.payloadRejectedWhenEmpty(payload.getPayloadId());
            updateMigrationStatus(migrationStatus(payload.getPayloadId(), groupId, "REJECTED",
                    MigrationInstrumentation.emptyPayloadRejectionReason));
        }
    }

    private void migratePayloadUnlessAlreadyMigrated(IdentifiablePayload payload, String groupId) {
        // A payload that is already migrated is not migrated again but is still set to MIGRATED,
        // so no later pass selects it.
        if (isPayloadMigrated.check(payload)) {
            handleAlreadyMigratedPayload(payload, groupId);
        } else {
            migration.execute(payload);
            // The status is written only after migration.execute returns; if that throws, the
            // payload is handled by the catch in migratePayload instead.
            markPayloadAsMigrated(payload, groupId);
        }
    }

    private void handleAlreadyMigratedPayload(IdentifiablePayload payload, String groupId) {
        instrumentation.payloadWasAlreadyMigrated(payload.getPayloadId());
        updateMigrationStatus(migrationStatus(payload.getPayloadId(), groupId, "MIGRATED", ""));
    }

    private void markPayloadAsMigrated(IdentifiablePayload payload, String groupId) {
        instrumentation.payloadSuccessfullyMigrated(payload.getPayloadId());
        updateMigrationStatus(migrationStatus(payload.getPayloadId(), groupId, "MIGRATED", ""));
    }

    private void markPayloadAsFailingOrRejected(IdentifiablePayload payload, String groupId, Exception e) {
        // A retryable exception leaves the payload FAILING, which a later pass selects again,
        // while any other exception makes it REJECTED, which is never selected; in both cases the
        // full stack trace is stored as the message.
        if (shouldRetryWorkItemFor(e)) {
            markPayloadAsFailing(payload.getPayloadId(), groupId, e);
        } else {
            instrumentation.payloadRejectedOnError(payload.getPayloadId(), e);
            updateMigrationStatus(migrationStatus(payload.getPayloadId(), groupId, "REJECTED", Throwables.getStackTraceAsString(e)));
        }
    }

    private void markPayloadAsFailing(String payloadId, String groupId, Exception e) {
        instrumentation.payloadFailing(payloadId, e);
        updateMigrationStatus(migrationStatus(payloadId, groupId, "FAILING", Throwables.getStackTraceAsString(e)));
    }

    /**
     * Repository errors are swallowed after being passed to the instrumentation, which records
     * them for describeRecordedProblems, so the pass fails at the end instead of at this payload.
     */
    private void updateMigrationStatus(MigrationStatus migrationStatus) {
        try {
            migrationStatusRepository.updateStatus(migrationStatus);
        } catch (Exception e) {
            instrumentation.errorWhileUpdatingMigrationStatus(migrationStatus, e);
        }
    }

    private MigrationStatus migrationStatus(String payloadId, String groupId, String status, String message) {
        return new MigrationStatus(payloadId, groupId, status, message);
    }

    private boolean shouldRetryWorkItemFor(Exception ex) {
        return shouldRetryWorkItemOnException.check(ex);
    }

    /**
     * The returned consumer throws rather than consuming, so ifPresent turns a present description
     * into an exception and does nothing for an empty Optional.
     */
    private Consumer<String> failMigration() {
        return desc -> {
            throw new RuntimeException(desc);
        };
    }

}
