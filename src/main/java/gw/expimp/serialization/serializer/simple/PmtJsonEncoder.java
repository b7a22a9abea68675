package gw.expimp.serialization.serializer.simple;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;

// Simplified reflection-based JSON encoder: serializes all declared instance fields of an object,
// skipping null values and the internal Gosu properties "class" and "intrinsicType".
class PmtJsonEncoder {

    public static final String PROPERTY_SEPARATOR = ":";
    public static final int HEX_RADIX = 16;
    public static final int UNICODE_NUMBER_SEQUENCE_LENGTH = 4;

    public String toJson(Object object) {
        StringBuilder resultBuilder = new StringBuilder();
        serializeRecursively(object, resultBuilder);
        return resultBuilder.toString();
    }


    private void serializeRecursively(Object object, StringBuilder builder) {
        if (object == null) {
            serializeNull(builder);
        } else if (isJsonValueType(object)) {
            serializeToJsonValue(object, builder);
        } else if (object.getClass().isArray()) {
            serializeToJsonArray(IntStream.range(0, Array.getLength(object)).mapToObj(i -> Array.get(object, i)).toArray(), builder);
        } else if (object instanceof List || object instanceof Set) {
            serializeToJsonArray((Collection)object, builder);
        } else {
            serializeToJsonObject(object, builder);
        }
    }


    private void serializeToJsonValue(Object object, StringBuilder builder) {
        builder.append(serializePropAsJsonValue(object));
    }

    private void serializeToJsonArray(Object[] array, StringBuilder builder) {
        builder.append("[");
        int i = 0;
        for (Object child : array) {
            serializeRecursively(child, builder);
            appendCommaIfNeeded(i, array.length, builder);
            i++;
        }
        builder.append("]");
    }

    private void serializeToJsonArray(Collection<Object> object, StringBuilder builder) {
        builder.append("[");
        int i = 0;
        for (Object child : object) {
            serializeRecursively(child, builder);
            appendCommaIfNeeded(i, object.size(), builder);
            i++;
        }
        builder.append("]");
    }

    private void serializeNull(StringBuilder builder) {
        builder.append("null");
    }

    private void serializeToJsonObject(Object object, StringBuilder builder) {
        builder.append("{");
        Field[] props = object.getClass().getDeclaredFields();
        List<Field> filteredProps = filterEmptyAndInternalGosuProps(props, object);
        int i = 0;
        for (Field prop : filteredProps) {
            Object propValue = getValue(object, prop);
            if (isJsonValueType(propValue)) {
                builder.append(withDoubleQuotes(fieldName(prop)));
                builder.append(PROPERTY_SEPARATOR);
                builder.append(serializePropAsJsonValue(propValue));
            } else {
                builder.append(withDoubleQuotes(fieldName(prop)));
                builder.append(PROPERTY_SEPARATOR);
                serializeRecursively(propValue,builder);
            }
           appendCommaIfNeeded(i, filteredProps.size(), builder);
           i++;
        }
        builder.append("}");
    }

    private List<Field> filterEmptyAndInternalGosuProps(Field[] props, Object object) {
        return Stream.of(props).filter(
                prop -> {
                   boolean isInternalGosuProp =
                           fieldName(prop).equals("class") || fieldName(prop).equals("intrinsicType");
                   return !isInternalGosuProp && !Modifier.isStatic(prop.getModifiers()) && getValue(object, prop) != null;
               }
        ).collect(Collectors.toList());
    }

    private Object getValue(Object object, Field prop) {
        try {
            prop.setAccessible(true);
            return prop.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void appendCommaIfNeeded(int ind,int collectionSize,StringBuilder builder) {
        builder.append(ind < collectionSize - 1 ? "," : "");
    }



    private boolean isJsonValueType(Object object) {
        return  object instanceof Byte ||
                object instanceof Short ||
                object instanceof Integer ||
                object instanceof Long ||
                object instanceof Float ||
                object instanceof Double ||
                object instanceof Character ||
                object instanceof Boolean ||
                object instanceof String ||
                object instanceof Date;
    }

    private String fieldName(Field prop) {
        return StringUtils.uncapitalize(prop.getName());
    }

    private String serializePropAsJsonValue(Object propValue) {
        String printValue;
        if (propValue instanceof Date) {
            printValue = String.valueOf(((Date) propValue).getTime());
        } else if (propValue instanceof String) {
            printValue = withDoubleQuotes(escapeSpecialAndNonAsciiChars((String)propValue));
        } else if (propValue instanceof Character) {
            printValue = (((Character) propValue) == '\0') ?
                    withDoubleQuotes("\\u0000") :
                    withDoubleQuotes(escapeSpecialAndNonAsciiChars(String.valueOf(propValue)));
        } else {
            printValue = escapeSpecialAndNonAsciiChars(propValue.toString());
        }
        return printValue;
    }

    private String withDoubleQuotes(String propValue) {
        return "\"" + propValue + "\"";
    }

    // Escapes quotes, backslashes, forward slashes and control characters
    private String escapeSpecialAndNonAsciiChars(String s) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                stringBuilder.append("\\\"");
            } else if (c == '\\') {
                stringBuilder.append("\\\\");
            } else if (c== '/') {
                stringBuilder.append("\\/");
            } else if (Character.getType(c) == Character.CONTROL) {
                stringBuilder.append(escapeControlCharacter(c));
            } else {
                stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }

    private String escapeControlCharacter(char c) {
        if (c == '\b') {
            return "\\b";
        } else if (c == '\f') {
            return "\\f";
        } else if (c == '\n') {
            return "\\n";
        } else if (c == '\r') {
            return "\\r";
        } else if (c == '\t') {
            return "\\t";
        } else {
            return charToEscapedUnicode(c);
        }
    }

    private String charToEscapedUnicode(char c) {
        StringBuilder result = new StringBuilder("\\u");
        String codePointInHex = Integer.toString(c, HEX_RADIX);
        for (int i = UNICODE_NUMBER_SEQUENCE_LENGTH; i > codePointInHex.length(); i--) {
            result.append("0");
        }
        result.append(codePointInHex);
        return result.toString();
    }

}
