package gw.lang.reflect;

/**
 * Stand-in for the PolicyCenter type system: types are plain Java classes looked up by their full names.
 */
public final class TypeSystem {

    private TypeSystem() {
    }

    public static IType get(Class<?> javaClass) {
        return new IType(javaClass);
    }

    public static IType getByFullName(String fullName) {
        final IType type = getByFullNameIfValid(fullName);
        if (type == null) {
            throw new IllegalArgumentException("No type named " + fullName);
        }
        return type;
    }

    public static IType getByFullNameIfValid(String fullName) {
        try {
            return new IType(Class.forName(fullName));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
