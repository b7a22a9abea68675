/*
 * Wires the migration and database interface components over one schema, read from the classpath
 * resource pmt-schema.json when the object is constructed. Both factory methods build fresh input
 * and output database APIs from the given data source factories through one shared
 * BaseMigrationDbApiFactory. Each then hands the same API objects to several parameters of the
 * facade or components it returns.
 */
package gw.expimp.configuration;

import com.google.common.base.Throwables;

import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.common.exporter.fieldconverter.FieldConvertersRegistry;
import gw.expimp.common.importer.fieldparser.FieldParserRegistry;
import gw.expimp.configuration.factories.BaseMigrationDbApiFactory;
import gw.expimp.datafeed.ColumnsRowMapperFactory;
import gw.expimp.datafeed.DatabaseInputDbApi;
import gw.expimp.datafeed.DatabaseOutputDbApi;
import gw.expimp.datafeed.dbmeta.NameShortener;
import gw.expimp.dbaccess.DataSourceFactory;
import gw.expimp.dbaccess.DbAccessGeneratorsFactory;
import gw.expimp.dbinterfacefacade.DatabaseInterfaceFacade;
import gw.expimp.interfacemanipulation.Generator;
import gw.expimp.pmt.migration.AccountMigration;
import gw.expimp.schemaconsistency.SchemaConsistencyChecker;
import gw.expimp.serialization.schema.SerializableSchema;
import gw.expimp.serialization.serializer.simple.PmtJsonSerializer;
import gw.expimp.workorchestration.MigrationComponents;
import gw.expimp.workorchestration.statusreporter.DatabaseMigrationStatusRepository;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Collections;

/**
 * The database interface and migration components over the account schema of {@code pmt-schema.json}:
 * payloads, payload statuses and the schema in the input database, migrated payloads and migration statuses
 * in the output database.
 */
public class DefaultMigrationConfiguration implements MigrationComponentsConfiguration, DatabaseInterfaceConfiguration {

    private static final String SCHEMA_RESOURCE = "pmt-schema.json";
    /**
     * The two limits go to separate NameShortener instances: 30 for names in general and 25 for
     * foreign key names.
     */
    private static final int MAX_NAME_LENGTH = 30;
    private static final int MAX_FOREIGN_KEY_NAME_LENGTH = 25;

    private final BaseMigrationDbApiFactory factory = new BaseMigrationDbApiFactory(new DbAccessGeneratorsFactory(),
            new NameShortener(MAX_NAME_LENGTH), new NameShortener(MAX_FOREIGN_KEY_NAME_LENGTH), new ColumnsRowMapperFactory(),
            new FieldConvertersRegistry(), new FieldParserRegistry(), Collections.emptyMap());
    /**
     * Read once per instance during field initialization, so an unreadable resource makes
     * construction fail.
     */
    private final Schema schema = readSchema();

    @Override
    public DatabaseInterfaceFacade databaseInterfaceFacade(DataSourceFactory inputDataSourceFactory, DataSourceFactory outputDataSourceFactory) {
        // Each call creates its own API and repository instances; nothing is cached between calls
        // or shared with migrationComponents.
        final DatabaseInputDbApi inputDbApi = factory.inputMigrationDbApi(inputDataSourceFactory, schema);
        final DatabaseOutputDbApi outputDbApi = factory.outputMigrationDbApi(outputDataSourceFactory, schema);
        final DatabaseMigrationStatusRepository migrationStatusRepository = factory.migrationStatusRepository(outputDataSourceFactory);
        return new DatabaseInterfaceFacade(inputDbApi, outputDbApi, inputDbApi, outputDbApi, inputDbApi, migrationStatusRepository,
                factory.schemaIntegrityChecker(schema), inputDbApi, outputDbApi,
                new Generator[]{inputDbApi, outputDbApi, factory.schemaRepository(inputDataSourceFactory, schema), migrationStatusRepository},
                schema, schema);
    }

    @Override
    public DbAccessGeneratorsFactory dbAccessGeneratorsFactory() {
        return factory.dbAccessGeneratorsFactory();
    }

    @Override
    public MigrationComponents migrationComponents(DataSourceFactory inputDataSourceFactory, DataSourceFactory outputDataSourceFactory) {
        final DatabaseInputDbApi inputDbApi = factory.inputMigrationDbApi(inputDataSourceFactory, schema);
        final DatabaseOutputDbApi outputDbApi = factory.outputMigrationDbApi(outputDataSourceFactory, schema);
        // AccountMigration gets the schema and this call's output API. The exception predicate is
        // true when any throwable in the causal chain, the exception itself included, is an
        // SQLException. The consistency checker gets the schema repository and a supplier that
        // always returns this instance's schema. The last predicate is true when the output
        // database already holds at least one entity for the payload's id, and it reads afresh on
        // each test.
        return new MigrationComponents(
                new AccountMigration(schema, outputDbApi),
                exception -> Throwables.getCausalChain(exception).stream().anyMatch(SQLException.class::isInstance),
                inputDbApi,
                factory.migrationStatusRepository(outputDataSourceFactory),
                inputDbApi,
                new SchemaConsistencyChecker(factory.schemaRepository(inputDataSourceFactory, schema), () -> schema),
                payload -> !outputDbApi.readPayload(payload.getPayloadId()).getEntities().isEmpty());
    }

    private static Schema readSchema() {
        // Try-with-resources closes the stream, which is read whole as UTF-8, deserialized into
        // SerializableSchema and converted to a Schema.
        try (InputStream stream = DefaultMigrationConfiguration.class.getClassLoader().getResourceAsStream(SCHEMA_RESOURCE)) {
            return new PmtJsonSerializer().deserialize(new String(stream.readAllBytes(), StandardCharsets.UTF_8), SerializableSchema.class).toSchema();
        } catch (IOException e) {
            // Only IOException is rewrapped, as an unchecked exception so that field
            // initialization can call this method.
            throw new UncheckedIOException("Unable to read " + SCHEMA_RESOURCE, e);
        }
    }
}
