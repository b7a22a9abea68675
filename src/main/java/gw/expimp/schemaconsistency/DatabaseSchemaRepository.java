/*
 * Stores a Schema as one JSON text in a single-column database table and reads it back. generate
 * serializes the held schema, creates the table with a CLOB column and inserts the JSON as one
 * row. readSchema selects from the same table, maps each row to that column's string, keeps only
 * the first row and deserializes it back into a Schema. Both paths share the table and column name
 * constants, and all SQL text comes from the generators taken from the factory at construction.
 */
package gw.expimp.schemaconsistency;

import gw.datatype.GWJdbcType;
import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.dbaccess.DatabaseGateway;
import gw.expimp.dbaccess.DbAccessGeneratorsFactory;
import gw.expimp.dbaccess.RowMapper;
import gw.expimp.dbaccess.query.Column;
import gw.expimp.dbaccess.query.DdlStatementsGenerator;
import gw.expimp.dbaccess.query.InsertGenerator;
import gw.expimp.dbaccess.query.SelectGenerator;
import gw.expimp.interfacemanipulation.Generator;
import gw.expimp.serialization.schema.SerializableSchema;
import gw.expimp.serialization.serializer.JsonSerializer;
import gw.expimp.serialization.serializer.simple.PmtJsonSerializer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseSchemaRepository implements SchemaRepository, Generator {
    private static final Logger LOG = LoggerFactory.getLogger(DatabaseSchemaRepository.class);
    public static final String TABLE_NAME = "PMT_Schema";
    /**
     * The single column that holds the whole serialized schema; the insert, the DDL and the row
     * mapper all refer to it by this name.
     */
    private static final String SERIALIZED_SCHEMA_COLUMN = "PMT_SerializedSchema";

    private final Schema schema;
    private final DatabaseGateway databaseGateway;

    private final DdlStatementsGenerator ddlStatementsGenerator;
    private final InsertGenerator insertGenerator;
    private final SelectGenerator selectGenerator;

    private final JsonSerializer jsonSerializer;

    public DatabaseSchemaRepository(Schema _schema, DatabaseGateway _databaseGateway, DbAccessGeneratorsFactory dbAccessGeneratorsFactory) {
        this.schema = _schema;
        this.databaseGateway = _databaseGateway;

        // The generators are fetched once here and reused by every generate and readSchema call.
        this.ddlStatementsGenerator = dbAccessGeneratorsFactory.ddlStatementsGenerator();
        this.selectGenerator = dbAccessGeneratorsFactory.selectGenerator();
        this.insertGenerator = dbAccessGeneratorsFactory.insertGenerator();

        this.jsonSerializer = new PmtJsonSerializer();
    }

    @Override
    public void generate() {
        LOG.debug("[" + TABLE_NAME + " table] Generating - start");

        // Serializing before any SQL runs means a serialization failure leaves the database
        // untouched, with no table created.
        String serializedSchema = jsonSerializer.serialize(new SerializableSchema(this.schema));
        // The table must exist before the insert below can run, so this order is required.
        databaseGateway.executeUpdateQuery(createTableStatement());
        // The insert names one column, so the parameter array holds exactly one value, the JSON
        // text.
        databaseGateway.executeUpdateQuery(insertGenerator.generate(TABLE_NAME, Collections.singletonList(SERIALIZED_SCHEMA_COLUMN)), new Object[]{serializedSchema});

        LOG.debug("[" + TABLE_NAME + " table] Generating - completed successfully");
    }

    @Override
    public Schema readSchema() {
        LOG.debug("[" + TABLE_NAME + " table] Reading schema - start");

        // An empty column list is passed, and SchemaRowMapper reads the serialized column from
        // whatever rows come back.
        String query = selectGenerator.generate(TABLE_NAME, Collections.emptyList());
        List<String> queryResult = databaseGateway.executeSelectQuery(query, new Object[0], new SchemaRowMapper());
        // With several rows only the first is used; with no rows null is handed to the
        // deserializer.
        String serializedSchema = queryResult.isEmpty() ? null : queryResult.get(0);

        SerializableSchema serializableSchema = jsonSerializer.deserialize(serializedSchema, SerializableSchema.class);

        LOG.debug("[" + TABLE_NAME + " table] Reading schema - completed successfully");

        return serializableSchema.toSchema();
    }

    private String createTableStatement() {
        // The CLOB type leaves room for long JSON text.
        return ddlStatementsGenerator.createTableStatement(TABLE_NAME,
                                                           Collections.singletonList(Column.newColumn(SERIALIZED_SCHEMA_COLUMN).withType(GWJdbcType.CLOB.toJDBCType()).create()));
    }

    private static class SchemaRowMapper implements RowMapper<String> {

        @Override
        public String map(ResultSet resultSet) {
            try {
                return resultSet.getString(SERIALIZED_SCHEMA_COLUMN);
            } catch (SQLException e) {
                // map cannot throw the checked SQLException, so it is wrapped unchecked and
                // propagates out of readSchema.
                throw new RuntimeException(e);
            }
        }
    }
}
