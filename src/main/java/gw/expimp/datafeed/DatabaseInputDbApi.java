/*
 * Input-side migration database API that adds payload storage and a payload status table,
 * PMT_PayloadStatus, to the shared base behaviour; each row of that table holds a payload id, its
 * group and a status text. insertPayloads writes entity rows together with their status rows
 * marked "NEW" in one gateway call. Readers fetch statuses by group or all rows still "NEW", and
 * updateGroupToQueued moves a whole group to "QUEUED". Table creation extends the base DDL with
 * the status table and its indexes, and all SQL comes from generators taken once in the
 * constructor.
 */
package gw.expimp.datafeed;

import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.datafeed.dbmeta.DbMetaConverter;
import gw.expimp.datafeed.querygeneration.InsertPayloadsQueriesGenerator;
import gw.expimp.datafeed.querygeneration.QueryGenerator;
import gw.expimp.dbaccess.DatabaseGateway;
import gw.expimp.dbaccess.DbAccessGeneratorsFactory;
import gw.expimp.dbaccess.QueryInstance;
import gw.expimp.dbaccess.RowMapper;
import gw.expimp.dbaccess.query.Column;
import gw.expimp.dbaccess.query.CommonColumns;
import gw.expimp.dbaccess.query.DdlStatementsGenerator;
import gw.expimp.dbaccess.query.InsertGenerator;
import gw.expimp.dbaccess.query.SelectGenerator;
import gw.expimp.dbaccess.query.UpdateGenerator;
import gw.expimp.interfaceaccess.BulkWriter;
import gw.expimp.workorchestration.RepositoryCommonColumns;
import gw.expimp.workorchestration.dbpayloadprovider.PayloadStatus;
import gw.expimp.workorchestration.dbpayloadprovider.PayloadStatusRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseInputDbApi extends DatabaseMigrationDbApi implements PayloadStatusRepository, BulkWriter {

    private static final Logger LOG = LoggerFactory.getLogger(DatabaseInputDbApi.class);

    // payload status table
    public static final String PAYLOAD_STATUS_TABLE_NAME = "PMT_PayloadStatus";
    /**
     * These definitions are used only for DDL. The queries and the row mapper address the same
     * columns through the name constants below, so those constants must match the names these
     * definitions produce.
     */
    private static final List<Column> PAYLOAD_STATUS_TABLE_COLUMNS = Arrays.asList(
            CommonColumns.payloadIdPrimaryKey(),
            RepositoryCommonColumns.groupIdWithIndex(),
            RepositoryCommonColumns.status());
    private static final String PAYLOAD_ID = "PMT_PayloadId";
    private static final String GROUP_ID = "PMT_GroupId";
    private static final String STATUS = "PMT_Status";

    private final SelectGenerator selectGenerator;
    private final InsertGenerator insertGenerator;
    private final UpdateGenerator updateGenerator;
    private final DdlStatementsGenerator ddlStatementsGenerator;
    private final InsertPayloadsQueriesGenerator insertPayloadsQueriesGenerator;

    public DatabaseInputDbApi(DatabaseGateway databaseGateway, Schema schema, RowMapperFactory rowMapperFactory,
                              QueryGenerator queryGenerator, DbAccessGeneratorsFactory dbAccessGeneratorsFactory,
                              DbMetaConverter dbMetaConverter) {
        super(databaseGateway, schema, rowMapperFactory, queryGenerator, dbAccessGeneratorsFactory,
                dbMetaConverter, DatabasePurpose.INPUT);
        this.selectGenerator = dbAccessGeneratorsFactory.selectGenerator();
        this.insertGenerator = dbAccessGeneratorsFactory.insertGenerator();
        this.updateGenerator = dbAccessGeneratorsFactory.updateGenerator();
        this.ddlStatementsGenerator = dbAccessGeneratorsFactory.ddlStatementsGenerator();
        // Built on the same QueryGenerator that is passed to the base class.
        this.insertPayloadsQueriesGenerator = new InsertPayloadsQueriesGenerator(queryGenerator);
    }

    @Override
    public void insertPayloads(List<EntityPayload> payloads, List<String> payloadIds, List<String> groups) {
        // Entries are appended to this list below, so the returned list must accept additions.
        List<QueryInstance> queries = prepareInsertQueries(payloads, payloadIds);
        // With no ids the status insert is skipped, so no statement with zero parameter rows is
        // built; the entity queries still run.
        if (!payloadIds.isEmpty()) {
            queries.add(insertNewPayloadStatusQueries(payloadIds, groups));
        }
        // Entity inserts and status inserts go to the gateway in a single call, with the entity
        // inserts first.
        databaseGateway.executeUpdateQueries(queries);
    }

    @Override
    public List<PayloadStatus> readPayloadStatusesByGroupId(String groupId) {
        LOG.debug("[{}] Reading payload statuses for groupId: {} - start", databasePurpose.toString(), groupId);
        // Only groupId is bound, so the single column listed here is what the generated query
        // filters on.
        String query = selectGenerator.generate(PAYLOAD_STATUS_TABLE_NAME, Collections.singletonList(GROUP_ID));
        List<PayloadStatus> payloadStatuses = databaseGateway.executeSelectQuery(
                query,
                new Object[]{groupId},
                new PayloadStatusRowMapper());
        LOG.debug("[{}] Reading payload statuses for groupId: {} - completed successfully", databasePurpose.toString(), groupId);
        return payloadStatuses;
    }

    @Override
    public List<PayloadStatus> readAllNewPayloadStatuses() {
        LOG.debug("[{}] Reading all new payload statuses - start", databasePurpose.toString());
        // Same lookup as by group, but it filters the status column on "NEW", the value
        // insertNewPayloadStatusQueries writes.
        String query = selectGenerator.generate(PAYLOAD_STATUS_TABLE_NAME, Collections.singletonList(STATUS));
        List<PayloadStatus> payloadStatuses = databaseGateway.executeSelectQuery(
                query,
                new Object[]{"NEW"},
                new PayloadStatusRowMapper());
        LOG.debug("[{}] Reading all new payload statuses - completed successfully", databasePurpose.toString());
        return payloadStatuses;
    }

    @Override
    public void updateGroupToQueued(String groupId) {
        LOG.debug("[{}] Updating payload status for groupId: {} to {} - start",
                databasePurpose.toString(),
                groupId,
                "QUEUED");
        // The parameters below are bound as the status value first and groupId second, matching
        // the set column and then the condition column passed here.
        String query = updateGenerator.update(
                PAYLOAD_STATUS_TABLE_NAME,
                Collections.singletonList(STATUS),
                GROUP_ID);
        databaseGateway.executeUpdateQuery(query,
                new Object[]{"QUEUED", groupId});
        LOG.debug("[{}] Updating payload status for groupId: {} to {} - completed successfully",
                databasePurpose.toString(),
                groupId,
                "QUEUED");
    }

    @Override
    protected List<String> generateTablesQueries() {
        // The base list is extended in place, so it must be mutable. The status table is created
        // after the base tables and before its indexes, which need the table to exist.
        List<String> queries = super.generateTablesQueries();
        queries.add(createPayloadStatusTableQuery());
        queries.addAll(createPayloadStatusTableIndexesQueries());
        return queries;
    }

    private List<QueryInstance> prepareInsertQueries(List<EntityPayload> payloads,
                                                     List<String> payloadIds) {
        return insertPayloadsQueriesGenerator.queries(schema, payloads, payloadIds);
    }

    private String createPayloadStatusTableQuery() {
        return ddlStatementsGenerator.createTableStatement(PAYLOAD_STATUS_TABLE_NAME, PAYLOAD_STATUS_TABLE_COLUMNS);
    }

    private List<String> createPayloadStatusTableIndexesQueries() {
        // Only columns flagged as indexed get an index statement; if none is flagged, the list is
        // empty.
        return ddlStatementsGenerator.createIndexStatements(
                PAYLOAD_STATUS_TABLE_NAME,
                PAYLOAD_STATUS_TABLE_COLUMNS.stream()
                        .filter(Column::isIndexed)
                        .collect(Collectors.toList()));
    }

    private QueryInstance insertNewPayloadStatusQueries(List<String> ids,
                                                        List<String> groups) {
        String insertQuery = insertGenerator.generate(
                PAYLOAD_STATUS_TABLE_NAME,
                Arrays.asList(PAYLOAD_ID, GROUP_ID, STATUS));
        List<Object[]> parameters = new ArrayList<>();
        // ids and groups are paired by position: ids [p1, p2] with groups [g1, g2] give the rows
        // (p1, g1, NEW) and (p2, g2, NEW). A groups list shorter than ids throws
        // IndexOutOfBoundsException, and extra groups are ignored.
        int i = 0;
        while (i < ids.size()) {
            parameters.add(new Object[]{ids.get(i), groups.get(i), "NEW"});
            i++;
        }
        // One statement carries one parameter row per id, so all status rows travel in a single
        // QueryInstance.
        return new QueryInstance(insertQuery, parameters);
    }

    private static class PayloadStatusRowMapper implements RowMapper<PayloadStatus> {

        @Override
        public PayloadStatus map(ResultSet resultSet) throws SQLException {
            // Columns are read by name, so their order in the select does not matter. SQL NULL
            // values arrive as null strings.
            String payloadId = resultSet.getString(PAYLOAD_ID);
            String groupId = resultSet.getString(GROUP_ID);
            String status = resultSet.getString(STATUS);
            return new PayloadStatus(payloadId, groupId, status);
        }
    }

}
