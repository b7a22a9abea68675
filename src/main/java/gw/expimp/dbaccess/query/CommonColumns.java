/*
 * Holds the payload id column name shared by the tables, and a VARCHAR(256) primary-key column
 * built on that name.
 */
package gw.expimp.dbaccess.query;

import java.sql.JDBCType;

public final class CommonColumns {

    public static final String PAYLOAD_ID = "PMT_PayloadId";

    private CommonColumns() {
    }

    public static Column payloadIdPrimaryKey() {
        return Column.newColumn(PAYLOAD_ID).withType(JDBCType.VARCHAR).withLength(256).primaryKey().create();
    }
}
