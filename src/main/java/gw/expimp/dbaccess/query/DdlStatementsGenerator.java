/*
 * Renders CREATE TABLE and CREATE INDEX text from Column lists, inserting names verbatim without
 * quoting.
 */
package gw.expimp.dbaccess.query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DdlStatementsGenerator {

    public String createTableStatement(String tableName, List<Column> columns) {
        final List<String> definitions = columns.stream().map(this::columnDefinition).collect(Collectors.toCollection(ArrayList::new));
        // Primary-key columns form one table-level constraint, so several flagged columns make a
        // composite key in list order.
        final List<String> primaryKey = columns.stream().filter(Column::isPrimaryKey).map(Column::getName).collect(Collectors.toList());
        if (!primaryKey.isEmpty()) {
            definitions.add("PRIMARY KEY (" + String.join(", ", primaryKey) + ")");
        }
        return "CREATE TABLE " + tableName + " (" + String.join(", ", definitions) + ")";
    }

    public List<String> createIndexStatements(String tableName, List<Column> columns) {
        // For example, table T with column C gives "CREATE INDEX IX_T_C ON T (C)".
        return columns.stream()
                .map(column -> "CREATE INDEX IX_" + tableName + "_" + column.getName() + " ON " + tableName + " (" + column.getName() + ")")
                .collect(Collectors.toList());
    }

    private String columnDefinition(Column column) {
        return column.getName() + " " + column.getJdbcType().getName() + size(column) + (column.isNotNull() ? " NOT NULL" : "");
    }

    /**
     * For example, precision 10 and scale 2 give "(10, 2)"; otherwise a length of 256 gives
     * "(256)", and zero for both gives no size clause.
     */
    private String size(Column column) {
        if (column.getPrecision() > 0) {
            return "(" + column.getPrecision() + ", " + column.getScale() + ")";
        }
        return column.getLength() > 0 ? "(" + column.getLength() + ")" : "";
    }
}
