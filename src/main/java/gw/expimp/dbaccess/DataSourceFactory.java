/*
 * Contract for obtaining a JDBC DataSource, with a separate destroy operation.
 */
package gw.expimp.dbaccess;

import javax.sql.DataSource;

public interface DataSourceFactory {
	DataSource dataSource();
	void destroy();
}
