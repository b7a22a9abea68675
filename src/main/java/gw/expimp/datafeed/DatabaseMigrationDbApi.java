/*
 * Shared base for a migration database interface that can create its tables, read entity payloads
 * and drop tables. generate runs the DDL queries built from the schema. readPayloads splits the
 * ids into chunks, runs every generated select query for each chunk and converts the combined rows
 * into payloads. dropTablesExcluding lists existing tables through a catalog query, removes the
 * excluded names and runs the generated drop queries. All collaborators are final fields set once
 * in the constructor, and databasePurpose only labels log messages.
 */
package gw.expimp.datafeed;

import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.common.exporter.schema.jsonprint.JsonPrinter;
import gw.expimp.datafeed.dbmeta.DbMetaConverter;
import gw.expimp.datafeed.dbmeta.Row;
import gw.expimp.datafeed.dbmeta.SelectMeta;
import gw.expimp.datafeed.querygeneration.QueryGenerator;
import gw.expimp.dbaccess.DatabaseGateway;
import gw.expimp.dbaccess.DbAccessGeneratorsFactory;
import gw.expimp.dbaccess.RowMapper;
import gw.expimp.dbaccess.query.SelectAllTablesGenerator;
import gw.expimp.interfaceaccess.Reader;
import gw.expimp.interfacemanipulation.Generator;
import gw.expimp.interfacemanipulation.Purger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class DatabaseMigrationDbApi implements Reader, Generator, Purger {

    private static final Logger LOG = LoggerFactory.getLogger(DatabaseMigrationDbApi.class);

    /**
     * Caps the number of ids bound into one round of select queries. For example, 2,500 ids become
     * batches of 1,000, 1,000 and 500.
     */
    private static final int CHUNK_SIZE = 1_000;

    protected final DatabaseGateway databaseGateway;
    protected final Schema schema;
    private final RowMapperFactory rowMapperFactory;
    private final SelectAllTablesGenerator selectAllTablesGenerator;
    protected final QueryGenerator queryGenerator;
    private final DbMetaConverter dbMetaConverter;
    protected final DatabasePurpose databasePurpose;

    public DatabaseMigrationDbApi(DatabaseGateway databaseGateway,
                                  Schema schema,
                                  RowMapperFactory rowMapperFactory,
                                  QueryGenerator queryGenerator,
                                  DbAccessGeneratorsFactory dbAccessGeneratorsFactory,
                                  DbMetaConverter dbMetaConverter,
                                  DatabasePurpose databasePurpose) {
        this.databaseGateway = databaseGateway;
        this.schema = schema;
        this.rowMapperFactory = rowMapperFactory;
        this.queryGenerator = queryGenerator;
        // The table-listing generator is fetched once here and reused by every findAllTables call.
        selectAllTablesGenerator = dbAccessGeneratorsFactory.selectAllTablesGenerator();
        this.dbMetaConverter = dbMetaConverter;
        this.databasePurpose = databasePurpose;
    }

    @Override
    public final void generate() {
        LOG.debug("[{}] Generating - start", databasePurpose.toString());
        LOG.debug(new JsonPrinter(schema).entityDefinitionsAsString());
        // The queries run one by one in list order, so a later statement can depend on a table
        // created by an earlier one.
        List<String> queries = generateTablesQueries();
        for (String query: queries) {
            databaseGateway.executeUpdateQuery(query);
        }
        LOG.debug("[{}] Generating - completed successfully", databasePurpose.toString());
    }

    /**
     * Subclasses can override this hook to change the DDL that generate runs.
     */
    protected List<String> generateTablesQueries() {
        return queryGenerator.ddlQueries(schema);
    }

    @Override
    public EntityPayload readPayload(String payloadId) {
        LOG.debug("[{}] Reading payload id={} - start", databasePurpose.toString(), payloadId);
        Map<String, EntityPayload> payloads = readPayloads(Collections.singletonList(payloadId));
        LOG.debug("[{}] Reading payload id={} - completed successfully", databasePurpose.toString(), payloadId);
        // An empty result becomes an empty payload. If the map is non-empty but lacks this id, get
        // returns null.
        return payloads.size() == 0
                ? new EntityPayload(Collections.emptyList())
                : payloads.get(payloadId);
    }

    @Override
    public Map<String, EntityPayload> readPayloads(List<String> payloadIds) {
        // The guard avoids joining a possibly long id list when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("[{}] Reading payload ids={} - start",
                databasePurpose.toString(),
                String.join(",", payloadIds));
        }
        Map<String, EntityPayload> result = new HashMap<>();
        for (List<String> idsBatch: ListUtils.partition(payloadIds, CHUNK_SIZE)) {
            // Batches are merged with putAll, so a key returned by several batches keeps the value
            // from the last one.
            result.putAll(payloadsBatch(schema, idsBatch));
        }
        LOG.debug("[{}] Reading payload ids - completed successfully", databasePurpose.toString());
        return result;
    }

    private Map<String, EntityPayload> payloadsBatch(Schema schema, List<String> payloadIds) {
        // The batch size is passed so each query's parameter count matches the ids array bound
        // below. Each SelectMeta key also chooses the row mapper for its query's results.
        Map<SelectMeta, String> queries = queryGenerator.selectQueries(schema, payloadIds.size());
        List<Row> rows = queries.entrySet().stream()
                .flatMap(entry -> databaseGateway.executeSelectQuery(
                        entry.getValue(), payloadIds.toArray(), rowMapperFactory.mapper(entry.getKey())).stream())
                .collect(Collectors.toList());
        // Rows from every query in the batch are converted together, so one payload can gather
        // rows from several tables.
        return dbMetaConverter.rowsToPayload(rows, schema);
    }

    @Override
    public void dropTables() {
        dropTablesExcluding(Collections.emptyList());
    }

    @Override
    public void dropTablesExcluding(Collection<String> excludedTables) {
        LOG.debug("[{}] Dropping all tables - start", databasePurpose.toString());
        // Both the table names and the exclusions are upper-cased, so exclusion ignores case, and
        // removeAll drops every matching entry.
        List<String> toRemove = new LinkedList<>(findAllTables())
                .stream()
                .map(String::toUpperCase)
                .collect(Collectors.toList());
        toRemove.removeAll(excludedTables.stream()
                .map(String::toUpperCase)
                .collect(Collectors.toList()));
        Set<String> queries = queryGenerator.dropQueries(toRemove);
        queries.forEach(databaseGateway::executeUpdateQuery);
        LOG.debug("[{}] Dropping all tables - completed successfully", databasePurpose.toString());
    }

    @Override
    public List<String> findAllTables() {
        String findAllQuery = selectAllTablesGenerator.generateQuery();
        RowMapper<String> rowMapper = selectAllTablesGenerator.generateRowMapper();
        // The catalog query takes no bind parameters.
        return databaseGateway.executeSelectQuery(findAllQuery, new Object[]{}, rowMapper);
    }
}
