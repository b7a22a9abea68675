/*
 * Stores and reads MigrationStatus rows in the TABLE_NAME table through the DatabaseGateway, using
 * the generators from the factory to build SQL text. Writes come in batches (insert,
 * updateStatuses) or one at a time (updateStatus). Reads come by group or by payload id, and
 * counts come by status. Values are bound by position, so each value array must follow the column
 * order given to the generator. Timestamps are stored as text from Instant.toString and read back
 * with Instant.parse.
 */
package gw.expimp.workorchestration.statusreporter;

import gw.expimp.datafeed.dbmeta.SchemaColumns;
import gw.expimp.dbaccess.DatabaseGateway;
import gw.expimp.dbaccess.DbAccessGeneratorsFactory;
import gw.expimp.dbaccess.DescribableTable;
import gw.expimp.dbaccess.QueryInstance;
import gw.expimp.dbaccess.RowMapper;
import gw.expimp.dbaccess.query.Column;
import gw.expimp.dbaccess.query.CommonColumns;
import gw.expimp.dbaccess.query.UpdateGenerator;
import gw.expimp.workorchestration.DatabaseRepository;
import gw.expimp.workorchestration.RepositoryCommonColumns;

import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseMigrationStatusRepository extends DatabaseRepository implements MigrationStatusRepository, MigrationStatusRepositoryCount, DescribableTable {
    private static final Logger LOG = LoggerFactory.getLogger(DatabaseMigrationStatusRepository.class);

    private static final String PAYLOAD_ID = "PMT_PayloadId";
    private static final String GROUP_ID = RepositoryCommonColumns.GROUP_ID;
    private static final String STATUS = RepositoryCommonColumns.STATUS;
    private static final String MESSAGE = RepositoryCommonColumns.MESSAGE;
    private static final String TIMESTAMP = "PMT_Timestamp";

    /**
     * Most payload ids bound into one IN clause; readByPayloadIds splits longer arrays into
     * several queries of at most this many.
     */
    private static final int SINGLE_IN_CLAUSE_PARAMETERS_LIMIT = 1000;

    /**
     * Table layout handed to the base class. The columns from SchemaColumns and CommonColumns come
     * first, then the indexed group id, the status, the message as a CLOB, and a non-null
     * 64-character timestamp held as text.
     */
    private static final List<Column> TABLE_COLUMNS = Arrays.asList(
        SchemaColumns.idColumn(),
        CommonColumns.payloadIdPrimaryKey(),
        RepositoryCommonColumns.groupIdWithIndex(),
        RepositoryCommonColumns.status(),
        Column.newColumn(MESSAGE).withType(JDBCType.CLOB).create(),
        Column.newColumn(TIMESTAMP).withType(JDBCType.VARCHAR).withLength(64).notNull().create()
    );

    /**
     * Kept here because the base constructor takes only the DDL, select, insert and delete
     * generators.
     */
    private final UpdateGenerator updateGenerator;
    private final MigrationStatusRowMapper rowMapper;

    public DatabaseMigrationStatusRepository(DatabaseGateway _databaseGateway, DbAccessGeneratorsFactory _dbAccessGeneratorsFactory) {
        super(_databaseGateway, _dbAccessGeneratorsFactory.ddlStatementsGenerator(), _dbAccessGeneratorsFactory.selectGenerator(),
              _dbAccessGeneratorsFactory.insertGenerator(), _dbAccessGeneratorsFactory.deleteGenerator(), TABLE_NAME, TABLE_COLUMNS);
        updateGenerator = _dbAccessGeneratorsFactory.updateGenerator();
        rowMapper = new MigrationStatusRowMapper();
    }

    @Override
    public boolean conditionallyExcluded() {
        return true;
    }

    @Override
    public void insert(List<MigrationStatus> migrationStatuses) {
        LOG.debug("[{} table] Inserting migration statuses for payloadIds: {} - start", TABLE_NAME, idsList(migrationStatuses));
        // This order must match the arrays built in toInsertObjectArrayList, because each row
        // array is bound by position.
        String[] columnNames = new String[]{PAYLOAD_ID, GROUP_ID, STATUS, MESSAGE, TIMESTAMP};
        String query = insertGenerator.generate(TABLE_NAME, Arrays.asList(columnNames));
        // One QueryInstance carries the whole list of row arrays, so all statuses go in a single
        // executeUpdateQuery call.
        databaseGateway.executeUpdateQuery(new QueryInstance(query, toInsertObjectArrayList(migrationStatuses)));
        LOG.debug("[{} table] Inserting migration statuses for payloadIds: {} - completed successfully", TABLE_NAME, idsList(migrationStatuses));
    }

    @Override
    public List<MigrationStatus> readByGroupId(String groupId) {
        LOG.debug("[{} table] Reading migration statuses for groupId: {} - start", TABLE_NAME, groupId);
        String query = selectGenerator.generate(TABLE_NAME, Collections.singletonList(GROUP_ID));
        // The select matches rows whose GROUP_ID equals the one bound value, and the mapper turns
        // each row into a MigrationStatus.
        List<MigrationStatus> migrationStatuses = databaseGateway.executeSelectQuery(query, new Object[]{groupId}, rowMapper);
        LOG.debug("[{} table] Reading migration statuses for groupId: {} - completed successfully", TABLE_NAME, groupId);
        return migrationStatuses;
    }

    @Override
    public List<MigrationStatus> readByPayloadIds(String[] payloadIds) {
        // An empty array produces no queries, so the result is an empty list and the database is
        // never called.
        List<QueryInstance> queries = generateQueries(payloadIds);
        // run those queries and combine results
        return queries.stream()
                .flatMap(query -> databaseGateway.executeSelectQuery(query, rowMapper).stream())
                .collect(Collectors.toList());
    }

    private List<QueryInstance> generateQueries(String[] payloadIds) {
        List<Object[]> splitParams = splitParamsWithLimit(payloadIds);
        return generateQueryInstances(splitParams);
    }

    private List<QueryInstance> generateQueryInstances(List<Object[]> splitParams) {
        // Each chunk gets its own select text, because the IN clause is generated with exactly as
        // many placeholders as the chunk holds; a shorter last chunk gets a shorter clause.
        return splitParams.stream()
                .map(params -> {
                    // generate the in clause based on params length
                    // we know they will be under the limit due to the split
                    String query = selectGenerator.generateWithInClause(TABLE_NAME, PAYLOAD_ID, params.length);
                    return new QueryInstance(query, params);
                })
                .collect(Collectors.toList());
    }

    // split a single list of params into multiple lists of params such that none of them goes over the limit
    private List<Object[]> splitParamsWithLimit(Object[] params) {
        LinkedList<Object[]> splitParams = new LinkedList<>();

        // Trace for 2500 ids: currentIndex goes 0, 1000, 2000, and the end is capped at 2500,
        // giving chunks [0,1000), [1000,2000) and [2000,2500).
        int currentIndex = 0;
        // while iterator index is smaller than the array, split it
        while (currentIndex < params.length) {
            // only getting elements up to the limit, but up to end of array if that is lower
            int currentEndExclusive = Integer.min(params.length, currentIndex + SINGLE_IN_CLAUSE_PARAMETERS_LIMIT);

            Object[] partialParams = Arrays.copyOfRange(params, currentIndex, currentEndExclusive); // Array length is always <= SINGLE_IN_CLAUSE_PARAMETERS_LIMIT
            splitParams.add(partialParams);

            // getting the start of the next partial list
            currentIndex = currentEndExclusive;
        }

        // Chunks keep the input order, and readByPayloadIds joins their results in that order.
        return splitParams;
    }

    @Override
    public void updateStatuses(List<MigrationStatus> migrationStatuses) {
        LOG.debug("[{} table] Updating migration statuses for payloadIds: {} - start", TABLE_NAME, idsList(migrationStatuses));
        // updateQuery sets STATUS, MESSAGE and TIMESTAMP on the row matched by PAYLOAD_ID, so each
        // value array reads status, message, timestamp text, payload id.
        String query = updateQuery();
        // All value arrays go in one call, as they do in insert.
        databaseGateway.executeUpdateQuery(new QueryInstance(query, toUpdateObjectArrayList(migrationStatuses)));
        LOG.debug("[{} table] Updating migration statuses for payloadIds: {} - completed successfully", TABLE_NAME, idsList(migrationStatuses));
    }

    @Override
    public void updateStatus(MigrationStatus migrationStatus) {
        LOG.debug("[{} table] Updating migration status for payloadId: {} to {} - start", TABLE_NAME, migrationStatus.getPayloadId(),
                  migrationStatus.getStatus());
        String query = updateQuery();
        // Uses the same statement as updateStatuses, with one value array in the same order.
        databaseGateway.executeUpdateQuery(query, new Object[]{migrationStatus.getStatus(), migrationStatus.getMessage(),
                                                               migrationStatus.getTimestamp().toString(), migrationStatus.getPayloadId()});
        LOG.debug("[{} table] Updating migration status for payloadId: {} to {} - completed successfully", TABLE_NAME,
                  migrationStatus.getPayloadId(), migrationStatus.getStatus());
    }

    @Override
    public void updateFailingToFailed(String groupId) {
        LOG.debug("[{} table] Updating migration status from {} to {} for groupId: {} - start", TABLE_NAME, MigrationStatus.FAILING, MigrationStatus.FAILED, groupId);
        // Sets STATUS and TIMESTAMP only where both GROUP_ID and STATUS match, so only this
        // group's FAILING rows change. Values are the two set values followed by the two
        // conditions, in that order.
        String query = updateGenerator.update(TABLE_NAME, Arrays.asList(STATUS, TIMESTAMP), Arrays.asList(GROUP_ID, STATUS));
        databaseGateway.executeUpdateQuery(query, new Object[]{MigrationStatus.FAILED, Instant.now().toString(), groupId, MigrationStatus.FAILING});
        LOG.debug("[{} table] Updating migration status from {} to {} for groupId: {} - completed successfully", TABLE_NAME, MigrationStatus.FAILING, MigrationStatus.FAILED, groupId);
    }

    @Override
    public int countAll() {
        // An empty condition list counts every row in the table.
        return count(Collections.emptyList());
    }

    @Override
    public int countQueued() {
        return countWorkItemsByStatus(MigrationStatus.QUEUED);
    }

    @Override
    public int countMigrated() {
        return countWorkItemsByStatus(MigrationStatus.MIGRATED);
    }

    @Override
    public int countFailed() {
        return countWorkItemsByStatus(MigrationStatus.FAILED);
    }

    @Override
    public int countRejected() {
        return countWorkItemsByStatus(MigrationStatus.REJECTED);
    }

    private String updateQuery() {
        return updateGenerator.update(TABLE_NAME, Arrays.asList(STATUS, MESSAGE, TIMESTAMP), PAYLOAD_ID);
    }

    private int countWorkItemsByStatus(String migrationStatusToCount) {
        return count(Collections.singletonList(STATUS), new Object[]{migrationStatusToCount});
    }

    /**
     * Expects the count query to return one row and reads its first column; counts.get(0) throws
     * if no row comes back.
     */
    private int count(List<String> conditionColumns, Object... values) {
        String query = selectGenerator.generateCount(TABLE_NAME, conditionColumns);
        List<Integer> counts = databaseGateway.executeSelectQuery(query, values, migrationStatusCountMapper());
        return counts.get(0);
    }

    @Override
    public String tableName() {
        return tableName;
    }

    @Override
    public List<Column> columns() {
        // A read-only view of the column list passed to the base class.
        return Collections.unmodifiableList(tableColumns);
    }

    /**
     * Reads columns by name, so their order in the select does not matter. The timestamp text must
     * be in a form Instant.parse accepts, which holds for values this class writes through
     * Instant.toString. A null message becomes an empty string through the MigrationStatus
     * constructor.
     */
    private static final class MigrationStatusRowMapper implements RowMapper<MigrationStatus> {
        @Override
        public MigrationStatus map(ResultSet resultSet) throws SQLException {
            String payloadId = resultSet.getString(PAYLOAD_ID);
            String groupId = resultSet.getString(GROUP_ID);
            String status = resultSet.getString(STATUS);
            String message = resultSet.getString(MESSAGE);
            String timestamp = resultSet.getString(TIMESTAMP);
            return new MigrationStatus(payloadId, groupId, status, message, Instant.parse(timestamp));
        }
    }

    private RowMapper<Integer> migrationStatusCountMapper() {
        // A count query returns a single value, which is read by position.
        return rs -> rs.getInt(1);
    }

    /**
     * Each array follows the insert column order: payload id, group id, status, message, timestamp
     * text. A status with a null timestamp throws here, before any database call is made.
     */
    private List<Object[]> toInsertObjectArrayList(List<MigrationStatus> migrationStatuses) {
        ArrayList<Object[]> results = new ArrayList<>();
        for (MigrationStatus migrationStatus : migrationStatuses) {
            results.add(
                new Object[]{migrationStatus.getPayloadId(), migrationStatus.getGroupId(), migrationStatus.getStatus(), migrationStatus.getMessage(),
                             migrationStatus.getTimestamp().toString()});
        }

        return results;
    }

    /**
     * Each array follows the update statement order: the three set values, then the payload id for
     * the WHERE clause.
     */
    private List<Object[]> toUpdateObjectArrayList(List<MigrationStatus> migrationStatuses) {
        ArrayList<Object[]> results = new ArrayList<>();
        for (MigrationStatus migrationStatus : migrationStatuses) {
            results.add(new Object[]{migrationStatus.getStatus(), migrationStatus.getMessage(), migrationStatus.getTimestamp().toString(),
                                     migrationStatus.getPayloadId()});
        }

        return results;
    }

    private String idsList(Collection<MigrationStatus> statuses) {
        // Joins payload ids with commas for the debug log lines; an empty list gives an empty
        // string.
        return statuses.stream().map(MigrationStatus::getPayloadId).collect(Collectors.joining(","));
    }
}
