/*
 * Holds the seven collaborators a migration run needs, in final fields set once by the constructor
 * and read through getters. GeneralMigrationWorkQueue reads them for three jobs. To find targets
 * it uses the schema consistency checker and both status repositories. To execute a group it uses
 * the migration, retry policy, payload-migrated check, reader and migration status repository.
 * After commit it uses the payload status repository to mark groups queued.
 */
package gw.expimp.workorchestration;

import gw.expimp.interfaceaccess.Reader;
import gw.expimp.pmt.migration.Migration;
import gw.expimp.schemaconsistency.SchemaConsistencyChecker;
import gw.expimp.workorchestration.dbpayloadprovider.PayloadStatusRepository;
import gw.expimp.workorchestration.statusreporter.MigrationStatusRepository;

public class MigrationComponents {
    private final Migration migration;
    private final ShouldRetryWorkItemOnException shouldRetryWorkItemOnException;
    private final MigrationStatusRepository migrationStatusRepository;
    private final PayloadStatusRepository payloadStatusRepository;
    private final Reader inputReader;
    private final SchemaConsistencyChecker schemaConsistencyChecker;
    private final IsPayloadMigrated isPayloadMigrated;

    /**
     * No argument is checked for null, so a null component only shows up when a caller uses it.
     * Here the payload status repository comes before the migration status repository, unlike in
     * the field order, but their distinct types stop a swapped call from compiling.
     */
    public MigrationComponents(Migration _migration,
                               ShouldRetryWorkItemOnException _shouldRetryWorkItemOnException,
                               PayloadStatusRepository _payloadStatusRepository,
                               MigrationStatusRepository _migrationStatusRepository,
                               Reader _inputReader,
                               SchemaConsistencyChecker _schemaConsistencyChecker,
                               IsPayloadMigrated _isPayloadMigrated) {
        migration = _migration;
        shouldRetryWorkItemOnException = _shouldRetryWorkItemOnException;
        payloadStatusRepository = _payloadStatusRepository;
        migrationStatusRepository = _migrationStatusRepository;
        inputReader = _inputReader;
        schemaConsistencyChecker = _schemaConsistencyChecker;
        isPayloadMigrated = _isPayloadMigrated;
    }

    public Migration getMigration() {
        return migration;
    }

    public ShouldRetryWorkItemOnException getShouldRetryWorkItemOnException() {
        return shouldRetryWorkItemOnException;
    }

    public MigrationStatusRepository getMigrationStatusRepository() {
        return migrationStatusRepository;
    }

    public IsPayloadMigrated getIsPayloadMigrated() {
        return isPayloadMigrated;
    }

    public SchemaConsistencyChecker getSchemaConsistencyChecker() {
        return schemaConsistencyChecker;
    }

    public PayloadStatusRepository getPayloadStatusRepository() {
        return payloadStatusRepository;
    }

    public Reader getInputReader() {
        return inputReader;
    }
}
