/*
 * Produces the SQL for a schema's entity tables by combining DbMetaConverter, which names tables
 * and columns, with dialect generators taken once from the factory. Every method except
 * dropQueries walks the entity types in sorted order, so statements come out table by table. The
 * returned maps pair each SQL string with the metadata or row whose values must be bound to it.
 */
package gw.expimp.datafeed.querygeneration;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.datafeed.dbmeta.DbMetaConverter;
import gw.expimp.datafeed.dbmeta.DeleteMeta;
import gw.expimp.datafeed.dbmeta.Row;
import gw.expimp.datafeed.dbmeta.SelectMeta;
import gw.expimp.dbaccess.DbAccessGeneratorsFactory;
import gw.expimp.dbaccess.query.Column;
import gw.expimp.dbaccess.query.CommonColumns;
import gw.expimp.dbaccess.query.DdlStatementsGenerator;
import gw.expimp.dbaccess.query.DeleteGenerator;
import gw.expimp.dbaccess.query.InsertGenerator;
import gw.expimp.dbaccess.query.SelectGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The queries of the entity tables of a database interface.
 */
public class QueryGenerator {

    private final DdlStatementsGenerator ddlStatementsGenerator;
    private final SelectGenerator selectGenerator;
    private final InsertGenerator insertGenerator;
    private final DeleteGenerator deleteGenerator;
    private final DbMetaConverter dbMetaConverter;

    public QueryGenerator(DbAccessGeneratorsFactory _generatorsFactory, DbMetaConverter _dbMetaConverter) {
        ddlStatementsGenerator = _generatorsFactory.ddlStatementsGenerator();
        selectGenerator = _generatorsFactory.selectGenerator();
        insertGenerator = _generatorsFactory.insertGenerator();
        deleteGenerator = _generatorsFactory.deleteGenerator();
        dbMetaConverter = _dbMetaConverter;
    }

    /**
     * Each CREATE TABLE comes before that table's CREATE INDEX statements. Indexes are created
     * only for columns flagged as indexed; in the list from columns(), that is only the payload id
     * column.
     */
    public List<String> ddlQueries(Schema schema) {
        final List<String> queries = new ArrayList<>();
        for (String entityType : dbMetaConverter.entityTypes(schema)) {
            final String tableName = dbMetaConverter.tableName(entityType);
            final List<Column> columns = dbMetaConverter.columns(entityType, schema);
            queries.add(ddlStatementsGenerator.createTableStatement(tableName, columns));
            queries.addAll(ddlStatementsGenerator.createIndexStatements(tableName,
                    columns.stream().filter(Column::isIndexed).collect(Collectors.toList())));
        }
        return queries;
    }

    /**
     * Each select reads a whole table for payloadIdsCount payload ids, and the caller must bind
     * exactly that many values. For example, 3 gives "IN (?, ?, ?)".
     */
    public Map<SelectMeta, String> selectQueries(Schema schema, int payloadIdsCount) {
        final Map<SelectMeta, String> queries = new LinkedHashMap<>();
        for (String entityType : dbMetaConverter.entityTypes(schema)) {
            final SelectMeta selectMeta = dbMetaConverter.selectMeta(entityType, schema);
            queries.put(selectMeta, selectGenerator.generateWithInClause(selectMeta.getTableName(), CommonColumns.PAYLOAD_ID, payloadIdsCount));
        }
        return queries;
    }

    /**
     * Table names are used as given, without mapping or shortening; the LinkedHashSet keeps input
     * order and drops duplicates.
     */
    public Set<String> dropQueries(List<String> tableNames) {
        return tableNames.stream().map(tableName -> "DROP TABLE " + tableName).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Produces one delete per table, each keyed by its own DeleteMeta that holds the single
     * payload id to bind.
     */
    public Map<DeleteMeta, String> deleteQueries(String payloadId, Schema schema) {
        final Map<DeleteMeta, String> queries = new LinkedHashMap<>();
        for (String entityType : dbMetaConverter.entityTypes(schema)) {
            queries.put(new DeleteMeta(Collections.singletonList(payloadId)),
                    deleteGenerator.generate(dbMetaConverter.tableName(entityType), Collections.singletonList(CommonColumns.PAYLOAD_ID)));
        }
        return queries;
    }

    /**
     * The insert lists exactly the row's non-null columns in the row's key order, so its
     * placeholders match getColumnValues().
     */
    public Map<Row, String> insertQueries(EntityPayload payload, String payloadId, Schema schema) {
        final Map<Row, String> queries = new LinkedHashMap<>();
        for (Entity entity : payload.getEntities()) {
            final Row row = dbMetaConverter.toRow(entity, payloadId, schema);
            queries.put(row, insertGenerator.generate(dbMetaConverter.tableName(row.getEntityType()), new ArrayList<>(row.getValues().keySet())));
        }
        return queries;
    }
}
