/*
 * Base for repositories that each own one table: generate() builds a CREATE TABLE statement from
 * the table name and column list, then index statements for the columns flagged as indexed, and
 * runs every statement through the database gateway. The table must exist before its indexes, so
 * the order of the two steps matters. The gateway and the select, insert and delete generators are
 * protected so subclasses can run their own queries on the same table.
 */
package gw.expimp.workorchestration;

import gw.expimp.dbaccess.DatabaseGateway;
import gw.expimp.dbaccess.query.Column;
import gw.expimp.dbaccess.query.DdlStatementsGenerator;
import gw.expimp.dbaccess.query.DeleteGenerator;
import gw.expimp.dbaccess.query.InsertGenerator;
import gw.expimp.dbaccess.query.SelectGenerator;
import gw.expimp.interfacemanipulation.Generator;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DatabaseRepository implements Generator {

    private static final Logger LOG = LoggerFactory.getLogger(DatabaseRepository.class);

    protected final DatabaseGateway  databaseGateway;
    protected final DdlStatementsGenerator ddlStatementsGenerator;
    protected final SelectGenerator selectGenerator;
    protected final InsertGenerator insertGenerator;
    protected final DeleteGenerator deleteGenerator;

    protected final String tableName;
    /**
     * Full column list; the indexed subset is filtered from it afresh on each generate() call.
     */
    protected final List<Column> tableColumns;

    public DatabaseRepository(DatabaseGateway _databaseGateway,
                              DdlStatementsGenerator _ddlStatementsGenerator,
                              SelectGenerator _selectGenerator,
                              InsertGenerator _insertGenerator,
                              DeleteGenerator _deleteGenerator,
                              String _tableName,
                              List<Column> _tableColumns) {
        databaseGateway = _databaseGateway;
        ddlStatementsGenerator = _ddlStatementsGenerator;
        selectGenerator = _selectGenerator;
        insertGenerator = _insertGenerator;
        deleteGenerator = _deleteGenerator;
        tableName = _tableName;
        tableColumns = _tableColumns;
    }

    @Override
    public void generate() {
        LOG.debug("[{} table] Generating - start", tableName);
        // Runs first because the index statements refer to this table.
        createTable();
        createIndex();
        // Reached only if neither step throws, so a failure leaves no completion entry.
        LOG.debug("[{} table] Generating - completed successfully", tableName);
    }

    private void createTable() {
        String query = ddlStatementsGenerator.createTableStatement(tableName, tableColumns);
        databaseGateway.executeUpdateQuery(query);
    }

    private void createIndex() {
        List<String> queries = ddlStatementsGenerator.createIndexStatements(tableName, indexedColumns(tableColumns));
        // Statements run one by one in list order; an empty list runs nothing.
        queries.forEach(databaseGateway::executeUpdateQuery);
    }

    /**
     * Keeps the original column order; with no indexed columns the result is an empty list.
     */
    private List<Column> indexedColumns(List<Column> columns) {
        return columns.stream()
                .filter(Column::isIndexed)
                .collect(Collectors.toList());
    }
}
