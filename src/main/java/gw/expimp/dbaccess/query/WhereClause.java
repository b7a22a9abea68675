/*
 * Returns an empty string for no columns, otherwise text like " WHERE A = ? AND B = ?"; the
 * generators append it directly, relying on its leading space.
 */
package gw.expimp.dbaccess.query;

import java.util.List;
import java.util.stream.Collectors;

final class WhereClause {

    private WhereClause() {
    }

    static String of(List<String> conditionColumns) {
        return conditionColumns.isEmpty()
                ? ""
                : conditionColumns.stream().map(column -> column + " = ?").collect(Collectors.joining(" AND ", " WHERE ", ""));
    }
}
