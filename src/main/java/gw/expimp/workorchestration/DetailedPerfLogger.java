/*
 * Writes performance events to a dedicated logger as "timestamp,category,status" lines, using
 * milliseconds since the epoch, to mark the start and end of payload migration and changes to
 * queue depth.
 */
package gw.expimp.workorchestration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DetailedPerfLogger {

    private final Logger perfEventsLogger = LoggerFactory.getLogger("PMTPerformanceDataEvents");

    public void payloadMigrationStarted() {
        logEvent("payload_migration", "start");
    }

    public void payloadMigrationEnded() {
        logEvent("payload_migration", "end");
    }

    public void incrementQueueDepth() {
        logEvent("queue_depth", "increment");
    }

    public void decrementQueueDepth(int attempt) {
        // Later attempts log nothing, so one item lowers the depth only once however often it is
        // tried.
        if(attempt == 1)
            logEvent("queue_depth", "decrement");
    }

    private void logEvent(String category, String status) {
        perfEventsLogger.info("{},{},{}", System.currentTimeMillis(), category, status);
    }
}
