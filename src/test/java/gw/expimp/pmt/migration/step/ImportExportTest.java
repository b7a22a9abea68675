/*
 * Tests a round trip: ImportAccount turns a payload into beans in a StepContext, and ExportBeans
 * turns those beans back into a payload through a Reporter. imported() builds an EntityImporter
 * over the shared test SCHEMA with per-type bean lookups and runs it under payload id "P1".
 * export() runs ExportBeans on that same context. withIds() builds the expected export: the test
 * account payload with every reference id replaced by the ID of the bean the import mapped it to,
 * plus a suffix.
 */
package gw.expimp.pmt.migration.step;

import static gw.expimp.TestDatabases.SCHEMA;
import static gw.expimp.TestPayloads.entity;
import static gw.expimp.TestPayloads.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import entity.Address;
import entity.ContactAddress;

import gw.expimp.TestPayloads;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.exporter.entity.EntityExporter;
import gw.expimp.common.exporter.fieldconverter.FieldConvertersRegistry;
import gw.expimp.common.importer.EntityImporter;
import gw.expimp.common.importer.fieldparser.FieldParserRegistry;
import gw.expimp.common.importer.lookup.BeanLookup;
import gw.expimp.pmt.datamodel.IdentifiablePayload;
import gw.expimp.pmt.importer.lookup.AddressRelatedToContactLookup;
import gw.expimp.pmt.migration.InMemoryBundle;
import gw.expimp.pmt.migration.Reporter;
import gw.expimp.pmt.migration.StepContext;
import gw.expimp.pmt.migration.reporter.DatabasePayloadReporter;
import gw.expimp.pmt.migration.reporter.PayloadTestReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ImportExportTest {

    /**
     * One exporter serves every test, built over the same SCHEMA the importer uses, so exported
     * types line up with imported ones.
     */
    private final EntityExporter exporter = new EntityExporter(SCHEMA, new FieldConvertersRegistry());

    @Test
    void exportsImportedBeansAsThePayloadWithBeanIds() {
        final StepContext context = imported(TestPayloads.account(), Map.of());
        final PayloadTestReporter reporter = new PayloadTestReporter();
        // PayloadTestReporter keeps each exported payload under its payload id, which is why the
        // result is read back with "P1".
        export(context, reporter);
        // The plain reporter leaves bean IDs unsuffixed, so the expected payload uses an empty
        // suffix.
        assertEquals(withIds(context, ""), reporter.getEntityPayload("P1"));
    }

    @Test
    void databaseReporterWritesIdsSuffixedByPayloadId() {
        final StepContext context = imported(TestPayloads.account(), Map.of());
        final Map<String, EntityPayload> written = new HashMap<>();
        // The lambda stands in for the database writer and records what it receives, keyed by
        // payload id.
        export(context, new DatabasePayloadReporter((payload, payloadId) -> written.put(payloadId, payload)));
        // Exactly one entry is expected, and every id carries "_P1". For example, a bean with ID 7
        // must be exported as "7_P1".
        assertEquals(Map.of("P1", withIds(context, "_P1")), written);
    }

    @Test
    void entityOfTypeMissingFromSchemaFailsImport() {
        // A single "Policy" entity with id p1 and no parent is imported; the import must fail with
        // a message that quotes the type name.
        final EntityPayload payload = new EntityPayload(List.of(entity("Policy", "p1", null)));
        final IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> imported(payload, Map.of()));
        assertTrue(e.getMessage().contains("'Policy"), e.getMessage());
    }

    @Test
    void addressOfExistingContactAddressIsReusedInsteadOfCreated() {
        final InMemoryBundle existing = new InMemoryBundle();
        final Address address = new Address(existing);
        final ContactAddress contactAddress = new ContactAddress(existing);
        contactAddress.setFieldValue("Address", address);
        // The lookup returns the prepared ContactAddress only for reference ContactAddress/ca1 and
        // empty for every other reference. Its Address was created in the separate bundle
        // "existing", not in the execution bundle.
        final BeanLookup contactAddressLookup = (entity, payload) -> entity.getReference().equals(ref("ContactAddress", "ca1"))
                ? Optional.of(contactAddress) : Optional.empty();

        // The lookup is registered under the "Address" type through AddressRelatedToContactLookup,
        // which receives the ContactAddress lookup.
        final StepContext context = imported(TestPayloads.account(),
                Map.of("Address", new AddressRelatedToContactLookup(contactAddressLookup)));

        // The ContactAddress mapped for ca1 must still hold the very Address instance prepared
        // above, not a copy.
        assertSame(address, context.getEntityReferenceMapping().get(ref("ContactAddress", "ca1")).getFieldValue("Address"));
        // Only beans inserted into the execution bundle count, so the Address prepared in
        // "existing" does not trip this check.
        assertTrue(context.getExecutionBundle().getInsertedBeans().stream().noneMatch(Address.class::isInstance));
    }

    /**
     * Each call gets a fresh InMemoryBundle, so beans from different tests never share a bundle.
     * The id "P1" is the key and suffix the export tests expect.
     */
    private StepContext imported(EntityPayload payload, Map<String, BeanLookup> lookups) {
        final EntityImporter importer = new EntityImporter(SCHEMA, new FieldParserRegistry(), lookups);
        return new ImportAccount<StepContext>(importer)
                .execute(new StepContext(new IdentifiablePayload("P1", payload), new InMemoryBundle()));
    }

    private void export(StepContext context, Reporter<IdentifiablePayload> reporter) {
        new ExportBeans<StepContext>(reporter, exporter).execute(context);
    }

    private static EntityPayload withIds(StepContext context, String suffix) {
        // Every reference in the account payload must have been mapped by the import; an unmapped
        // one yields null here and fails on getID.
        return TestPayloads.withIds(TestPayloads.account(), reference -> context.getEntityReferenceMapping().get(reference).getID() + suffix);
    }
}
