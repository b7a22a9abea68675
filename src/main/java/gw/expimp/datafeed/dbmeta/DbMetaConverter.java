/*
 * Translates between schema entities and flat table rows. Each relative entity type becomes one
 * table; columns() and selectMeta() describe its layout. toRow() flattens an Entity into column
 * values for an insert, and rowsToPayload() rebuilds entities from rows read back, grouped by
 * payload id. Both directions derive column names through the same fieldColumn and
 * foreignKeyColumn helpers, so keys written by toRow match what toEntity looks up. Lookups by
 * entity type go through definitions(), which merges every definition sharing a relative type and
 * rejects unknown types.
 */
package gw.expimp.datafeed.dbmeta;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityField;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.entity.EntityReference;
import gw.expimp.common.datamodel.entity.ForeignKey;
import gw.expimp.common.datamodel.schema.EntityDefinition;
import gw.expimp.common.datamodel.schema.FieldDefinition;
import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.common.exporter.fieldconverter.FieldConvertersRegistry;
import gw.expimp.common.importer.fieldparser.FieldParserRegistry;
import gw.expimp.dbaccess.query.Column;
import gw.expimp.dbaccess.query.CommonColumns;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Maps the entities of a schema to database tables: one table per entity type, shared by all its definitions,
 * with the id, payload id, parent and foreign-key references (type and id) and one column per field.
 */
public class DbMetaConverter {

    /**
     * Suffixes are appended after the foreign-key name is shortened, so the shortener never cuts
     * them off.
     */
    private static final String REFERENCE_TYPE_SUFFIX = "_Type";
    private static final String REFERENCE_ID_SUFFIX = "_ID";

    /**
     * Used for table names and field column names; foreign-key names go through fkNameShortener
     * instead.
     */
    private final NameShortener nameShortener;
    private final NameShortener fkNameShortener;
    private final FieldConvertersRegistry fieldConverters;
    private final FieldParserRegistry fieldParsers;
    /**
     * Overrides keyed either by entity type, which renames the table, or by
     * "entityType.fieldName", which renames a column. A missing key falls back to the type or
     * field name itself.
     */
    private final Map<String, String> customEntityFieldToDbMapping;

    public DbMetaConverter(NameShortener _nameShortener, NameShortener _fkNameShortener,
                           FieldConvertersRegistry _fieldConverters, FieldParserRegistry _fieldParsers,
                           Map<String, String> _customEntityFieldToDbMapping) {
        nameShortener = _nameShortener;
        fkNameShortener = _fkNameShortener;
        fieldConverters = _fieldConverters;
        fieldParsers = _fieldParsers;
        customEntityFieldToDbMapping = _customEntityFieldToDbMapping;
    }

