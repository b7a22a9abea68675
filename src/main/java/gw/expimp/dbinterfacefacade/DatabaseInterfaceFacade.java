/*
 * Gives one entry point to the migration's input and output database interfaces: creating and
 * dropping tables, bulk-inserting payloads, and reading payloads, payload statuses and migration
 * statuses, each delegated to an injected collaborator. Table creation is guarded: the schema
 * integrity check must report no errors, and each target database must hold exactly an allowed set
 * of tables before any generator runs. The allowed set is either no tables or only
 * PMT_MigrationStatus. The create, drop and insert operations log their start, log and rethrow any
 * exception, and log completion. Read methods delegate without logging.
 */
package gw.expimp.dbinterfacefacade;

import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.interfaceaccess.BulkWriter;
import gw.expimp.interfaceaccess.Reader;
import gw.expimp.interfaceaccess.Writer;
import gw.expimp.interfacemanipulation.Generator;
import gw.expimp.interfacemanipulation.Purger;
import gw.expimp.schemaintegrity.IntegrityError;
import gw.expimp.schemaintegrity.SchemaIntegrityChecker;
import gw.expimp.workorchestration.dbpayloadprovider.PayloadStatus;
import gw.expimp.workorchestration.dbpayloadprovider.PayloadStatusRepository;
import gw.expimp.workorchestration.statusreporter.MigrationStatus;
import gw.expimp.workorchestration.statusreporter.MigrationStatusRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseInterfaceFacade {

    private static final Logger LOG = LoggerFactory.getLogger(DatabaseInterfaceFacade.class);

    private final Reader inputReader;
    private final Reader outputReader;
    private final PayloadStatusRepository payloadStatusRepository;
    private final MigrationStatusRepository migrationStatusRepository;
    private final SchemaIntegrityChecker schemaIntegrityChecker;
    private final BulkWriter inputBulkWriter;
    private final Writer outputWriter;
    private final Purger inputDbPurger;
    private final Purger outputDbPurger;
    private final Generator[] generators;
    private final Schema outputInterfaceSchema;
    private final Schema generalSchema;

    public DatabaseInterfaceFacade(Reader inputMigrationDbApi, Reader outputMigrationDbApi, BulkWriter inputBulkWriter, Writer outputWriter, PayloadStatusRepository payloadStatusRepository, MigrationStatusRepository migrationStatusRepository, SchemaIntegrityChecker schemaIntegrityChecker, Purger inputDbPurger, Purger outputDbPurger, Generator[] generatorArray, Schema outputSchema, Schema generalSchema) {
        this.inputReader = inputMigrationDbApi;
        this.outputReader = outputMigrationDbApi;
        this.payloadStatusRepository = payloadStatusRepository;
        this.migrationStatusRepository = migrationStatusRepository;
        this.schemaIntegrityChecker = schemaIntegrityChecker;
        this.inputBulkWriter = inputBulkWriter;
        this.outputWriter = outputWriter;
        this.inputDbPurger = inputDbPurger;
        this.outputDbPurger = outputDbPurger;
        // The array is copied, so later changes to the caller's array do not change which
        // generators run or their order.
        generators = Arrays.copyOf(generatorArray, generatorArray.length);
        outputInterfaceSchema = outputSchema;
        this.generalSchema = generalSchema;
    }

    public void createDbTables() {
        LOG.info("Create database tables - start");
        try {
            // All checks run before any generator, so a failed check leaves both databases
            // untouched; a generator that throws stops the loop, and later generators do not run.
            checkSchemaIntegrity();
            checkDatabaseEmpty(inputDbPurger, "Input database interface");
            checkDatabaseEmpty(outputDbPurger, "Output database interface");
            for (Generator generator : generators) {
                generator.generate();
            }
        } catch (Exception e) {
            LOG.warn("Execution of create database tables failed with exception", e);
            throw e;
        }
        LOG.info("Create database tables - completed successfully");
    }

    public void dropAllDbTables() {
        LOG.info("Drop all database tables - start");
        try {
            // The input side is dropped first; if it throws, the output tables are not dropped.
            inputDbPurger.dropTables();
            outputDbPurger.dropTables();
        } catch (Exception e) {
            LOG.warn("Execution of drop all tables failed with exception", e);
            throw e;
        }
        LOG.info("Drop all database tables - completed successfully");
    }

    public void createDbTablesWithoutMigrationStatus() {
        LOG.info("Create database tables without migration status - start");
        try {
            checkSchemaIntegrity();
            checkDatabaseEmpty(inputDbPurger, "Input database interface");
            // isEqualCollection requires an exact match, so an output database with no tables at
            // all also fails here; it must contain PMT_MigrationStatus and nothing else.
            checkDatabaseContainsOnlyMigrationStatusTable(outputDbPurger, "Output database interface");
            generateDbTablesWithoutMigrationStatus();
        } catch (Exception e) {
            LOG.warn("Execution of create database tables without migration status failed with exception", e);
            throw e;
        }
        LOG.info("Create database tables without migration status - completed successfully");
    }

    public void dropDbTablesWithoutMigrationStatus() {
        LOG.info("Drop database tables without migration status - start");
        try {
            inputDbPurger.dropTables();
            // Keeping PMT_MigrationStatus lets recorded migration statuses survive. The output
            // database is then left in the state createDbTablesWithoutMigrationStatus expects.
            outputDbPurger.dropTablesExcluding(Collections.singletonList("PMT_MigrationStatus"));
        } catch (Exception e) {
            LOG.warn("Execution of drop database tables without migration status failed with exception", e);
            throw e;
        }
        LOG.info("Drop database tables without migration status - completed successfully");
    }

    public void insertPayloads(List<EntityPayload> payloads, List<String> payloadIds, List<String> groups) {
        LOG.info("Insert payloads - start");
        try {
            // The three lists are handed to the bulk writer unchanged; this method does not check
            // that their sizes match.
            inputBulkWriter.insertPayloads(payloads, payloadIds, groups);
        } catch (Exception e) {
            LOG.warn("Insert payloads failed with exception", e);
            throw e;
        }
        LOG.info("Insert payloads - completed successfully");
    }

    public List<String> findAllInputDbTables() {
        // Table names are returned as the purger reports them; only the emptiness checks compare
        // them case-insensitively.
        return inputDbPurger.findAllTables();
    }

    public List<String> findAllOutputDbTables() {
        return outputDbPurger.findAllTables();
    }

    public List<PayloadStatus> readPayloadStatusesByGroupId(String groupId) {
        return payloadStatusRepository.readPayloadStatusesByGroupId(groupId);
    }

    public List<MigrationStatus> readMigrationStatusByGroupId(String groupId) {
        return migrationStatusRepository.readByGroupId(groupId);
    }

    public void insertMigrationStatuses(List<MigrationStatus> migrationStatuses) {
        migrationStatusRepository.insert(migrationStatuses);
    }

    private void generateDbTablesWithoutMigrationStatus() {
        for (Generator generator : generators) {
            // Generators that report themselves as conditionally excluded are skipped; all other
            // generators run in array order.
            if (!generator.conditionallyExcluded()) {
                generator.generate();
            }
        }
    }

    private void checkSchemaIntegrity() {
        List<IntegrityError> integrityErrors = schemaIntegrityChecker.check();
        if (!integrityErrors.isEmpty()) {
            String message = "Unable to generate PMT Database Interface due to schema integrity errors:" + System.lineSeparator() +
                    integrityErrors.stream().map(Object::toString).collect(Collectors.joining(System.lineSeparator()));
            LOG.warn(message);
            throw new IllegalStateException(message);
        }
    }

    private void checkDatabaseEmpty(Purger migrationDbApi, String type) {
        // With an empty allowed list, any existing table makes the check fail.
        checkDatabaseContainsTables(migrationDbApi, Collections.emptyList(), type + " can only be generated on empty database.");
    }

    private void checkDatabaseContainsOnlyMigrationStatusTable(Purger migrationDbApi, String type) {
        checkDatabaseContainsTables(migrationDbApi, Collections.singletonList("PMT_MigrationStatus"), type + " can be generated on database with only PMT_MigrationStatus table.");
    }

    /**
     * findAllTables is queried on each call, so the check sees the database's current state, not a
     * cached one.
     */
    private void checkDatabaseContainsTables(Purger migrationDbApi, List<String> allowedTables, String errorMessage) {
        List<String> tables = migrationDbApi.findAllTables();
        if (!isEqualCollectionCaseInsensitive(tables, allowedTables)) {
            LOG.warn(errorMessage);
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Both lists are upper-cased and then compared as multisets: order is ignored but counts
     * matter. For example, [pmt_migrationstatus] matches [PMT_MigrationStatus], while
     * [PMT_MigrationStatus, pmt_migrationstatus] does not match [PMT_MigrationStatus].
     */
    private boolean isEqualCollectionCaseInsensitive(List<String> tables, List<String> allowedTables) {
        List<String> upperCaseTables = tables.stream().map(String::toUpperCase).collect(Collectors.toList());
        List<String> upperCaseAllowedTables = allowedTables.stream().map(String::toUpperCase).collect(Collectors.toList());
        return CollectionUtils.isEqualCollection(upperCaseTables, upperCaseAllowedTables);
    }

    public EntityPayload readInputPayload(String payloadId) {
        return inputReader.readPayload(payloadId);

    }

    public EntityPayload readOutputPayload(String payloadId) {
        return outputReader.readPayload(payloadId);
    }

    public Map<String, EntityPayload> readOutputPayloads(List<String> payloadIds) {
        // The whole id list goes to the output reader in one call, and its map is returned as is.
        return outputReader.readPayloads(payloadIds);

    }

    public Schema outputSchema(){
        // The schema passed to the constructor as outputSchema is returned here.
        return outputInterfaceSchema;
    }

    public Schema inputSchema(){
        // The constructor's generalSchema argument is what is returned as the input schema.
        return generalSchema;
    }

    public Writer getOutputWriter() {
        // Writes made through this writer bypass the facade, so they get none of its start,
        // failure or completion logging.
        return outputWriter;
    }
}
