/*
 * Wraps a Java class and compares by that class; relative and display names both give its simple
 * name.
 */
package gw.lang.reflect;

/**
 * Stand-in for the PolicyCenter type system's type: a plain Java class.
 */
public final class IType {

    private final Class<?> javaClass;

    IType(Class<?> _javaClass) {
        javaClass = _javaClass;
    }

    public Class<?> getJavaClass() {
        return javaClass;
    }

    public String getName() {
        return javaClass.getName();
    }

    public String getRelativeName() {
        return javaClass.getSimpleName();
    }

    public String getDisplayName() {
        return javaClass.getSimpleName();
    }

    public boolean isAssignableFrom(IType type) {
        return type != null && javaClass.isAssignableFrom(type.javaClass);
    }

    public ITypeInfo getTypeInfo() {
        return new ITypeInfo(javaClass);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IType && ((IType) o).javaClass == javaClass;
    }

    @Override
    public int hashCode() {
        return javaClass.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
