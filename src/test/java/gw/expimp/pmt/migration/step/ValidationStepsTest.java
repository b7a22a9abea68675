/*
 * Tests two validation steps on a StepContext. ValidateFKsAndParents rejects parent and foreign
 * key references to entities that are absent from the payload. ValidateTypeKeys, given the schema,
 * rejects type key values outside their dictionary, and null in a type key that the tests treat as
 * non-nullable. Each negative test checks the exception type and the exact message wording. A
 * valid payload must come back as the same context object from both steps.
 */
package gw.expimp.pmt.migration.step;

import gw.expimp.TestDatabases;
import gw.expimp.TestPayloads;
import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.pmt.datamodel.IdentifiablePayload;
import gw.expimp.pmt.migration.InMemoryBundle;
import gw.expimp.pmt.migration.StepContext;
import gw.expimp.pmt.migration.exception.IncorrectTypeKeyValueException;
import gw.expimp.pmt.migration.exception.InvalidReferencesInPayloadException;

import org.junit.jupiter.api.Test;

import java.util.List;

import static gw.expimp.TestPayloads.entity;
import static gw.expimp.TestPayloads.ref;
import static gw.expimp.TestPayloads.withForeignKey;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ValidationStepsTest {

    /**
     * Wraps the payload under id "p1" with an empty InMemoryBundle; the validation steps under
     * test only read the payload.
     */
    private static StepContext context(EntityPayload payload) {
        return new StepContext(new IdentifiablePayload("p1", payload), new InMemoryBundle());
    }

    /**
     * Lets a test list entities inline, in the order given.
     */
    private static StepContext context(Entity... entities) {
        return context(new EntityPayload(List.of(entities)));
    }

    @Test
    void danglingForeignKeyIsRejected() {
        // Account a1 exists and is the Contact's parent, so only the PrimaryAddress foreign key to
        // the absent Address ad9 is invalid.
        final StepContext context = context(entity("Account", "a1", null),
                withForeignKey(entity("Contact", "c1", ref("Account", "a1")), "PrimaryAddress", ref("Address", "ad9")));
        final String message = assertThrows(InvalidReferencesInPayloadException.class,
                () -> new ValidateFKsAndParents<StepContext>().execute(context)).getMessage();
        // The message names the source entity, the foreign key field and the missing target, each
        // with its type and id.
        assertTrue(message.contains("Entity 'Contact' with ID 'c1' contains foreign key 'PrimaryAddress' "
                + "that points to non existing entity 'Address' with ID 'ad9'"), message);
    }

    @Test
    void missingParentIsRejected() {
        // The Contact's parent a9 is absent while a1 is present, and there are no foreign keys, so
        // only the parent check can fail.
        final StepContext context = context(entity("Account", "a1", null), entity("Contact", "c1", ref("Account", "a9")));
        final String message = assertThrows(InvalidReferencesInPayloadException.class,
                () -> new ValidateFKsAndParents<StepContext>().execute(context)).getMessage();
        assertTrue(message.contains("Entity 'Contact' with ID 'c1' contains parent reference "
                + "that points to non existing entity 'Account' with ID 'a9'"), message);
    }

    @Test
    void typeKeyValueOutsideDictionaryIsRejected() {
        // The trailing arguments set field AddressType to "moon", a value the AddressType
        // dictionary is expected not to contain.
        final StepContext context = context(entity("Address", "ad1", null, "AddressType", "moon"));
        final String message = assertThrows(IncorrectTypeKeyValueException.class,
                () -> new ValidateTypeKeys<StepContext>(TestDatabases.SCHEMA).execute(context)).getMessage();
        assertTrue(message.contains("Value \"moon\" for AddressType in entity Address[ad1] is incorrect"), message);
    }

    @Test
    void nullInNonNullableTypeKeyIsRejected() {
        // AddressType is not given at all. The assertion below shows that the missing value is
        // reported as "null".
        final StepContext context = context(entity("Address", "ad1", null));
        final String message = assertThrows(IncorrectTypeKeyValueException.class,
                () -> new ValidateTypeKeys<StepContext>(TestDatabases.SCHEMA).execute(context)).getMessage();
        assertTrue(message.contains("Value \"null\" for AddressType in entity Address[ad1] is incorrect"), message);
    }

    @Test
    void validPayloadPassesBothSteps() {
        final StepContext context = context(TestPayloads.account());
        // assertSame requires each step to return the very context it received, so steps can be
        // chained on one context.
        assertSame(context, new ValidateFKsAndParents<StepContext>().execute(context));
        assertSame(context, new ValidateTypeKeys<StepContext>(TestDatabases.SCHEMA).execute(context));
    }
}
