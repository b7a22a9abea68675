/*
 * Imports the account payload into an in-memory bundle, then checks that the mapping export
 * records, per payload and entity type, each entity id against the id of the bean it became. It
 * also checks that a reporter which throws does not stop the export step.
 */
package gw.expimp.pmt.migration.reporter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import entity.Contact;

import gw.expimp.TestDatabases;
import gw.expimp.TestPayloads;
import gw.expimp.common.importer.EntityImporter;
import gw.expimp.common.importer.fieldparser.FieldParserRegistry;
import gw.expimp.pmt.datamodel.IdentifiablePayload;
import gw.expimp.pmt.migration.InMemoryBundle;
import gw.expimp.pmt.migration.StepContext;
import gw.expimp.pmt.migration.step.ExportEntityMappings;
import gw.expimp.pmt.migration.step.ImportAccount;
import gw.lang.reflect.TypeSystem;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ReportersTest {

    @Test
    void exportsTheMappingOfReferencesToImportedBeanIds() {
        final IdentifiablePayload payload = new IdentifiablePayload("p1", TestPayloads.account());
        // ImportAccount returns a context holding the reference-to-bean mapping, which the export
        // step reads.
        final StepContext imported = new ImportAccount<StepContext>(new EntityImporter(TestDatabases.SCHEMA, new FieldParserRegistry(), Collections.emptyMap()))
                .execute(new StepContext(payload, new InMemoryBundle()));
        final EntityMappingReporter reporter = new EntityMappingReporter();

        new ExportEntityMappings<StepContext>(reporter).execute(imported);

        final Map<String, String> contacts = reporter.mapping("p1").get("Contact");
        // Contact c1 maps to the string form of its imported bean's ID.
        assertEquals(Map.of("c1", imported.getEntityReferenceMapping().get(TestPayloads.ref("Contact", "c1")).getID().toString()), contacts);
        // Four mappings in all, one for each entity in the account payload.
        assertEquals(4, reporter.mapping("p1").values().stream().mapToInt(Map::size).sum());
        // The payload counts one Contact, matching its single contact entity.
        assertEquals(1, payload.countEntity(TypeSystem.get(Contact.class)));
    }

    @Test
    void tryReporterKeepsAFailingReportFromTheMigration() {
        final StepContext context = new StepContext(new IdentifiablePayload("p1", TestPayloads.account()), new InMemoryBundle());

        // The step returns the same context even though the reporter throws, so a failing report
        // does not abort the migration.
        assertEquals(context, new ExportEntityMappings<StepContext>((payloadId, mapping) -> {
            throw new IllegalStateException("down");
        }).execute(context));
    }
}
