/*
 * Builds batched inserts for several payloads, paired with their ids by list index. QueryGenerator
 * turns each payload into rows with their insert statements. Rows whose SQL text is identical are
 * then grouped into one QueryInstance, in the order each statement first appears.
 */
package gw.expimp.datafeed.querygeneration;

import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.dbaccess.QueryInstance;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The inserts of several payloads: rows that share an insert statement run as one batch.
 */
public class InsertPayloadsQueriesGenerator {

    private final QueryGenerator queryGenerator;

    public InsertPayloadsQueriesGenerator(QueryGenerator _queryGenerator) {
        queryGenerator = _queryGenerator;
    }

    public List<QueryInstance> queries(Schema schema, List<EntityPayload> payloads, List<String> payloadIds) {
        final Map<String, List<Object[]>> valuesByInsert = new LinkedHashMap<>();
        for (int i = 0; i < payloads.size(); i++) {
            // Rows with different sets of non-null columns produce different SQL, so one table can
            // give several batches. getColumnValues follows the same key order as the insert's
            // column list, so the values line up with the placeholders.
            queryGenerator.insertQueries(payloads.get(i), payloadIds.get(i), schema).forEach((row, insert) ->
                    valuesByInsert.computeIfAbsent(insert, query -> new ArrayList<>()).add(row.getColumnValues().toArray()));
        }
        return valuesByInsert.entrySet().stream()
                .map(insert -> new QueryInstance(insert.getKey(), insert.getValue()))
                .collect(Collectors.toCollection(ArrayList::new));
    }
}
