/*
 * Builds a row mapper for one select. For each result-set row it reads every column listed in the
 * SelectMeta by name and keeps only the non-null values, in column order. The values go into a Row
 * tagged with the select's entity type.
 */
package gw.expimp.datafeed;

import gw.expimp.datafeed.dbmeta.Row;
import gw.expimp.datafeed.dbmeta.SelectMeta;
import gw.expimp.dbaccess.RowMapper;
import gw.expimp.dbaccess.query.Column;

import java.sql.JDBCType;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the non-null values of the selected columns into a {@link Row}.
 */
public class ColumnsRowMapperFactory implements RowMapperFactory {

    @Override
    public RowMapper<Row> mapper(SelectMeta select) {
        return resultSet -> {
            final Map<String, Object> values = new LinkedHashMap<>();
            for (Column column : select.getColumns()) {
                // CLOB columns are read with getString, so the Row holds a String rather than the
                // JDBC Clob that getObject would give.
                final Object value = column.getJdbcType() == JDBCType.CLOB
                        ? resultSet.getString(column.getName())
                        : resultSet.getObject(column.getName());
                if (value != null) {
                    values.put(column.getName(), value);
                }
            }
            return new Row(select.getEntityType(), values);
        };
    }
}
