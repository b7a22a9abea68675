package gw.datatype;

import java.sql.JDBCType;

/**
 * Stand-in for the PolicyCenter column types that the project names.
 */
public enum GWJdbcType {
    VARCHAR,
    CLOB;

    public JDBCType toJDBCType() {
        return JDBCType.valueOf(name());
    }
}
