/*
 * Defines the fixed column names, and builders for the id, payload id and reference columns that
 * DbMetaConverter places before the field columns.
 */
package gw.expimp.datafeed.dbmeta;

import gw.expimp.dbaccess.query.Column;
import gw.expimp.dbaccess.query.CommonColumns;

import java.sql.JDBCType;

/**
 * The columns that every entity table of a database interface has beside its fields.
 */
public final class SchemaColumns {

    public static final String ID = "PMT_ID";
    public static final String PARENT_TYPE = "PMT_ParentType";
    public static final String PARENT_ID = "PMT_ParentId";
    /**
     * Shared VARCHAR length of the id, payload id and every reference column.
     */
    private static final int ID_LENGTH = 256;

    private SchemaColumns() {
    }

    public static Column idColumn() {
        return referenceColumn(ID);
    }

    public static Column payloadIdColumn() {
        // This is the only one of these columns that is not-null and indexed; the id and reference
        // columns stay nullable.
        return Column.newColumn(CommonColumns.PAYLOAD_ID).withType(JDBCType.VARCHAR).withLength(ID_LENGTH).notNull().withIndex().create();
    }

    public static Column referenceColumn(String name) {
        return Column.newColumn(name).withType(JDBCType.VARCHAR).withLength(ID_LENGTH).create();
    }
}
