package gw.expimp.datafeed.dbmeta;

import gw.expimp.dbaccess.query.Column;

import java.util.List;

/**
 * What a select of one entity table reads: the entity type, its table and columns.
 */
public class SelectMeta {

    private final String entityType;
    private final String tableName;
    private final List<Column> columns;

    public SelectMeta(String _entityType, String _tableName, List<Column> _columns) {
        entityType = _entityType;
        tableName = _tableName;
        columns = _columns;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getTableName() {
        return tableName;
    }

    public List<Column> getColumns() {
        return columns;
    }
}
