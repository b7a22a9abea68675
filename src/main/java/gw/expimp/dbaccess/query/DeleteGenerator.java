/*
 * Builds a DELETE with one "= ?" condition per column; an empty list produces no WHERE clause.
 */
package gw.expimp.dbaccess.query;

import java.util.List;

public class DeleteGenerator {

    public String generate(String tableName, List<String> conditionColumns) {
        return "DELETE FROM " + tableName + WhereClause.of(conditionColumns);
    }
}
