/*
 * Checks that EntityIdSuffixer.suffixIds appends the suffix to every entity id and to every parent
 * and foreign key reference, while entity types and field values stay unchanged.
 */
package gw.expimp.pmt.payloadmanipulation;

import gw.expimp.TestPayloads;
import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.entity.ForeignKey;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static gw.expimp.TestPayloads.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;

class EntityIdSuffixerTest {

    @Test
    void suffixesIdsAndReferencesKeepingFieldsAndTypes() {
        // The lists are copied so that entities can be compared by position, which assumes the
        // suffixer keeps entity order.
        final List<Entity> before = new ArrayList<>(TestPayloads.account().getEntities());
        final EntityPayload suffixed = new EntityIdSuffixer().suffixIds(TestPayloads.account(), "-2");
        final List<Entity> after = new ArrayList<>(suffixed.getEntities());

        assertEquals(before.size(), after.size());
        for (int i = 0; i < before.size(); i++) {
            assertEquals(before.get(i).getEntityType(), after.get(i).getEntityType());
            // For example, id "c1" must become "c1-2".
            assertEquals(before.get(i).getId() + "-2", after.get(i).getId());
            assertEquals(before.get(i).getFields(), after.get(i).getFields());
        }
        // Parent references are suffixed as well: a1 becomes a1-2.
        assertEquals(ref("Account", "a1-2"), suffixed.getByType("Contact").get(0).getParent());
        final Entity contactAddress = suffixed.getByType("ContactAddress").get(0);
        assertEquals(ref("Contact", "c1-2"), contactAddress.getParent());
        // The foreign key keeps its name "Address"; only the referenced id changes, to ad1-2.
        assertEquals(Set.of(new ForeignKey("Address", ref("Address", "ad1-2"))), contactAddress.getForeignKeys());
    }
}
