/*
 * Stores a list of issue records per payload id in one database table, using the gateway and SQL
 * generators inherited from DatabaseRepository. A report replaces whatever rows the table already
 * holds for that payload, and readByPayloadId reads them back through the supplied row mapper.
 * Subclasses decide how a single issue becomes insert parameters in createInsertQueryInstance. The
 * optional delete and all inserts are queued in order and passed to the gateway in a single
 * executeUpdateQueries call.
 */
package gw.expimp.pmt.migration.reporter;

import gw.expimp.dbaccess.DatabaseGateway;
import gw.expimp.dbaccess.DescribableTable;
import gw.expimp.dbaccess.QueryInstance;
import gw.expimp.dbaccess.RowMapper;
import gw.expimp.dbaccess.query.Column;
import gw.expimp.dbaccess.query.DdlStatementsGenerator;
import gw.expimp.dbaccess.query.DeleteGenerator;
import gw.expimp.dbaccess.query.InsertGenerator;
import gw.expimp.dbaccess.query.SelectGenerator;
import gw.expimp.pmt.migration.Reporter;
import gw.expimp.workorchestration.DatabaseRepository;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class DatabaseIssuesReporter<DATA> extends DatabaseRepository implements Reporter<List<DATA>>,
        DescribableTable {

    /**
     * Built once from the column list, so every report generates its insert SQL from the same
     * names in declaration order; subclass parameters must follow that order.
     */
    private final List<String> tableColumnNames;

    private final RowMapper<DATA> issueRowMapper;

    public DatabaseIssuesReporter(DatabaseGateway _databaseGateway,
                                  DdlStatementsGenerator _ddlStatementsGenerator,
                                  SelectGenerator _selectGenerator,
                                  InsertGenerator _insertGenerator,
                                  DeleteGenerator _deleteGenerator,
                                  String _tableName, List<Column> _tableColumns,
                                  RowMapper<DATA> _issueRowMapper) {
        super(_databaseGateway, _ddlStatementsGenerator, _selectGenerator, _insertGenerator, _deleteGenerator,
                _tableName, _tableColumns);

        this.issueRowMapper = _issueRowMapper;

        this.tableColumnNames = _tableColumns.stream().map(Column::getName).collect(Collectors.toList());
    }

    @Override
    public void report(String payloadId, List<DATA> issues) {
        insertOrReplaceIssues(payloadId, issues);
    }

    @Override
    public String tableName() {
        return this.tableName;
    }

    @Override
    public List<Column> columns() {
        return Collections.unmodifiableList(this.tableColumns);
    }

    public List<DATA> readByPayloadId(String payloadId) {
        // Filters on the PMT_PayloadId column, with payloadId bound as the only parameter.
        final String query = selectGenerator.generate(this.tableName, Collections.singletonList("PMT_PayloadId"));
        return databaseGateway.executeSelectQuery(query, new Object[]{payloadId}, this.issueRowMapper);
    }

    private void insertOrReplaceIssues(String payloadId, List<DATA> issues) {
        LinkedList<QueryInstance> queryInstances = new LinkedList<>();
        // The existing rows are read only to decide whether a delete is needed, and nothing from
        // them is reused.
        List<DATA> existingIssues = readByPayloadId(payloadId);

        if (!existingIssues.isEmpty()) {
            // The delete is queued first so old rows are gone before the new ones are inserted; if
            // issues is empty, a report with prior rows becomes a delete only, and one without
            // prior rows sends an empty list.
            queryInstances.add(createDeleteQuery(payloadId));
        }

        queryInstances.addAll(createInsertQueries(payloadId, issues));

        this.databaseGateway.executeUpdateQueries(queryInstances);
    }

    protected abstract QueryInstance createInsertQueryInstance(String query, String payloadId, DATA issue);

    private QueryInstance createDeleteQuery(String payloadId) {
        final String query = deleteGenerator.generate(this.tableName, Collections.singletonList("PMT_PayloadId"));
        return new QueryInstance(query, new Object[]{payloadId});
    }

    private List<QueryInstance> createInsertQueries(String payloadId, List<DATA> issues) {
        // One insert statement text is shared by every issue, and only the bound parameters
        // differ.
        String query = insertGenerator.generate(this.tableName, tableColumnNames);
        return issues.stream()
                .map(issue -> createInsertQueryInstance(query, payloadId, issue))
                .collect(Collectors.toList());
    }
}
