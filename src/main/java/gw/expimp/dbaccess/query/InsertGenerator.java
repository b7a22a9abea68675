/*
 * For example, table T with columns A and B yields "INSERT INTO T (A, B) VALUES (?, ?)", one
 * placeholder per column.
 */
package gw.expimp.dbaccess.query;

import java.util.Collections;
import java.util.List;

public class InsertGenerator {

    public String generate(String tableName, List<String> columns) {
        return "INSERT INTO " + tableName + " (" + String.join(", ", columns) + ") VALUES ("
                + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
    }
}
