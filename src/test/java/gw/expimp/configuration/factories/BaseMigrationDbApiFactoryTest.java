/*
 * Checks that BaseMigrationDbApiFactory.schemaFrom describes the migration status table as a
 * single entity definition. The repository comes from the default configuration over fresh
 * in-memory databases, and the definition's fields are the table's columns without its id columns.
 */
package gw.expimp.configuration.factories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import gw.expimp.TestDatabases;
import gw.expimp.common.datamodel.schema.EntityDefinition;
import gw.expimp.common.datamodel.schema.FieldDefinition;
import gw.expimp.utils.CollectionUtils;
import gw.expimp.workorchestration.statusreporter.DatabaseMigrationStatusRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class BaseMigrationDbApiFactoryTest {

    @Test
    void describesATableAsAnEntityDefinitionWithoutItsIdColumns() {
        final DatabaseMigrationStatusRepository repository = (DatabaseMigrationStatusRepository) TestDatabases.CONFIGURATION
                .migrationComponents(TestDatabases.newDatabase(), TestDatabases.newDatabase()).getMigrationStatusRepository();

        // single requires the schema to hold exactly one entity definition.
        final EntityDefinition definition = CollectionUtils.single(List.copyOf(
                new BaseMigrationDbApiFactory(null, null, null, null, null, null, null).schemaFrom(repository).getEntities()));

        assertEquals("PMT_MigrationStatus", definition.getRelativeType());
        // The expected names are in alphabetical order and are compared as a list, so their order
        // counts.
        assertEquals(List.of("PMT_GroupId", "PMT_Message", "PMT_Status", "PMT_Timestamp"),
                definition.getFields().stream().map(FieldDefinition::getName).collect(Collectors.toList()));
        final FieldDefinition status = CollectionUtils.firstWhere(definition.getFields(), field -> field.getName().equals("PMT_Status"));
        assertFalse(status.isNullable());
        // A non-null status column of length 30 shows that column constraints and lengths carry
        // over into the field definitions.
        assertEquals(30, status.getLength());
    }
}
