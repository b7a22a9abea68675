/*
 * Turns queued payload groups into migration work items and runs them. findTargets builds a
 * PayloadGroupTargetsFinder from the shared components to list the groups. createWorkItem stores
 * one MigrationWorkItem per group and waits for its bundle to commit before marking the group
 * queued. processWorkItem hands the group id to a MigrationExecutor. Failures are reported through
 * MigrationInstrumentation, and workItemFailed moves the group's status from failing to failed.
 * Every collaborator comes from MigrationComponentsHolder, which must be populated before these
 * methods run.
 */
package gw.expimp.workorchestration;

import entity.MigrationWorkItem;
import entity.QueuedPayloadGroup;

import gw.expimp.workorchestration.dbpayloadprovider.PayloadStatusRepository;
import gw.pl.persistence.core.Bundle;
import gw.processes.WorkQueueBase;
import gw.transaction.AbstractBundleTransactionCallback;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import typekey.BatchProcessType;

public abstract class GeneralMigrationWorkQueue extends WorkQueueBase<QueuedPayloadGroup, MigrationWorkItem> {

    /**
     * Uses a fixed logger name rather than the class, so every subclass logs under the same name.
     */
    private static final Logger LOG = LoggerFactory.getLogger("MigrationWorkQueue");

    public GeneralMigrationWorkQueue(BatchProcessType batchProcessType) {
        super(batchProcessType, MigrationWorkItem.TYPE.get(), QueuedPayloadGroup.TYPE.get());
    }

    public Iterator<QueuedPayloadGroup> findTargets() {
        LOG.info("Finding migration targets started");
        // Components are looked up on each call rather than cached, so the holder's current value
        // is always used.
        Iterator<QueuedPayloadGroup> queuedPayloadGroups = payloadGroupTargetsFinder(migrationComponents()).findTargets();
        LOG.info("Finding migration targets completed");
        return queuedPayloadGroups;
    }

    @Override
    public MigrationWorkItem createWorkItem(QueuedPayloadGroup queuedPayloadGroup, Bundle bundle) {
        ProducerInstrumentation instrumentation = new ProducerInstrumentation(queuedPayloadGroup.getGroupId());

        instrumentation.beginCreateWorkItem();

        MigrationWorkItem workItem = newWorkItem(bundle);
        workItem.setGroupId(queuedPayloadGroup.getGroupId());

        // The status update runs as an after-commit callback, so the group is marked queued only
        // if the bundle holding the new work item commits. On a failed commit the update is
        // skipped.
        bundle.addBundleTransactionCallback(new UpdateStatuses(queuedPayloadGroup.getGroupId(), instrumentation));

        instrumentation.endCreateWorkItem();

        return workItem;
    }

    @Override
    public void processWorkItem(MigrationWorkItem workItem) {
        MigrationComponents migrationComponents = migrationComponents();

        // Each call builds a new executor, with instrumentation keyed by work item id, attempt
        // count and group id.
        new MigrationExecutor(
                migrationComponents.getMigration(),
                migrationComponents.getMigrationStatusRepository(),
                migrationComponents.getShouldRetryWorkItemOnException(),
                migrationComponents.getIsPayloadMigrated(),
                new MigrationInstrumentation(workItem.getID().toString(), workItem.getAttempts(), workItem.getGroupId()),
                migrationComponents.getInputReader()
        ).execute(workItem.getGroupId());
    }

    @Override
    public boolean handleException(MigrationWorkItem workItem, Throwable throwable, int consecutiveExceptions) {
        // An Exception is reported as failing and false is returned. Any other Throwable, such as
        // an Error, is wrapped in a new Error and rethrown.
        if(throwable instanceof Exception) {
            new MigrationInstrumentation(workItem.getID().toString(), workItem.getAttempts(), workItem.getGroupId())
                    .groupFailing((Exception) throwable);
            return false;
        } else {
            throw new Error(throwable);
        }
    }

    @Override
    public void workItemFailed(MigrationWorkItem workItem) {
        MigrationInstrumentation instrumentation =
                    new MigrationInstrumentation(workItem.getID().toString(), workItem.getAttempts(), workItem.getGroupId());

        instrumentation.groupFailed(workItem.getException());
        // A failure to update the status is only reported, so workItemFailed still returns
        // normally.
        try {
            migrationComponents().getMigrationStatusRepository().updateFailingToFailed(workItem.getGroupId());
        } catch (Exception e) {
            instrumentation.errorWhileUpdatingMigrationStatusForGroup(e);
        }
    }

    private PayloadGroupTargetsFinder payloadGroupTargetsFinder(MigrationComponents migrationComponents) {
        return new PayloadGroupTargetsFinder(
                migrationComponents.getSchemaConsistencyChecker(),
                migrationComponents.getMigrationStatusRepository(),
                migrationComponents.getPayloadStatusRepository()
        );
    }

    private static MigrationComponents migrationComponents() {
        return MigrationComponentsHolder.INSTANCE.getMigrationComponents();
    }

    /**
     * Package-private factories, which only subclasses in this package can override.
     */
    QueuedPayloadGroup newQueuedPayloadGroup(Bundle bundle) {
        return new QueuedPayloadGroup(bundle);
    }

    MigrationWorkItem newWorkItem(Bundle bundle) {
        return new MigrationWorkItem(bundle);
    }

    /**
     * Keeps the group id and the instrumentation started in createWorkItem, so the post-commit
     * timing is recorded on the same object.
     */
    private static class UpdateStatuses extends AbstractBundleTransactionCallback {
        private final String groupId;
        private final ProducerInstrumentation instrumentation;

        private UpdateStatuses(String _groupId, ProducerInstrumentation _instrumentation) {
            groupId = _groupId;
            instrumentation = _instrumentation;
        }

        public void afterCommit(Bundle bundle, boolean commitSucceeded) {
            try {
                if(commitSucceeded) {
                    instrumentation.beginUpdatePayloadStatus();

                    PayloadStatusRepository payloadStatusRepository = migrationComponents().getPayloadStatusRepository();
                    payloadStatusRepository.updateGroupToQueued(groupId);

                    instrumentation.endUpdatePayloadStatus();
                } else {
                    instrumentation.skipUpdatePayloadStatus();
                }
            } catch (Exception e) {
                // Exceptions from the status update are recorded and then rethrown unchanged.
                instrumentation.errorWhileUpdatePayloadStatus(e);
                throw e;
            }
        }
    }
}
