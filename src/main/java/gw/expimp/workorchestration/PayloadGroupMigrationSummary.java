/*
 * Collects payload ids into five outcome lists while a group migrates, then renders them as text.
 * Callers record outcomes through the record methods and later read one of two messages. The first
 * is a failure message, produced only when payloads failed or their statuses could not be saved.
 * The second is a summary of the migrated, skipped, rejected and failing ids. The lists only grow,
 * so each message reflects every record call made on the instance so far.
 */
package gw.expimp.workorchestration;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

class PayloadGroupMigrationSummary {

    private LinkedList<String> migratedPayloadIds;
    private LinkedList<String> failingPayloadIds;
    private LinkedList<String> rejectedPayloadIds;
    private LinkedList<String> alreadyMigratedPayloadIds;
    /**
     * Filled only by recordSaveStatusesError; it feeds the failure message but is left out of the
     * processing summary.
     */
    private LinkedList<String> saveStatusErrorPayloadIds;

    PayloadGroupMigrationSummary() {
        migratedPayloadIds = new LinkedList<>();
        failingPayloadIds = new LinkedList<>();
        rejectedPayloadIds = new LinkedList<>();
        alreadyMigratedPayloadIds = new LinkedList<>();
        saveStatusErrorPayloadIds = new LinkedList<>();
    }

    public void recordMigratedPayload(String payloadId) {
        migratedPayloadIds.add(payloadId);
    }

    /**
     * Adds every id from the list in order and keeps duplicates.
     */
    public void recordSaveStatusesError(List<String> payloadIds) {
        saveStatusErrorPayloadIds.addAll(payloadIds);
    }

    public void recordFailingPayload(String payloadId) {
        failingPayloadIds.add(payloadId);
    }

    public void recordRejectedPayload(String payloadId) {
        rejectedPayloadIds.add(payloadId);
    }

    public void recordAlreadyMigratedPayload(String payloadId) {
        alreadyMigratedPayloadIds.add(payloadId);
    }

    /**
     * Rejected or already-migrated payloads alone never make this non-empty. Example: failing [a,
     * b] with no save errors for group g gives "Migration for group with identifier (g) is
     * failing, due to: Payload(s) [a, b] migration is failing."
     */
    public Optional<String> failuresOrSaveStatusesProblems(String groupId) {
        if (failingPayloadIds.size() <= 0 && saveStatusErrorPayloadIds.size() <= 0) return Optional.empty();
        StringBuilder errorMessageBuilder = new StringBuilder(
                "Migration for group with identifier (" + groupId + ") is failing, due to:");
        if (failingPayloadIds.size() > 0) {
            errorMessageBuilder.append(" Payload(s) [");
            errorMessageBuilder.append(String.join(", ", failingPayloadIds));
            errorMessageBuilder.append("] migration is failing.");
        }
        if (saveStatusErrorPayloadIds.size() > 0) {
            errorMessageBuilder.append(" Migration status(es) for payload(s) [");
            errorMessageBuilder.append(String.join(", ", saveStatusErrorPayloadIds));
            errorMessageBuilder.append("] could not be saved.");
        }
        return Optional.of(errorMessageBuilder.toString());
    }

    /**
     * Segments appear in the order migrated, already migrated, rejected, failing. Each one starts
     * with ". ", so the result starts with ". " whenever anything was recorded, and is "" when all
     * four lists are empty.
     */
    public String buildProcessingSummaryMessage() {
        StringBuilder result = new StringBuilder();
        appendLogIfCollectionNotEmpty(migratedPayloadIds, "migrated", result);
        appendLogIfCollectionNotEmpty(alreadyMigratedPayloadIds, "already migrated and therefore skipped", result);
        appendLogIfCollectionNotEmpty(rejectedPayloadIds, "rejected", result);
        appendLogIfCollectionNotEmpty(failingPayloadIds, "failing", result);
        return result.toString();
    }

    private void appendLogIfCollectionNotEmpty(final List<String> collection, String suffix, StringBuilder result) {
        if (!collection.isEmpty()) {
            // Joins with "," and no space, unlike the failure message. For example, migrated [p1,
            // p2] appends ". Payload(s) with id(s): [p1,p2] migrated".
            result.append(". Payload(s) with id(s): [")
                  .append(String.join(",", collection))
                  .append("] ")
                  .append(suffix);
        }
    }

}
