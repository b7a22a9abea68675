/*
 * Declares a single method that yields a RowMapper of Row for a SelectMeta.
 */
package gw.expimp.datafeed;

import gw.expimp.datafeed.dbmeta.Row;
import gw.expimp.datafeed.dbmeta.SelectMeta;
import gw.expimp.dbaccess.RowMapper;

public interface RowMapperFactory {
	RowMapper<Row> mapper(SelectMeta select);
}