    /**
     * Definitions with the same relative type collapse to one entry, and the TreeSet returns the
     * types sorted, which fixes the table order of every generated query list.
     */
    public Set<String> entityTypes(Schema schema) {
        return schema.getEntities().stream().map(EntityDefinition::getRelativeType).collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * An override replaces the name before shortening, so the mapped name is shortened too.
     */
    public String tableName(String entityType) {
        return nameShortener.shorten(customEntityFieldToDbMapping.getOrDefault(entityType, entityType));
    }

    /**
     * Columns come in this order: id, payload id, the optional parent pair, foreign-key pairs
     * sorted by key name, then fields sorted by field name. This list order is also the CREATE
     * TABLE column order.
     */
    public List<Column> columns(String entityType, Schema schema) {
        final List<Column> columns = new ArrayList<>();
        columns.add(SchemaColumns.idColumn());
        columns.add(SchemaColumns.payloadIdColumn());
        // The parent columns are added if any one of the merged definitions has a parent type.
        // They are nullable, so the table holds rows both with and without parents.
        if (definitions(entityType, schema).stream().anyMatch(definition -> definition.getParentType() != null)) {
            columns.add(SchemaColumns.referenceColumn(SchemaColumns.PARENT_TYPE));
            columns.add(SchemaColumns.referenceColumn(SchemaColumns.PARENT_ID));
        }
        // Adds two nullable VARCHAR columns for each distinct foreign-key name across all
        // definitions of the type.
        for (String foreignKey : foreignKeys(entityType, schema)) {
            columns.add(SchemaColumns.referenceColumn(foreignKeyColumn(foreignKey, REFERENCE_TYPE_SUFFIX)));
            columns.add(SchemaColumns.referenceColumn(foreignKeyColumn(foreignKey, REFERENCE_ID_SUFFIX)));
        }
        for (FieldDefinition field : fields(entityType, schema).values()) {
            final Column.Builder column = Column.newColumn(fieldColumn(entityType, field.getName()))
                    .withType(JDBCType.valueOf(field.getDbType()))
                    .withLength(field.getLength())
                    .withPrecision(field.getPrecision(), field.getScale());
            // Nullability comes from the first definition that declares this field name, as chosen
            // in fields().
            columns.add((field.isNullable() ? column : column.notNull()).create());
        }
        return columns;
    }

    public SelectMeta selectMeta(String entityType, Schema schema) {
        return new SelectMeta(entityType, tableName(entityType), columns(entityType, schema));
    }

    /**
     * Only non-null values get an entry, and the map's key order becomes the insert's column list.
     * So two entities of one type with different null fields produce different insert statements.
     */
    public Row toRow(Entity entity, String payloadId, Schema schema) {
        final String entityType = entity.getEntityType();
        final Map<String, FieldDefinition> fields = fields(entityType, schema);
        final Map<String, Object> values = new LinkedHashMap<>();
        values.put(SchemaColumns.ID, entity.getId());
        values.put(CommonColumns.PAYLOAD_ID, payloadId);
        if (entity.hasParent()) {
            values.put(SchemaColumns.PARENT_TYPE, entity.getParent().getEntityType());
            values.put(SchemaColumns.PARENT_ID, entity.getParent().getId());
        }
        for (ForeignKey foreignKey : entity.getForeignKeys()) {
            values.put(foreignKeyColumn(foreignKey.getFieldName(), REFERENCE_TYPE_SUFFIX), foreignKey.getEntityReference().getEntityType());
            values.put(foreignKeyColumn(foreignKey.getFieldName(), REFERENCE_ID_SUFFIX), foreignKey.getEntityReference().getId());
        }
        for (EntityField field : entity.getFields()) {
            final FieldDefinition definition = fields.get(field.getName());
            // A field missing from every definition of the type fails the whole conversion instead
            // of being dropped.
            if (definition == null) {
                throw new IllegalArgumentException("Field '" + field.getName() + "' is not defined for entity type '" + entityType + "'");
            }
            // A null value leaves the column out of the row. Any other value is passed through
            // fieldParsers together with its definition before it is stored.
            if (field.getValue() != null) {
                values.put(fieldColumn(entityType, field.getName()), fieldParsers.parse(definition, field.getValue()));
            }
        }
        return new Row(entityType, values);
    }

    /**
     * Rows are grouped by their payload id column, in the order each payload id is first seen, and
     * entities keep row order within a payload. A row without that column is grouped under a null
     * key.
     */
    public Map<String, EntityPayload> rowsToPayload(List<Row> rows, Schema schema) {
        final Map<String, List<Entity>> entitiesByPayloadId = new LinkedHashMap<>();
        for (Row row : rows) {
            entitiesByPayloadId.computeIfAbsent((String) row.getValues().get(CommonColumns.PAYLOAD_ID), payloadId -> new ArrayList<>())
                    .add(toEntity(row, schema));
        }
        final Map<String, EntityPayload> payloads = new LinkedHashMap<>();
        entitiesByPayloadId.forEach((payloadId, entities) -> payloads.put(payloadId, new EntityPayload(entities)));
        return payloads;
    }

    /**
     * This is the inverse of toRow: parents, foreign keys and fields are rebuilt only when their
     * column is present. Columns that were skipped as null therefore come back as absent fields or
     * references.
     */
    private Entity toEntity(Row row, Schema schema) {
        final String entityType = row.getEntityType();
        final Map<String, Object> values = row.getValues();
        // A foreign key is rebuilt only when its _ID column holds a value; its type is read from
        // the matching _Type column.
        final List<ForeignKey> foreignKeys = foreignKeys(entityType, schema).stream()
                .filter(foreignKey -> values.containsKey(foreignKeyColumn(foreignKey, REFERENCE_ID_SUFFIX)))
                .map(foreignKey -> new ForeignKey(foreignKey, reference(values, foreignKeyColumn(foreignKey, REFERENCE_TYPE_SUFFIX),
                        foreignKeyColumn(foreignKey, REFERENCE_ID_SUFFIX))))
                .collect(Collectors.toList());
        // Fields come back in field-name order, each converted by fieldConverters using its
        // definition.
        final List<EntityField> fields = fields(entityType, schema).values().stream()
                .filter(field -> values.containsKey(fieldColumn(entityType, field.getName())))
                .map(field -> new EntityField(field.getName(), fieldConverters.convert(field, values.get(fieldColumn(entityType, field.getName())))))
                .collect(Collectors.toList());
        return new Entity(entityType, (String) values.get(SchemaColumns.ID), fields,
                values.containsKey(SchemaColumns.PARENT_ID) ? reference(values, SchemaColumns.PARENT_TYPE, SchemaColumns.PARENT_ID) : null,
                foreignKeys);
    }

    private EntityReference reference(Map<String, Object> values, String typeColumn, String idColumn) {
        return new EntityReference((String) values.get(typeColumn), (String) values.get(idColumn));
    }

    /**
     * For example, with no override, field "Name" of type "Account" becomes shorten("Name"); an
     * entry for "Account.Name" replaces "Name" before it is shortened.
     */
    private String fieldColumn(String entityType, String fieldName) {
        return nameShortener.shorten(customEntityFieldToDbMapping.getOrDefault(entityType + "." + fieldName, fieldName));
    }

    private String foreignKeyColumn(String foreignKey, String suffix) {
        return fkNameShortener.shorten(foreignKey) + suffix;
    }

    /**
     * Throws for a type with no definition, so columns, selectMeta, toRow and toEntity fail fast
     * on unknown types.
     */
    private List<EntityDefinition> definitions(String entityType, Schema schema) {
        final List<EntityDefinition> definitions = schema.getEntities().stream()
                .filter(definition -> Objects.equals(definition.getRelativeType(), entityType))
                .collect(Collectors.toList());
        if (definitions.isEmpty()) {
            throw new IllegalArgumentException("Entity type '" + entityType + "' is not defined in the schema");
        }
        return definitions;
    }

    private Map<String, FieldDefinition> fields(String entityType, Schema schema) {
        final Map<String, FieldDefinition> fields = new TreeMap<>();
        // putIfAbsent keeps the first definition's version of a field when several definitions
        // share its name. The TreeMap then orders the fields by name.
        definitions(entityType, schema).forEach(definition -> definition.getFields().forEach(field -> fields.putIfAbsent(field.getName(), field)));
        return fields;
    }

    /**
     * Only the key names are merged; the TreeSet drops duplicates across definitions and sorts the
     * names.
     */
    private Set<String> foreignKeys(String entityType, Schema schema) {
        final Set<String> foreignKeys = new TreeSet<>();
        definitions(entityType, schema).forEach(definition -> definition.getForeignKeys().forEach(foreignKey -> foreignKeys.add(foreignKey.getName())));
        return foreignKeys;
    }
}
