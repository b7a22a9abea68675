/*
 * Builds the database-facing migration objects from one set of collaborators fixed at
 * construction: name shorteners, a row mapper factory, field converter and parser registries, and
 * a custom field-to-column mapping. The input and output APIs and the status and schema
 * repositories each get a new DatabaseGateway made from the given DataSourceFactory, plus the
 * shared DbAccessGeneratorsFactory. No method caches its result, so repeated calls return new
 * instances that never share a gateway or converter. Calls need no particular order.
 */
package gw.expimp.configuration.factories;

import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.common.exporter.fieldconverter.FieldConvertersRegistry;
import gw.expimp.common.importer.fieldparser.FieldParserRegistry;
import gw.expimp.datafeed.DatabaseInputDbApi;
import gw.expimp.datafeed.DatabaseOutputDbApi;
import gw.expimp.datafeed.RowMapperFactory;
import gw.expimp.datafeed.dbmeta.DbMetaConverter;
import gw.expimp.datafeed.dbmeta.NameShortener;
import gw.expimp.datafeed.querygeneration.QueryGenerator;
import gw.expimp.dbaccess.DataSourceFactory;
import gw.expimp.dbaccess.DatabaseGateway;
import gw.expimp.dbaccess.DbAccessGeneratorsFactory;
import gw.expimp.dbaccess.DescribableTable;
import gw.expimp.schemaconsistency.DatabaseSchemaRepository;
import gw.expimp.schemaintegrity.SchemaIntegrityChecker;
import gw.expimp.workorchestration.dbpayloadprovider.PayloadStatusRepository;
import gw.expimp.workorchestration.statusreporter.DatabaseMigrationStatusRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

public final class BaseMigrationDbApiFactory {

    private final DbAccessGeneratorsFactory dbAccessGeneratorsFactory;
    private final NameShortener nameShortener;
    private final NameShortener fkNameShortener;
    private final RowMapperFactory rowMapperFactory;
    private final FieldConvertersRegistry fieldConvertersRegistry;
    private final FieldParserRegistry fieldParserRegistry;
    /**
     * Stored as given and handed to every DbMetaConverter this factory builds.
     */
    private final Map<String, String> customEntityFieldToDbMappingMap;

    public BaseMigrationDbApiFactory(DbAccessGeneratorsFactory dbAccessGeneratorsFactory,
                                     NameShortener nameShortener, NameShortener fkNameShortener,
                                     RowMapperFactory rowMapperFactory,
                                     FieldConvertersRegistry fieldConvertersRegistry,
                                     FieldParserRegistry fieldParserRegistry,
                                     Map<String, String> customEntityFieldToDbMappingMap) {
        this.dbAccessGeneratorsFactory = dbAccessGeneratorsFactory;
        this.nameShortener = nameShortener;
        this.fkNameShortener = fkNameShortener;
        this.rowMapperFactory = rowMapperFactory;
        this.fieldConvertersRegistry = fieldConvertersRegistry;
        this.fieldParserRegistry = fieldParserRegistry;
        this.customEntityFieldToDbMappingMap = customEntityFieldToDbMappingMap;
    }

    public DbAccessGeneratorsFactory dbAccessGeneratorsFactory() {
        return dbAccessGeneratorsFactory;
    }

    public final DatabaseInputDbApi inputMigrationDbApi(DataSourceFactory dataSourceFactory, Schema schema) {
        // queryGenerator() and dbMetaConverter() are called separately. The API therefore gets a
        // QueryGenerator holding one DbMetaConverter, plus a second, distinct converter built from
        // the same settings.
        return new DatabaseInputDbApi(gateway(dataSourceFactory), schema,
                rowMapperFactory, queryGenerator(), dbAccessGeneratorsFactory,
                dbMetaConverter());
    }

    public final DatabaseOutputDbApi outputMigrationDbApi(DataSourceFactory dataSourceFactory, Schema schema) {
        return new DatabaseOutputDbApi(gateway(dataSourceFactory), schema,
                rowMapperFactory, queryGenerator(), dbAccessGeneratorsFactory,
                dbMetaConverter());
    }

    public final QueryGenerator queryGenerator() {
        return new QueryGenerator(dbAccessGeneratorsFactory, dbMetaConverter());
    }

    public final DbMetaConverter dbMetaConverter() {
        return new DbMetaConverter(nameShortener, fkNameShortener, fieldConvertersRegistry,
                fieldParserRegistry, customEntityFieldToDbMappingMap);
    }

    public final PayloadStatusRepository payloadStatusRepository(DataSourceFactory dataSourceFactory, Schema schema) {
        // Served by a new DatabaseInputDbApi, because that class implements
        // PayloadStatusRepository. It shares no gateway with any API returned earlier.
        return inputMigrationDbApi(dataSourceFactory, schema);
    }

    public final DatabaseMigrationStatusRepository migrationStatusRepository(DataSourceFactory dataSourceFactory) {
        return new DatabaseMigrationStatusRepository(gateway(dataSourceFactory), dbAccessGeneratorsFactory);
    }

    public final DatabaseSchemaRepository schemaRepository(DataSourceFactory dataSourceFactory, Schema schema) {
        return new DatabaseSchemaRepository(schema, gateway(dataSourceFactory), dbAccessGeneratorsFactory);
    }

    /**
     * Unlike the builders above, this method is not final. Each call asks dataSourceFactory for
     * its data source and wraps it in a new gateway.
     */
    public DatabaseGateway gateway(DataSourceFactory dataSourceFactory) {
        return new DatabaseGateway(dataSourceFactory.dataSource());
    }

    public Schema schemaFrom(DescribableTable... tables) {
        // Each table becomes an entity definition. Collecting to a set drops definitions equal to
        // one already seen, so the same table passed twice yields one entry. The second set handed
        // to Schema is always empty, and with no arguments the schema has no definitions.
        return new Schema(Arrays.stream(tables)
                .map(DescribableTableToEntityDefinition::definition)
                .collect(Collectors.toSet()), Collections.emptySet());
    }

    public SchemaIntegrityChecker schemaIntegrityChecker(Schema schema) {
        return new SchemaIntegrityChecker(schema);
    }

}
