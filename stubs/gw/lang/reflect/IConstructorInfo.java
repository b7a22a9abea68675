/*
 * Wraps a Java constructor; its handler rethrows whatever the constructor throws inside a
 * RuntimeException.
 */
package gw.lang.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Parameter;

/**
 * Stand-in for the PolicyCenter constructor information: a plain Java constructor.
 */
public final class IConstructorInfo {

    private final Constructor<?> constructor;

    IConstructorInfo(Constructor<?> _constructor) {
        constructor = _constructor;
    }

    public Parameter[] getParameters() {
        return constructor.getParameters();
    }

    public Handler getConstructor() {
        return args -> {
            try {
                return constructor.newInstance(args);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        };
    }

    public interface Handler {
        Object newInstance(Object... args);
    }
}
