package gw.expimp.datafeed.dbmeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One entity table row: the entity type and its non-null column values by column name.
 */
public class Row {

    private final String entityType;
    private final Map<String, Object> values;

    public Row(String _entityType, Map<String, Object> _values) {
        entityType = _entityType;
        values = Collections.unmodifiableMap(_values);
    }

    public String getEntityType() {
        return entityType;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public List<Object> getColumnValues() {
        return new ArrayList<>(values.values());
    }
}
