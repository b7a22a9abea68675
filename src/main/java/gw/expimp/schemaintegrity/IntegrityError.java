/*
 * Base for an integrity problem tied to a type; toString returns the subclass's message.
 */
package gw.expimp.schemaintegrity;

import gw.lang.reflect.IType;

public abstract class IntegrityError {

    protected final IType type;

    protected IntegrityError(IType _type) {
        type = _type;
    }

    public abstract String message();

    @Override
    public String toString() {
        return message();
    }
}
