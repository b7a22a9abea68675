/*
 * Builds an EntityDefinition from a DescribableTable's column metadata. definition drops two
 * bookkeeping columns by exact name, turns each remaining column into a FieldDefinition through
 * toFieldDefinition, and collects them into a sorted set. toFieldDefinition relies on type to
 * choose a Java class from the column's JDBC type.
 */
package gw.expimp.configuration.factories;

import gw.expimp.common.datamodel.schema.EntityDefinition;
import gw.expimp.common.datamodel.schema.FieldDefinition;
import gw.expimp.dbaccess.DescribableTable;
import gw.expimp.dbaccess.query.Column;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

public final class DescribableTableToEntityDefinition {

    /**
     * Nullability is the inverse of the column's not-null flag. A column with no JDBC type gets a
     * String field type and a null JDBC type name, while length, precision and scale are passed
     * through unchanged.
     */
    private static FieldDefinition toFieldDefinition(Column column) {
        Class<?> fieldType = type(column.getJdbcType());
        return new FieldDefinition(
                column.getName(),
                fieldType.getName(),
                fieldType.getSimpleName(),
                !column.isNotNull(),
                column.getJdbcType() == null ? null : column.getJdbcType().getName(),
                column.getLength(),
                column.getPrecision(),
                column.getScale(),
                false);
    }

    /**
     * A null or unlisted JDBC type falls back to String. DECIMAL, FLOAT and DOUBLE all become
     * BigDecimal, and BIT shares Boolean with BOOLEAN.
     */
    private static Class<?> type(JDBCType jdbcType) {
        if (jdbcType == null) {
            return String.class;
        }
        switch (jdbcType) {
            case INTEGER:   return Integer.class;
            case TIMESTAMP: return Date.class;
            case BIT:
            case BOOLEAN:   return Boolean.class;
            case DECIMAL:
            case FLOAT:
            case DOUBLE:    return BigDecimal.class;
            case BIGINT:    return Long.class;
            default:        return String.class;
        }
    }

    /**
     * The name match is exact and case-sensitive, so a column named "pmt_id" is kept. The TreeSet
     * orders fields by FieldDefinition's natural ordering and keeps only one of any fields that
     * compare as equal.
     */
    public static EntityDefinition definition(DescribableTable table) {
        return new EntityDefinition(table.getClass().getName(),
                table.tableName(),
                new TreeSet<>(table.columns().stream()
                        .filter(column -> !Objects.equals(column.getName(), "PMT_PayloadId"))
                        .filter(column -> !Objects.equals(column.getName(), "PMT_ID"))
                        .map(DescribableTableToEntityDefinition::toFieldDefinition)
                        .collect(Collectors.toList())),
                null,
                null,
                Collections.emptySortedSet());
    }

}
