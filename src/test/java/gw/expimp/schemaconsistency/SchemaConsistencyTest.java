/*
 * Tests SchemaConsistencyChecker against the schema stored in a test database. createDbTables
 * writes the tables together with the schema, and DatabaseSchemaRepository reads that schema back
 * from the input database. The checker compares the stored schema with the one from its supplier.
 * It throws IllegalStateException naming each difference, or a distinct error when no schema table
 * exists. Every test works on its own fresh databases, which are destroyed afterwards.
 */
package gw.expimp.schemaconsistency;

import static gw.expimp.TestDatabases.CONFIGURATION;
import static gw.expimp.TestDatabases.SCHEMA;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gw.expimp.TestDatabases;
import gw.expimp.common.datamodel.schema.Dictionary;
import gw.expimp.common.datamodel.schema.EntityDefinition;
import gw.expimp.common.datamodel.schema.FieldDefinition;
import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.dbaccess.DataSourceFactory;
import gw.expimp.dbaccess.DatabaseGateway;
import gw.expimp.dbaccess.DbAccessGeneratorsFactory;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SchemaConsistencyTest {

    /**
     * JUnit creates a new instance per test method by default, so each test gets new input and
     * output databases.
     */
    private final DataSourceFactory input = TestDatabases.newDatabase();
    private final DataSourceFactory output = TestDatabases.newDatabase();
    /**
     * The repository reads only from the input database.
     */
    private final DatabaseSchemaRepository repository =
            new DatabaseSchemaRepository(SCHEMA, new DatabaseGateway(input.dataSource()), new DbAccessGeneratorsFactory());

    @AfterEach
    void destroy() {
        input.destroy();
        output.destroy();
    }

    @Test
    void schemaWrittenWithTheTablesIsReadBackAndConsistent() {
        CONFIGURATION.databaseInterfaceFacade(input, output).createDbTables();
        assertEquals(SCHEMA, repository.readSchema());
        // The supplier returns the same SCHEMA that was written, so there is nothing to report.
        assertDoesNotThrow(() -> new SchemaConsistencyChecker(repository, () -> SCHEMA).checkConsistency());
    }

    @Test
    void differencesFromTheWrittenSchemaAreNamed() {
        CONFIGURATION.databaseInterfaceFacade(input, output).createDbTables();
        // The actual schema differs in two ways: Address loses City and gets an Integer
        // PostalCode, and each dictionary loses the value "other".
        final Schema actual = new Schema(SCHEMA.getEntities().stream()
                .map(entity -> entity.getRelativeType().equals("Address") ? withoutCityAndIntegerPostalCode(entity) : entity)
                .collect(Collectors.toSet()),
                SCHEMA.getDictionaries().stream()
                        .map(dictionary -> new Dictionary(dictionary.getType(), dictionary.getRelativeType(),
                                dictionary.getValues().stream().filter(value -> !value.equals("other")).collect(Collectors.toSet())))
                        .collect(Collectors.toSet()));

        final String message = assertThrows(IllegalStateException.class,
                () -> new SchemaConsistencyChecker(repository, () -> actual).checkConsistency()).getMessage();

        // The removed field, the retyped field and the changed AddressType dictionary must each be
        // named.
        for (String named : Set.of("Field City of entity.Address", "Field PostalCode of entity.Address", "Dictionary typekey.AddressType")) {
            assertTrue(message.contains(named), message);
        }
        // Fixing the line count to four pins the shape of the message, so any further reported
        // difference fails the test.
        assertEquals(4, message.lines().count(), message);
    }

    @Test
    void checkFailsWithoutSchemaTable() {
        // createDbTables is not called here, so the repository has no schema table to read.
        final IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> new SchemaConsistencyChecker(repository, () -> SCHEMA).checkConsistency());
        assertTrue(e.getMessage().startsWith("Expected schema cannot be read"), e.getMessage());
    }

    /**
     * Rebuilds the Address definition with City dropped and PostalCode replaced. Everything else,
     * including type, parent and foreign keys, is kept.
     */
    private static EntityDefinition withoutCityAndIntegerPostalCode(EntityDefinition entity) {
        // A TreeSet with natural ordering requires FieldDefinition to be Comparable; otherwise add
        // throws ClassCastException.
        final SortedSet<FieldDefinition> fields = new TreeSet<>();
        for (FieldDefinition field : entity.getFields()) {
            if (field.getName().equals("PostalCode")) {
                fields.add(new FieldDefinition("PostalCode", "java.lang.Integer", "Integer", true, "INTEGER", 0, 0, 0, false));
            } else if (!field.getName().equals("City")) {
                fields.add(field);
            }
        }
        // The foreign keys are copied into a new TreeSet, so the rebuilt definition does not share
        // the original's set.
        return new EntityDefinition(entity.getType(), entity.getRelativeType(), fields, entity.getParentType(),
                entity.getParentRelativeType(), new TreeSet<>(entity.getForeignKeys()));
    }
}
