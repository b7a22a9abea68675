/*
 * Describes one field of an entity definition, from its value type to its column settings. The
 * exporter reads the bean value under its name. FieldParserRegistry parses imported strings by its
 * full type, or keeps them as codes when it is a typekey. Ordering by name keeps
 * EntityDefinition's field set alphabetical.
 */
package gw.expimp.common.datamodel.schema;

import java.util.Objects;

public final class FieldDefinition implements Comparable<FieldDefinition> {

    private final String name;
    /**
     * Full class name of the value, such as java.lang.Integer, looked up among
     * FieldParserRegistry's keys.
     */
    private final String type;
    private final String relativeType;
    private final boolean nullable;
    private final String dbType;
    private final int length;
    private final int precision;
    private final int scale;
    /**
     * When true, imported values skip parsing and are set as the raw code string.
     */
    private final boolean typeKey;

    public FieldDefinition(String _name, String _type, String _relativeType, boolean _nullable, String _dbType,
                           int _length, int _precision, int _scale, boolean _typeKey) {
        name = _name;
        type = _type;
        relativeType = _relativeType;
        nullable = _nullable;
        dbType = _dbType;
        length = _length;
        precision = _precision;
        scale = _scale;
        typeKey = _typeKey;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getRelativeType() {
        return relativeType;
    }

    public boolean isNullable() {
        return nullable;
    }

    public String getDbType() {
        return dbType;
    }

    public int getLength() {
        return length;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isTypeKey() {
        return typeKey;
    }

    @Override
    public int compareTo(FieldDefinition other) {
        // Compares names alone and fails on a null name. Inside a sorted set, two definitions with
        // the same name count as one even if other attributes differ, while equals compares every
        // attribute.
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FieldDefinition that = (FieldDefinition) o;
        return nullable == that.nullable && length == that.length && precision == that.precision && scale == that.scale
                && typeKey == that.typeKey && Objects.equals(name, that.name) && Objects.equals(type, that.type)
                && Objects.equals(relativeType, that.relativeType) && Objects.equals(dbType, that.dbType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, relativeType, nullable, dbType, length, precision, scale, typeKey);
    }

    @Override
    public String toString() {
        return name + "{type=" + type + ", nullable=" + nullable + ", dbType=" + dbType + ", length=" + length
                + ", precision=" + precision + ", scale=" + scale + ", typeKey=" + typeKey + "}";
    }
}
