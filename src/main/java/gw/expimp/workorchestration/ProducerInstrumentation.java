/*
 * Logs the stages of creating a work item and queuing payload statuses for a single group, tagging
 * every message with the group id given at construction. Work item creation is timed, and the
 * duration goes to a separate performance logger. Starting a payload status update also raises the
 * queue depth on this instance's own DetailedPerfLogger.
 */
package gw.expimp.workorchestration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ProducerInstrumentation {
    private static final Logger LOG = LoggerFactory.getLogger(MigrationInstrumentation.migrationWorkQueueLogger);
    private static final Logger PERF_LOG = LoggerFactory.getLogger("MigrationProducerPerf");

    private final String groupId;
    /**
     * Set only by beginCreateWorkItem. If endCreateWorkItem runs without it, the duration is
     * measured from the default of zero and is meaningless.
     */
    private long createStart;

    private final DetailedPerfLogger detailedPerfLogger = new DetailedPerfLogger();

    public ProducerInstrumentation(String _groupId) {
        groupId = _groupId;
    }

    public void beginCreateWorkItem(){
        createStart = System.nanoTime();
        LOG.info("Work item creation for group ({}) started", groupId);
    }

    public void endCreateWorkItem(){
        LOG.info("Work item creation for group ({}) completed", groupId);
        // Logs raw nanoseconds; a start of 1000 and an end of 4000 logs 3000.
        PERF_LOG.info("Work item creation for group ({}) took: {}", groupId, (System.nanoTime() - createStart));
    }

    public void errorWhileCreatingWorkItem(Exception e){
        LOG.error("Error while creating MigrationWorkItem for group ({})", groupId, e);
    }

    public void beginUpdatePayloadStatus(){
        LOG.info("Updating Payload Status to {} for group ({}) started", "QUEUED", groupId);
        // Only this method touches the counter; the end, skip and error methods leave it
        // unchanged.
        detailedPerfLogger.incrementQueueDepth();
    }

    public void endUpdatePayloadStatus(){
        LOG.info("Updating Payload Status to {} for group ({}) completed", "QUEUED", groupId);
    }

    public void skipUpdatePayloadStatus(){
        LOG.info("Skipping update of Payload Status to {} for group ({}) because of failed commit", "QUEUED", groupId);
    }

    public void errorWhileUpdatePayloadStatus(Exception e){
        // With both placeholders filled, SLF4J treats the trailing exception as the throwable and
        // logs its stack trace.
        LOG.error("Error while updating Payload Status to {} for group({})", "QUEUED", groupId, e);
    }

    public void errorWhileUpdatingMigrationStatus(Exception e){
        LOG.error("Error while updating Migration Status to {} for group ({})", "QUEUED", groupId, e);
    }

}
