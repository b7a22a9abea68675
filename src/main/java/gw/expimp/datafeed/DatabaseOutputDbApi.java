/*
 * Output-side migration database API that writes one entity payload at a time and replaces any
 * rows an earlier write stored under the same payload id. Delete and insert statements come from
 * the shared QueryGenerator, keyed by payload id and schema. They are wrapped as QueryInstance
 * objects with their bound values and sent to the gateway together, deletes first.
 */
package gw.expimp.datafeed;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.datafeed.dbmeta.DbMetaConverter;
import gw.expimp.datafeed.dbmeta.DeleteMeta;
import gw.expimp.datafeed.dbmeta.Row;
import gw.expimp.datafeed.querygeneration.QueryGenerator;
import gw.expimp.dbaccess.DatabaseGateway;
import gw.expimp.dbaccess.DbAccessGeneratorsFactory;
import gw.expimp.dbaccess.QueryInstance;
import gw.expimp.interfaceaccess.Writer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseOutputDbApi extends DatabaseMigrationDbApi implements Writer {

    private static final Logger LOG = LoggerFactory.getLogger(DatabaseOutputDbApi.class);

    public DatabaseOutputDbApi(DatabaseGateway databaseGateway, Schema schema, RowMapperFactory rowMapperFactory,
                               QueryGenerator queryGenerator, DbAccessGeneratorsFactory dbAccessGeneratorsFactory,
                               DbMetaConverter dbMetaConverter) {
        super(databaseGateway, schema, rowMapperFactory, queryGenerator, dbAccessGeneratorsFactory,
                dbMetaConverter, DatabasePurpose.OUTPUT);
    }

    @Override
    public void insertOrReplacePayload(EntityPayload payload, String payloadId) {
        LOG.debug("[{}] Inserting or replacing payload id={} - start", databasePurpose.toString(), payloadId);
        // Deletes must come before inserts in the list, because the deletes are generated from
        // payloadId and could otherwise remove the rows just inserted.
        List<QueryInstance> queries = prepareDeleteQueries(payloadId);
        queries.addAll(prepareInsertQueries(payload, payloadId));
        databaseGateway.executeUpdateQueries(queries);
        LOG.debug("[{}] Inserting or replacing payload id={} - completed successfully", databasePurpose.toString(), payloadId);
    }

    private List<QueryInstance> prepareDeleteQueries(String payloadId) {
        ArrayList<QueryInstance> queries = new ArrayList<>();
        Map<DeleteMeta, String> metasWithDeletes = queryGenerator.deleteQueries(payloadId, schema);
        for (Map.Entry<DeleteMeta, String> meta: metasWithDeletes.entrySet()) {
            // Each delete runs once, with its DeleteMeta's condition values as positional
            // parameters in the order getConditionValues returns them.
            queries.add(new QueryInstance(meta.getValue(), meta.getKey().getConditionValues().toArray()));
        }
        return queries;
    }

    private List<QueryInstance> prepareInsertQueries(EntityPayload payload, String payloadId) {
        ArrayList<QueryInstance> queries = new ArrayList<>();
        Map<Row, String> rowsWithInserts = queryGenerator.insertQueries(payload, payloadId, schema);
        // group rows by their insert statement so each statement runs once with all its rows
        Multimap<String, Row> rowsByInsert = LinkedListMultimap.create();
        for (Map.Entry<Row, String> rowWithInsert: rowsWithInserts.entrySet()) {
            rowsByInsert.put(rowWithInsert.getValue(), rowWithInsert.getKey());
        }
        // LinkedListMultimap keeps keys in the order they were first added, so statements run in
        // the order their first row appears in the generator's map. Example: if rows r1 and r2 map
        // to insert A and row r3 maps to insert B, the result is two QueryInstances, A with two
        // value arrays and B with one.
        for (String insert: rowsByInsert.keySet()) {
            Collection<Row> rows = rowsByInsert.get(insert);
            // Each row's column values become one parameter array, in the order getColumnValues
            // returns them.
            List<Object[]> rowsValues = rows.stream()
                    .map(row -> row.getColumnValues().toArray())
                    .collect(Collectors.toList());
            queries.add(new QueryInstance(insert, rowsValues));
        }
        return queries;
    }
}
