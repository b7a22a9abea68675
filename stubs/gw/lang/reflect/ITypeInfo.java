/*
 * Lists a class's public constructors; a lookup with no matching public constructor gives null.
 */
package gw.lang.reflect;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the PolicyCenter type information: the public constructors of a plain Java class.
 */
public final class ITypeInfo {

    private final Class<?> javaClass;

    ITypeInfo(Class<?> _javaClass) {
        javaClass = _javaClass;
    }

    public List<IConstructorInfo> getConstructors() {
        return Arrays.stream(javaClass.getConstructors()).map(IConstructorInfo::new).collect(Collectors.toList());
    }

    public IConstructorInfo getConstructor(IType... parameterTypes) {
        try {
            return new IConstructorInfo(javaClass.getConstructor(
                    Arrays.stream(parameterTypes).map(IType::getJavaClass).toArray(Class<?>[]::new)));
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
