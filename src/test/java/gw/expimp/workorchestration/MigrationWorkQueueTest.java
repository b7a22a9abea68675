/*
 * Tests PolicyMigrationWorkQueue end to end on fresh input and output databases. Payloads are
 * inserted into the input tables; run() queues the new ones, calls the Migration registered in the
 * singleton MigrationComponentsHolder, and records payload and migration statuses per group. use()
 * swaps in a test migration and a fixed already-migrated answer while keeping the configured
 * repositories, reader and retry rule. The tests cover normal migration, an empty payload ending
 * REJECTED, retryable failures, non-retryable failures, and payloads that were already migrated.
 */
package gw.expimp.workorchestration;

import static gw.expimp.TestDatabases.CONFIGURATION;
import static gw.processes.WorkQueueBase.MAX_ATTEMPTS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gw.expimp.TestDatabases;
import gw.expimp.TestPayloads;
import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.dbaccess.DataSourceFactory;
import gw.expimp.dbinterfacefacade.DatabaseInterfaceFacade;
import gw.expimp.pmt.migration.Migration;
import gw.expimp.workorchestration.dbpayloadprovider.PayloadStatus;
import gw.expimp.workorchestration.statusreporter.MigrationStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MigrationWorkQueueTest {

    private final DataSourceFactory input = TestDatabases.newDatabase();
    private final DataSourceFactory output = TestDatabases.newDatabase();
    private final DatabaseInterfaceFacade facade = CONFIGURATION.databaseInterfaceFacade(input, output);
    /**
     * Filled by the test migrations, one entry per call, so its size counts how often the
     * migration ran.
     */
    private final List<String> statusesSeenByMigration = new ArrayList<>();

    @BeforeEach
    void createTables() {
        facade.createDbTables();
    }

    @AfterEach
    void clear() {
        // The holder is a static singleton, so components left set would leak into later tests.
        MigrationComponentsHolder.INSTANCE.setMigrationComponents(null);
        input.destroy();
        output.destroy();
    }

    @Test
    void runQueuesAndMigratesNewPayloadsOnce() {
        final Migration migration = CONFIGURATION.migrationComponents(input, output).getMigration();
        use(payload -> {
            // Records the payload status and the migration status as the migration sees them at
            // the moment it is called, joined by "/".
            statusesSeenByMigration.add(payloadStatuses().get(payload.getPayloadId()) + "/" + migrationStatuses().get(payload.getPayloadId()));
            migration.execute(payload);
        }, false);
        // P2 is an empty payload. Both payloads share group "G" because the status helpers read by
        // group.
        facade.insertPayloads(List.of(TestPayloads.account(), new EntityPayload(List.of())), List.of("P1", "P2"), List.of("G", "G"));
        assertEquals(Map.of("P1", PayloadStatus.NEW, "P2", PayloadStatus.NEW), payloadStatuses());

        new PolicyMigrationWorkQueue().run();

        // Only P1 reached the migration, and at that point both of its statuses were QUEUED. P2
        // ended REJECTED without the migration being called.
        assertEquals(List.of("QUEUED/QUEUED"), statusesSeenByMigration);
        assertEquals(Map.of("P1", MigrationStatus.MIGRATED, "P2", MigrationStatus.REJECTED), migrationStatuses());
        final EntityPayload migrated = facade.readOutputPayload("P1");
        // Maps each output id to the input id of the account entity of the same type. This relies
        // on unique output ids and on the first entity of each type.
        final Map<String, String> inputIds = migrated.getEntities().stream().collect(Collectors.toMap(Entity::getId,
                entity -> TestPayloads.account().getByType(entity.getEntityType()).get(0).getId()));
        // For example, input ids end up as "<beanID>_P1" in the output.
        assertTrue(inputIds.keySet().stream().allMatch(id -> id.endsWith("_P1")), inputIds::toString);
        // Replacing the output ids with the input ids must reproduce the original account payload
        // exactly.
        assertEquals(TestPayloads.account(), TestPayloads.withIds(migrated, reference -> inputIds.get(reference.getId())));

        // A second run finds no new payloads: the migration is not called again and the statuses
        // stay the same.
        new PolicyMigrationWorkQueue().run();

        assertEquals(1, statusesSeenByMigration.size());
        assertEquals(Map.of("P1", MigrationStatus.MIGRATED, "P2", MigrationStatus.REJECTED), migrationStatuses());
    }

    @Test
    void retryableFailureIsRetriedUntilAttemptsAreSpentThenFailed() {
        // A RuntimeException that wraps an SQLException is treated as retryable by the configured
        // retry rule, and the final status is FAILED.
        assertEquals(MigrationStatus.FAILED, runFailing(new RuntimeException(new SQLException("connection lost"))));
        // The expected sequence is QUEUED on the first attempt, then FAILING on each of the
        // MAX_ATTEMPTS - 1 retries. For example, with MAX_ATTEMPTS = 3 it is [QUEUED, FAILING,
        // FAILING].
        final List<String> retried = new ArrayList<>(Collections.nCopies(MAX_ATTEMPTS - 1, MigrationStatus.FAILING));
        retried.add(0, MigrationStatus.QUEUED);
        assertEquals(retried, statusesSeenByMigration);
    }

    @Test
    void nonRetryableFailureRejectsAfterOneAttempt() {
        // An IllegalStateException is not retried: there is one call, and the status is REJECTED.
        assertEquals(MigrationStatus.REJECTED, runFailing(new IllegalStateException("invalid account")));
        assertEquals(List.of(MigrationStatus.QUEUED), statusesSeenByMigration);
    }

    @Test
    void alreadyMigratedPayloadIsMarkedMigratedWithoutMigrating() {
        // This migration records the payload id only if it is called; the already-migrated check
        // answers true for every payload.
        use(payload -> statusesSeenByMigration.add(payload.getPayloadId()), true);
        facade.insertPayloads(List.of(TestPayloads.account()), List.of("P1"), List.of("G"));

        new PolicyMigrationWorkQueue().run();

        assertEquals(List.of(), statusesSeenByMigration);
        assertEquals(Map.of("P1", MigrationStatus.MIGRATED), migrationStatuses());
    }

    /**
     * Each attempt records the migration status it sees, then throws the given exception.
     */
    private String runFailing(RuntimeException exception) {
        use(payload -> {
            statusesSeenByMigration.add(migrationStatuses().get(payload.getPayloadId()));
            throw exception;
        }, false);
        facade.insertPayloads(List.of(TestPayloads.account()), List.of("P1"), List.of("G"));
        new PolicyMigrationWorkQueue().run();
        return migrationStatuses().get("P1");
    }

    private void use(Migration migration, boolean alreadyMigrated) {
        final MigrationComponents components = CONFIGURATION.migrationComponents(input, output);
        // Keeps every configured component except the migration and the already-migrated check,
        // which here ignores the payload.
        MigrationComponentsHolder.INSTANCE.setMigrationComponents(new MigrationComponents(migration,
                components.getShouldRetryWorkItemOnException(), components.getPayloadStatusRepository(),
                components.getMigrationStatusRepository(), components.getInputReader(), components.getSchemaConsistencyChecker(),
                payload -> alreadyMigrated));
    }

    /**
     * Payload statuses of group "G", keyed by payload id.
     */
    private Map<String, String> payloadStatuses() {
        return facade.readPayloadStatusesByGroupId("G").stream()
                .collect(Collectors.toMap(PayloadStatus::getPayloadId, PayloadStatus::getStatus));
    }

    /**
     * Migration statuses of group "G", keyed by payload id.
     */
    private Map<String, String> migrationStatuses() {
        return facade.readMigrationStatusByGroupId("G").stream()
                .collect(Collectors.toMap(MigrationStatus::getPayloadId, MigrationStatus::getStatus));
    }
}
