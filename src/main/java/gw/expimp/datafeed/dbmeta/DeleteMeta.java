/*
 * Holds the parameter values bound to a generated delete's conditions, in the order of its
 * condition columns.
 */
package gw.expimp.datafeed.dbmeta;

import java.util.List;

/**
 * The values of a delete's conditions.
 */
public class DeleteMeta {

    private final List<Object> conditionValues;

    public DeleteMeta(List<Object> _conditionValues) {
        conditionValues = _conditionValues;
    }

    public List<Object> getConditionValues() {
        return conditionValues;
    }
}
