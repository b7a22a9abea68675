/*
 * Builds objects from parsed JSON by reflection: it creates an instance through a public no-arg
 * constructor, reads or writes a field declared directly on the object's class, and allocates
 * arrays. Every failure outside createArray is rethrown as PmtJsonParseException, with the message
 * wrapped by the given JsonParsingContext.
 */
package gw.expimp.serialization.serializer.simple;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;
import java.util.stream.Stream;

class ReflectionUtil {

    public static Object createObjectUsingNoArgsConstructor(Class<?> typeInfo, JsonParsingContext context) {
        Constructor<?> constructor = findNoArgsConstructor(typeInfo, context);
        return invokeConstructor(constructor, typeInfo, context);
    }

    private static Constructor<?> findNoArgsConstructor(Class<?> typeInfo, JsonParsingContext context) {
        // getConstructors returns only public constructors, so an interface or a class whose
        // no-arg constructor is not public ends up in the error below.
        Optional<Constructor<?>> noArgsConstructor = Stream.of(typeInfo.getConstructors())
                .filter(constructor -> constructor.getParameters().length == 0)
                .findFirst();

        if (!noArgsConstructor.isPresent()) {
            throw new PmtJsonParseException(context.withContext(
                    "Class '" + typeInfo.getName() + "' does not have required no-arg constructor"));
        }
        return noArgsConstructor.get();
    }

    private static Object invokeConstructor(Constructor<?> constructor, Class<?> typeInfo, JsonParsingContext context) {
        try {
            return constructor.newInstance();
        } catch (InvocationTargetException e) {
            // InvocationTargetException means the constructor body itself threw, so the message is
            // taken from its cause.
            throw new PmtJsonParseException(context.withContext(
                    "Invocation of no-arg constructor for class '" + typeInfo.getName() + " failed " +
                            "with following message: '" + e.getCause().getMessage() + "'"), e);
        } catch (Exception e) {
            // Catches the other reflection failures, for example InstantiationException when the
            // class is abstract.
            throw new PmtJsonParseException(context.withContext(
                    "Invocation of no-arg constructor for class '" + typeInfo.getName() + " failed " +
                            "with following message: '" + e.getMessage() + "'"), e);
        }
    }

    public static Class<?> getPropertyType(Object obj, String propertyName,JsonParsingContext context) {
        try {
            // getDeclaredField searches only the object's own class, so a field inherited from a
            // superclass is reported as missing.
            return obj.getClass().getDeclaredField(propertyName).getType();
        } catch (NoSuchFieldException e) {
            throw new PmtJsonParseException(context.withContext(
                    "Property '" + propertyName + "' on object type '" + obj.getClass().getName() + "' does not exist"),e);
        }
    }

    public static void setProperty(Object obj, String propertyName, Object propertyValue, JsonParsingContext context) {
        try {
            Field prop = obj.getClass().getDeclaredField(propertyName);
            prop.setAccessible(true);
            // Throws IllegalArgumentException when the value does not fit the field's type,
            // including null for a primitive field.
            prop.set(obj,propertyValue);
        } catch (Exception e) {
            // If the field does not exist, the getPropertyType call while building this message
            // throws its own 'does not exist' exception, which then replaces this one.
            String propertyValueType = propertyValue == null ? "void" : propertyValue.getClass().getName();
            throw new  PmtJsonParseException(context.withContext(
                    "Error occurred when assigning property '" + propertyName + "' of type '"+
                            getPropertyType(obj, propertyName, context).getName() +
                            "' on object type '" + obj.getClass().getName() +
                            "' with value '"+ propertyValue + "' of type '" +
                            propertyValueType + "'"),e);
        }
    }

    public static Object createArray(Class<?> arrayTypeInfo, int size) {
        // The argument must be the array class itself; for example String[].class with size 3
        // yields a String[3] filled with nulls.
        return Array.newInstance(arrayTypeInfo.getComponentType(), size);
    }

}
