/*
 * Pairs the table-listing query with a row mapper that reads its TABLE_NAME column, so the two
 * must change together.
 */
package gw.expimp.dbaccess.query;

import gw.expimp.dbaccess.RowMapper;

/**
 * Lists the tables of the connection's current schema.
 */
public class SelectAllTablesGenerator {

    public String generateQuery() {
        return "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = CURRENT_SCHEMA";
    }

    public RowMapper<String> generateRowMapper() {
        return resultSet -> resultSet.getString("TABLE_NAME");
    }
}
