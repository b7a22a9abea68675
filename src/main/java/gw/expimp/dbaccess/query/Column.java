/*
 * An immutable column description built through Builder. newColumn names the column, the with* and
 * flag methods set its type, size and constraints, and create() copies the builder's state. The
 * defaults are VARCHAR, with length, precision and scale of 0 and every flag false;
 * DdlStatementsGenerator writes no size clause for a zero size.
 */
package gw.expimp.dbaccess.query;

import java.sql.JDBCType;

public final class Column {

    private final String name;
    private final JDBCType jdbcType;
    private final int length;
    /**
     * When DDL is written, a positive precision wins: it prints "(precision, scale)" and the
     * length is ignored.
     */
    private final int precision;
    private final int scale;
    private final boolean notNull;
    private final boolean indexed;
    private final boolean primaryKey;

    private Column(Builder builder) {
        name = builder.name;
        jdbcType = builder.jdbcType;
        length = builder.length;
        precision = builder.precision;
        scale = builder.scale;
        notNull = builder.notNull;
        indexed = builder.indexed;
        primaryKey = builder.primaryKey;
    }

    public static Builder newColumn(String name) {
        return new Builder(name);
    }

    public String getName() {
        return name;
    }

    public JDBCType getJdbcType() {
        return jdbcType;
    }

    public int getLength() {
        return length;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public boolean isIndexed() {
        return indexed;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    /**
     * Each setter returns the same builder so calls chain, and each create() captures the
     * builder's values at that moment.
     */
    public static final class Builder {
        private final String name;
        private JDBCType jdbcType = JDBCType.VARCHAR;
        private int length;
        private int precision;
        private int scale;
        private boolean notNull;
        private boolean indexed;
        private boolean primaryKey;

        private Builder(String _name) {
            name = _name;
        }

        public Builder withType(JDBCType _jdbcType) {
            jdbcType = _jdbcType;
            return this;
        }

        public Builder withLength(int _length) {
            length = _length;
            return this;
        }

        public Builder withPrecision(int _precision, int _scale) {
            precision = _precision;
            scale = _scale;
            return this;
        }

        public Builder notNull() {
            notNull = true;
            return this;
        }

        public Builder withIndex() {
            indexed = true;
            return this;
        }

        /**
         * primaryKey also sets notNull, so a key column always gets NOT NULL in the DDL.
         */
        public Builder primaryKey() {
            primaryKey = true;
            return notNull();
        }

        public Column create() {
            return new Column(this);
        }
    }
}
