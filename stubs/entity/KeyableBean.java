/*
 * Ids come from one counter starting at 1 that every bean shares; the constructor adds the bean to
 * its bundle.
 */
package entity;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for a PolicyCenter entity bean: an id, the bundle it was created in, and its field values by name.
 */
public abstract class KeyableBean {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final Long id = NEXT_ID.getAndIncrement();
    private final Bundle bundle;
    private final Map<String, Object> fieldValues = new HashMap<>();

    protected KeyableBean(Bundle _bundle) {
        bundle = _bundle;
        _bundle.add(this);
    }

    public Long getID() {
        return id;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public IType getIntrinsicType() {
        return TypeSystem.get(getClass());
    }

    public Object getFieldValue(String fieldName) {
        return fieldValues.get(fieldName);
    }

    public void setFieldValue(String fieldName, Object value) {
        fieldValues.put(fieldName, value);
    }

    @Override
    public String toString() {
        return getIntrinsicType().getRelativeName() + ":" + id;
    }
}
