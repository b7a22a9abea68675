/*
 * Describes a table by its name and its list of Column definitions.
 */
package gw.expimp.dbaccess;

import gw.expimp.dbaccess.query.Column;

import java.util.List;

public interface DescribableTable {
	String tableName();
	List<Column> columns();
}
