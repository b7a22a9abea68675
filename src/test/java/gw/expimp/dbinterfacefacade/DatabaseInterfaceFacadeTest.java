/*
 * Exercises the database interface facade over a pair of fresh in-memory databases. The tests
 * cover which tables it creates and drops on the input and output sides, how payloads round-trip
 * through the input tables, how payload statuses move from new to queued by group, and how the
 * output writer replaces one payload. Every test starts from a freshly created interface, so table
 * creation is part of each setup.
 */
package gw.expimp.dbinterfacefacade;

import static gw.expimp.TestPayloads.entity;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gw.expimp.TestDatabases;
import gw.expimp.TestPayloads;
import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.dbaccess.DataSourceFactory;
import gw.expimp.workorchestration.dbpayloadprovider.PayloadStatus;
import gw.expimp.workorchestration.dbpayloadprovider.PayloadStatusRepository;
import gw.expimp.workorchestration.statusreporter.MigrationStatus;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DatabaseInterfaceFacadeTest {

    /**
     * Entity tables that both sides get, kept in upper case to match the upper-cased names the
     * tests compare.
     */
    private static final Set<String> ENTITY_TABLES = Set.of("ACCOUNT", "CONTACT", "ADDRESS", "CONTACTADDRESS");

    private DataSourceFactory input;
    private DataSourceFactory output;
    private DatabaseInterfaceFacade facade;

    @BeforeEach
    void setUp() {
        input = TestDatabases.newDatabase();
        output = TestDatabases.newDatabase();
        facade = TestDatabases.CONFIGURATION.databaseInterfaceFacade(input, output);
        // Runs before every test, so each test begins with both interfaces in place and empty.
        facade.createDbTables();
    }

    @Test
    void createDbTablesMakesBothInterfacesOnlyOnEmptyDatabases() throws Exception {
        // The input side adds payload-status and schema tables to the four entity tables, and the
        // output side adds a migration-status table.
        assertEquals(with(ENTITY_TABLES, "PMT_PAYLOADSTATUS", "PMT_SCHEMA"), upper(facade.findAllInputDbTables()));
        assertEquals(with(ENTITY_TABLES, "PMT_MIGRATIONSTATUS"), upper(facade.findAllOutputDbTables()));
        // Joins index metadata with index columns and expects exactly one index entry covering
        // PMT_GROUPID on PMT_PAYLOADSTATUS.
        try (Connection connection = input.dataSource().getConnection();
             ResultSet indexes = connection.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.INDEXES I"
                     + " JOIN INFORMATION_SCHEMA.INDEX_COLUMNS C ON I.INDEX_NAME = C.INDEX_NAME AND I.TABLE_NAME = C.TABLE_NAME"
                     + " WHERE I.TABLE_NAME = 'PMT_PAYLOADSTATUS' AND C.COLUMN_NAME = 'PMT_GROUPID'")) {
            indexes.next();
            assertEquals(1, indexes.getInt(1));
        }
        // A second call fails because the tables from setUp already exist, and creation is refused
        // unless the database is empty.
        final IllegalStateException refused = assertThrows(IllegalStateException.class, facade::createDbTables);
        assertTrue(refused.getMessage().contains("can only be generated on empty database"));
    }

    @Test
    void recreatingWithoutMigrationStatusKeepsStatusesAndDropAllEmptiesBoth() {
        // A status written before the drop must survive it; the rest of the test checks that.
        facade.insertMigrationStatuses(List.of(new MigrationStatus("p1", "g1", MigrationStatus.MIGRATED, "done")));
        // Drops every input table and every output table except the migration status one.
        facade.dropDbTablesWithoutMigrationStatus();
        assertEquals(Set.of(), upper(facade.findAllInputDbTables()));
        assertEquals(Set.of("PMT_MIGRATIONSTATUS"), upper(facade.findAllOutputDbTables()));

        // Recreates the other tables around the kept migration status table, after which the
        // status row reads back field for field.
        facade.createDbTablesWithoutMigrationStatus();
        assertEquals(with(ENTITY_TABLES, "PMT_PAYLOADSTATUS", "PMT_SCHEMA"), upper(facade.findAllInputDbTables()));
        assertEquals(with(ENTITY_TABLES, "PMT_MIGRATIONSTATUS"), upper(facade.findAllOutputDbTables()));
        final List<MigrationStatus> statuses = facade.readMigrationStatusByGroupId("g1");
        assertEquals(1, statuses.size());
        assertEquals("p1", statuses.get(0).getPayloadId());
        assertEquals(MigrationStatus.MIGRATED, statuses.get(0).getStatus());
        assertEquals("done", statuses.get(0).getMessage());

        // Drops everything, the migration status table included, leaving both sides with no
        // tables.
        facade.dropAllDbTables();
        assertEquals(List.of(), facade.findAllInputDbTables());
        assertEquals(List.of(), facade.findAllOutputDbTables());
    }

    @Test
    void insertedPayloadsReadBackAsTheyWentIn() {
        // NumEmployees is given a null value to show that a null field is not stored: it reads
        // back as absent, equal to a payload built without it.
        final EntityPayload second = new EntityPayload(List.of(entity("Account", "a2", null, "AccountNumber", "ACC-2", "NumEmployees", null)));
        // The three lists are parallel: payload i gets payload id i and group id i.
        facade.insertPayloads(List.of(TestPayloads.account(), second), List.of("p1", "p2"), List.of("g1", "g1"));

        // The payload reads back equal to a freshly built copy across every field type, the parent
        // links and the foreign key.
        assertEquals(TestPayloads.account(), facade.readInputPayload("p1"));
        final Entity account = facade.readInputPayload("p2").getEntities().iterator().next();
        assertTrue(account.getFields().stream().noneMatch(field -> field.getName().equals("NumEmployees")));
        assertEquals(new EntityPayload(List.of(entity("Account", "a2", null, "AccountNumber", "ACC-2"))), facade.readInputPayload("p2"));
        // An unknown payload id gives an empty payload, not null or an exception.
        assertEquals(new EntityPayload(List.of()), facade.readInputPayload("none"));
    }

    @Test
    void insertingNoPayloadsWritesNothing() {
        // Empty lists are accepted and leave group g1 with no statuses.
        facade.insertPayloads(List.of(), List.of(), List.of());
        assertEquals(List.of(), facade.readPayloadStatusesByGroupId("g1"));
    }

    @Test
    void payloadStatusesAreNewUntilTheirGroupIsQueued() {
        final EntityPayload payload = new EntityPayload(List.of(entity("Account", "a", null, "AccountNumber", "A")));
        // p1 and p2 share g1 while p3 is in g2, so queueing g1 must leave p3 as NEW.
        facade.insertPayloads(List.of(payload, payload, payload), List.of("p1", "p2", "p3"), List.of("g1", "g1", "g2"));
        // The status repository comes from migration components over the same two databases, so
        // its update shows through the facade.
        final PayloadStatusRepository repository = TestDatabases.CONFIGURATION.migrationComponents(input, output).getPayloadStatusRepository();

        assertEquals(Map.of("p1", PayloadStatus.NEW, "p2", PayloadStatus.NEW), statuses(facade.readPayloadStatusesByGroupId("g1")));
        repository.updateGroupToQueued("g1");
        assertEquals(Map.of("p1", PayloadStatus.QUEUED, "p2", PayloadStatus.QUEUED), statuses(facade.readPayloadStatusesByGroupId("g1")));
        assertEquals(Map.of("p3", PayloadStatus.NEW), statuses(facade.readPayloadStatusesByGroupId("g2")));
    }

    @Test
    void insertOrReplacePayloadReplacesOnlyThatPayload() {
        // The first version of p1 has an account and a contact, while the replacement has only an
        // account with the same id, so any leftover contact row would break the equality check.
        final EntityPayload first = new EntityPayload(List.of(entity("Account", "a1", null, "AccountNumber", "FIRST"),
                entity("Contact", "c1", TestPayloads.ref("Account", "a1"), "LastName", "Doe")));
        final EntityPayload second = new EntityPayload(List.of(entity("Account", "a1", null, "AccountNumber", "SECOND")));
        facade.getOutputWriter().insertOrReplacePayload(first, "p1");
        // p2 is written between the two writes of p1 and must come back untouched.
        facade.getOutputWriter().insertOrReplacePayload(TestPayloads.account(), "p2");
        facade.getOutputWriter().insertOrReplacePayload(second, "p1");

        assertEquals(second, facade.readOutputPayload("p1"));
        assertEquals(TestPayloads.account(), facade.readOutputPayload("p2"));
    }

    private static Set<String> upper(List<String> tables) {
        return tables.stream().map(String::toUpperCase).collect(Collectors.toSet());
    }

    private static Set<String> with(Set<String> tables, String... more) {
        // Returns a new set holding the given names plus the extra ones.
        return Stream.concat(tables.stream(), Arrays.stream(more)).collect(Collectors.toSet());
    }

    private static Map<String, String> statuses(List<PayloadStatus> statuses) {
        // toMap throws on a repeated payload id, so a duplicate status in a group would fail the
        // test.
        return statuses.stream().collect(Collectors.toMap(PayloadStatus::getPayloadId, PayloadStatus::getStatus));
    }
}
