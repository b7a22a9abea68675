/*
 * Gathers logging, timing and outcome bookkeeping for one attempt of one work item that migrates
 * one group. Messages go to the "MigrationWorkQueue" logger with a fixed prefix naming the work
 * item, group and attempt, while group timing goes to a separate performance logger. Payload
 * outcome methods both log and record the payload id in a PayloadGroupMigrationSummary, and
 * describeRecordedProblems reads that summary back for the group. beginGroupMigration must run
 * before endGroupMigration, because the elapsed time is measured from the start it stores.
 */
package gw.expimp.workorchestration;

import gw.expimp.workorchestration.statusreporter.MigrationStatus;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MigrationInstrumentation {

    static final String migrationWorkQueueLogger = "MigrationWorkQueue";
    private static final Logger LOG = LoggerFactory.getLogger(migrationWorkQueueLogger);
    private static final Logger PERF_LOG = LoggerFactory.getLogger("MigrationConsumerPerf");

    /**
     * Shared with MigrationExecutor, which stores the same text as the REJECTED status message for
     * empty payloads.
     */
    static final String emptyPayloadRejectionReason = "Cannot migrate an empty payload";

    private final int attempt;
    private final String groupId;

    private final String contextualMessage;

    private final PayloadGroupMigrationSummary migrationSummary;
    /**
     * Set by beginGroupMigration from System.nanoTime; while it is still zero, endGroupMigration
     * would log a meaningless elapsed value.
     */
    private long migrationStart;

    private final DetailedPerfLogger detailedPerfLogger = new DetailedPerfLogger();


    public MigrationInstrumentation(String _workItemId, int _attempt, String _groupId) {
        attempt = _attempt;
        groupId = _groupId;
        // For example work item w1, group g and attempt 2 give "Migration work item (w1) for group
        // (g) attempt (2): ", which is put in front of every log line from this instance.
        contextualMessage = "Migration work item (" + _workItemId + ") for group (" + groupId + ") attempt (" + attempt + "): ";
        migrationSummary = new PayloadGroupMigrationSummary();
    }

    public void beginGroupMigration() {
        migrationStart = System.nanoTime();
        logInfo("Group migration started");
        detailedPerfLogger.decrementQueueDepth(attempt);
    }

    public void endGroupMigration() {
        logInfo("Group migration completed" + migrationSummary.buildProcessingSummaryMessage());
        // The elapsed time is logged in raw nanoseconds, with no conversion to another unit.
        PERF_LOG.info("Group migration ({}) took: {}", groupId, System.nanoTime() - migrationStart);
    }

    public void beginPayloadMigration(String payloadId) {
        logInfo("Migration for payload with id (" + payloadId + ") started");
        detailedPerfLogger.payloadMigrationStarted();
    }

    public void endPayloadMigration(String payloadId) {
        logInfo("Migration for payload with id (" + payloadId + ") completed");
        detailedPerfLogger.payloadMigrationEnded();
    }

    public void payloadWasAlreadyMigrated(String payloadId) {
        logInfo("Payload with id (" + payloadId + ") was already migrated, skipping payload migration");
        migrationSummary.recordAlreadyMigratedPayload(payloadId);
    }

    public void payloadSuccessfullyMigrated(String payloadId) {
        logInfo("Payload with id (" + payloadId + ") migrated");
        migrationSummary.recordMigratedPayload(payloadId);
    }

    public void payloadRejectedWhenEmpty(String payloadId) {
        logError(new StringBuilder().append("Payload with id (").append(payloadId).append(") has been rejected ")
                                    .append(emptyPayloadRejectionReason).toString());
        migrationSummary.recordRejectedPayload(payloadId);
    }

    public void payloadRejectedOnError(String payloadId, Exception e) {
        logError("Payload with id (" + payloadId + ") has been rejected, due to:", e);
        migrationSummary.recordRejectedPayload(payloadId);
    }

    public void payloadFailing(String payloadId, Exception e) {
        logWarn("Payload with id (" + payloadId + ") failing, due to:", e);
        migrationSummary.recordFailingPayload(payloadId);
    }

    public void errorWhileUpdatingMigrationStatus(MigrationStatus migrationStatus, Exception e) {
        errorWhileUpdatingMigrationStatuses(Collections.singletonList(migrationStatus), e);
    }

    /**
     * Both joined lists follow the same stream order, so the nth id matches the nth status, e.g.
     * [p1, p2] [FAILING, REJECTED]; the ids are also recorded in the summary as errors in saving
     * statuses.
     */
    public void errorWhileUpdatingMigrationStatuses(Collection<MigrationStatus> migrationStatuses, Exception e) {
        String identifiers = migrationStatuses.stream().map(MigrationStatus::getPayloadId).collect(Collectors.joining(", "));
        String statuses = migrationStatuses.stream().map(MigrationStatus::getStatus).collect(Collectors.joining(", "));
        logError("Unable to update migration status(es) for payload(s) with identifier(s) [" + identifiers + "] [" + statuses + "], due to:", e);
        migrationSummary.recordSaveStatusesError(migrationStatuses.stream().map(MigrationStatus::getPayloadId).collect(Collectors.toList()));
    }

    /**
     * Unlike the payload outcome methods, this method and the two group-level methods below only
     * log and record nothing in the summary, so they have no effect on describeRecordedProblems.
     */
    public void groupFailing(Exception exception) {
        logWarn("Group migration failing due to:", exception);
    }

    public void groupFailed(String errorMessage) {
        logError("Group migration failed due to: " + errorMessage);
    }

    public void errorWhileUpdatingMigrationStatusForGroup(Exception e) {
        logError("Unable to update migration statuses for group from status FAILING to FAILED", e);
    }

    public Optional<String> describeRecordedProblems() {
        return migrationSummary.failuresOrSaveStatusesProblems(groupId);
    }

    private void logInfo(String message) {
        LOG.info(contextualMessage + message);
    }

    private void logWarn(String message, Exception e) {
        LOG.warn(contextualMessage + message, e);
    }

    private void logError(String message, Exception e) {
        LOG.error(contextualMessage + message, e);
    }

    private void logError(String message) {
        LOG.error(contextualMessage + message);
    }

}
