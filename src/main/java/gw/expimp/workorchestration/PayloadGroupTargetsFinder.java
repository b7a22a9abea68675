/*
 * Finds the payload statuses the repository reports as new and writes a migration status for each.
 * It then hands them back grouped by group id as queued payload groups. findTargets runs its steps
 * in a fixed order: schema check, read new statuses, refuse if any already has a migration status,
 * insert the new migration statuses, and finally wrap the list in a QueuedPayloadGroups iterator.
 * The three injected collaborators hold all the state; the finder itself keeps none between calls.
 */
package gw.expimp.workorchestration;

import entity.QueuedPayloadGroup;

import gw.expimp.schemaconsistency.SchemaConsistencyChecker;
import gw.expimp.workorchestration.dbpayloadprovider.PayloadStatus;
import gw.expimp.workorchestration.dbpayloadprovider.PayloadStatusRepository;
import gw.expimp.workorchestration.statusreporter.MigrationStatus;
import gw.expimp.workorchestration.statusreporter.MigrationStatusRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PayloadGroupTargetsFinder {
    private static final Logger LOG = LoggerFactory.getLogger(MigrationInstrumentation.migrationWorkQueueLogger);

    private final SchemaConsistencyChecker schemaConsistencyChecker;
    private final MigrationStatusRepository migrationStatusRepository;
    private final PayloadStatusRepository payloadStatusRepository;

    public PayloadGroupTargetsFinder(SchemaConsistencyChecker schemaConsistencyChecker, MigrationStatusRepository migrationStatusRepository, PayloadStatusRepository payloadStatusRepository) {
        this.schemaConsistencyChecker = schemaConsistencyChecker;
        this.migrationStatusRepository = migrationStatusRepository;
        this.payloadStatusRepository = payloadStatusRepository;
    }

    public Iterator<QueuedPayloadGroup> findTargets() {
        // Runs before anything is read, so if it throws, no statuses are read or written.
        schemaConsistencyChecker.checkConsistency();
        List<PayloadStatus> statusesToQueue = payloadStatusRepository.readAllNewPayloadStatuses();
        // An empty result returns early, so no migration statuses are inserted and no
        // QueuedPayloadGroups, with its bundle, is created.
        if (statusesToQueue.size() == 0) {
            LOG.info("No new payloads found");
            return Collections.emptyIterator();
        }
        initializeMigrationStatuses(statusesToQueue);
        return createQueuedPayloadGroups(statusesToQueue);
    }

    private void initializeMigrationStatuses(List<PayloadStatus> statusesToQueue) {
        // The existence check precedes the insert, so a payload that already has a migration
        // status aborts the whole batch before any row is written.
        checkIfMigrationStatusIsAlreadyInitialized(statusesToQueue);
        migrationStatusRepository.insert(migrationStatusesFromPayloadStatuses(statusesToQueue));
    }

    private void checkIfMigrationStatusIsAlreadyInitialized(List<PayloadStatus> statusesToQueue) {
        List<MigrationStatus> migrationStatuses = migrationStatusRepository.readByPayloadIds(payloadIdsFromPayloadStatus(statusesToQueue));
        if (!migrationStatuses.isEmpty()) {
            // Lists the ids of the clashing statuses, e.g. "Migration Status exist for payload(s):
            // [p1, p3]".
            throw new IllegalStateException("Migration Status exist for payload(s): " + payloadIdsFromMigrationStatus(migrationStatuses));
        }
    }

    private String[] payloadIdsFromPayloadStatus(Collection<PayloadStatus> statuses) {
        // One id per status in list order, with duplicates kept, passed as an array to
        // readByPayloadIds.
        return statuses.stream().map(PayloadStatus::getPayloadId).toArray(String[]::new);
    }

    private Collection<String> payloadIdsFromMigrationStatus(Collection<MigrationStatus> statuses) {
        return statuses.stream().map(MigrationStatus::getPayloadId).collect(Collectors.toList());
    }

    /**
     * Each new MigrationStatus carries only the payload id and group id of its payload status.
     */
    private List<MigrationStatus> migrationStatusesFromPayloadStatuses(Collection<PayloadStatus> statuses) {
        return statuses.stream()
                       .map(payloadStatus -> new MigrationStatus(payloadStatus.getPayloadId(), payloadStatus.getGroupId()))
                       .collect(Collectors.toList());
    }

    private Iterator<QueuedPayloadGroup> createQueuedPayloadGroups(List<PayloadStatus> statusesToQueue) {
        // Grouping happens eagerly in the constructor; entities are built lazily, one group per
        // next() call.
        return new QueuedPayloadGroups(statusesToQueue);
    }

}
