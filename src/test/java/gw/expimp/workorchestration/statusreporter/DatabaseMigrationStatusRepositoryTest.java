/*
 * Tests DatabaseMigrationStatusRepository on fresh test databases. It covers inserts, reads by
 * group and by payload ids, single and batch status updates, the group-wide change from FAILING to
 * FAILED, and counts per status. setUp creates the tables and takes the repository from the
 * configured migration components.
 */
package gw.expimp.workorchestration.statusreporter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gw.expimp.TestDatabases;
import gw.expimp.dbaccess.DataSourceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DatabaseMigrationStatusRepositoryTest {

    private DatabaseMigrationStatusRepository repository;

    @BeforeEach
    void setUp() {
        final DataSourceFactory input = TestDatabases.newDatabase();
        final DataSourceFactory output = TestDatabases.newDatabase();
        TestDatabases.CONFIGURATION.databaseInterfaceFacade(input, output).createDbTables();
        // The cast throws ClassCastException if the configuration supplies another repository
        // implementation.
        repository = (DatabaseMigrationStatusRepository) TestDatabases.CONFIGURATION.migrationComponents(input, output).getMigrationStatusRepository();
    }

    @Test
    void readsInsertedStatusesByGroupAndByMoreThanAThousandPayloadIds() {
        // 1005 statuses, p0 to p1004: even i go to group "even", odd i to group "odd", and the
        // message is "m" plus i.
        final List<MigrationStatus> statuses = IntStream.range(0, 1_005)
                .mapToObj(i -> new MigrationStatus("p" + i, i % 2 == 0 ? "even" : "odd", MigrationStatus.QUEUED, "m" + i))
                .collect(Collectors.toList());
        repository.insert(statuses);

        // All 1005 ids are passed in one call, which exceeds a thousand; every status must still
        // be read back.
        final List<MigrationStatus> read = repository.readByPayloadIds(statuses.stream().map(MigrationStatus::getPayloadId).toArray(String[]::new));
        assertEquals(1_005, read.size());
        // describe keys by payload id, so the comparison ignores the order the database returns.
        assertEquals(describe(statuses), describe(read));
        // The odd numbers 1 to 1003 make 502 rows.
        assertEquals(502, repository.readByGroupId("odd").size());
        assertEquals("odd", repository.readByGroupId("odd").get(0).getGroupId());
    }

    @Test
    void updatesStatusAndMessage() {
        // The two-argument constructor is used for the inserts, and the statuses and messages are
        // then set by the updates below.
        repository.insert(List.of(new MigrationStatus("p1", "g"), new MigrationStatus("p2", "g"), new MigrationStatus("p3", "g")));
        repository.updateStatus(new MigrationStatus("p1", "g", MigrationStatus.FAILING, "boom"));
        repository.updateStatuses(List.of(new MigrationStatus("p2", "g", MigrationStatus.MIGRATED, "ok"),
                new MigrationStatus("p3", "g", MigrationStatus.REJECTED, "no")));

        // Both the single update and the batch update change the status and the message.
        assertEquals(Map.of("p1", "FAILING boom", "p2", "MIGRATED ok", "p3", "REJECTED no"), describe(repository.readByGroupId("g")));
    }

    @Test
    void updateFailingToFailedChangesOnlyFailingOfThatGroup() {
        repository.insert(List.of(new MigrationStatus("p1", "g1", MigrationStatus.FAILING, "x"),
                new MigrationStatus("p2", "g1", MigrationStatus.MIGRATED, "y"),
                new MigrationStatus("p3", "g2", MigrationStatus.FAILING, "z")));
        // Only FAILING rows of g1 change: p2 stays MIGRATED, and p3 in g2 stays FAILING.
        repository.updateFailingToFailed("g1");

        assertEquals(Map.of("p1", "FAILED x", "p2", "MIGRATED y"), describe(repository.readByGroupId("g1")));
        assertEquals(Map.of("p3", "FAILING z"), describe(repository.readByGroupId("g2")));
    }

    @Test
    void countsByStatus() {
        final List<MigrationStatus> statuses = new ArrayList<>();
        // Kind number k gets k + 1 rows: QUEUED 1, MIGRATED 2, FAILED 3, REJECTED 4, FAILING 5,
        // with ids such as "FAILED2".
        final String[] kinds = {MigrationStatus.QUEUED, MigrationStatus.MIGRATED, MigrationStatus.FAILED, MigrationStatus.REJECTED,
                MigrationStatus.FAILING};
        for (int kind = 0; kind < kinds.length; kind++) {
            for (int i = 0; i <= kind; i++) {
                statuses.add(new MigrationStatus(kinds[kind] + i, "g", kinds[kind], ""));
            }
        }
        repository.insert(statuses);

        // The total, 1 + 2 + 3 + 4 + 5 = 15, includes the five FAILING rows, which have no count
        // checked here.
        assertEquals(15, repository.countAll());
        assertEquals(1, repository.countQueued());
        assertEquals(2, repository.countMigrated());
        assertEquals(3, repository.countFailed());
        assertEquals(4, repository.countRejected());
    }

    private static Map<String, String> describe(List<MigrationStatus> statuses) {
        // toMap throws IllegalStateException if a payload id appears twice.
        return statuses.stream().collect(Collectors.toMap(MigrationStatus::getPayloadId,
                status -> status.getStatus() + " " + status.getMessage()));
    }
}
