/*
 * Builds SELECT * and SELECT COUNT(*) text with the equality conditions from WhereClause, and an
 * IN form for one column.
 */
package gw.expimp.dbaccess.query;

import java.util.Collections;
import java.util.List;

public class SelectGenerator {

    public String generate(String tableName, List<String> conditionColumns) {
        return "SELECT * FROM " + tableName + WhereClause.of(conditionColumns);
    }

    /**
     * For example, 2 parameters on column C give "WHERE C IN (?, ?)".
     */
    public String generateWithInClause(String tableName, String column, int parametersCount) {
        return "SELECT * FROM " + tableName + " WHERE " + column + " IN (" + String.join(", ", Collections.nCopies(parametersCount, "?")) + ")";
    }

    public String generateCount(String tableName, List<String> conditionColumns) {
        return "SELECT COUNT(*) FROM " + tableName + WhereClause.of(conditionColumns);
    }
}
