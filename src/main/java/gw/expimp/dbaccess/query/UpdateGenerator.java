/*
 * Builds UPDATE text with one "col = ?" per updated column, followed by the conditions. Values
 * therefore bind the updated columns first, then the condition columns.
 */
package gw.expimp.dbaccess.query;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class UpdateGenerator {

    /**
     * Convenience form for a single condition column.
     */
    public String update(String tableName, List<String> updatedColumns, String conditionColumn) {
        return update(tableName, updatedColumns, Collections.singletonList(conditionColumn));
    }

    public String update(String tableName, List<String> updatedColumns, List<String> conditionColumns) {
        return "UPDATE " + tableName + " SET " + updatedColumns.stream().map(column -> column + " = ?").collect(Collectors.joining(", "))
                + WhereClause.of(conditionColumns);
    }
}
