/*
 * Turns the current row of a ResultSet into one value of type T; any SQLException passes through
 * to the caller.
 */
package gw.expimp.dbaccess;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowMapper<T> {
    T map(ResultSet resultSet) throws SQLException;
}
