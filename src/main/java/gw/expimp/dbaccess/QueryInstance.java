/*
 * Pairs a SQL string with the parameter arrays to bind. The first two constructors wrap their
 * input in an immutable empty or single-element list and delegate to the list constructor.
 */
package gw.expimp.dbaccess;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A query with no values, one set of values, or a batch of value sets.
 */
public class QueryInstance {

    private final String query;
    private final List<Object[]> valuesList;

    public QueryInstance(String _query) {
        this(_query, Collections.emptyList());
    }

    public QueryInstance(String _query, Object[] _values) {
        this(_query, Collections.singletonList(_values));
    }

    public QueryInstance(String _query, List<Object[]> _valuesList) {
        query = _query;
        valuesList = _valuesList;
    }

    public String getQuery() {
        return query;
    }

    public List<Object[]> getValuesList() {
        return valuesList;
    }

    @Override
    public String toString() {
        // Each value array is rendered with ArrayUtils.toString, e.g. "... with values [{a,b},
        // {c,d}]"; with no values the text ends in " with values []".
        return query + valuesList.stream().map(ArrayUtils::toString).collect(Collectors.joining(", ", " with values [", "]"));
    }
}
