/*
 * Builds test payloads from plain strings: each entity is a type, an id, an optional parent
 * reference and alternating field names and values. Adding foreign keys or rewriting ids produces
 * new Entity objects and leaves the given ones as they were. The account payload ties four entity
 * types together through parent links and one foreign key.
 */
package gw.expimp;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityField;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.entity.EntityReference;
import gw.expimp.common.datamodel.entity.ForeignKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Payloads of the shipped account schema.
 */
public final class TestPayloads {

    private TestPayloads() {
    }

    /** An account with every field type, a contact, an address and a contact address pointing to it. */
    public static EntityPayload account() {
        // Field values are text: a decimal, an integer, an ISO-8601 instant on a leap day, a
        // boolean, and a last name holding both an apostrophe and double quotes.
        return new EntityPayload(Arrays.asList(
                entity("Account", "a1", null, "AccountNumber", "ACC-1", "AnnualRevenue", "1200.50", "NumEmployees", "7",
                        "OriginationDate", "2020-02-29T10:15:30Z"),
                entity("Contact", "c1", ref("Account", "a1"), "LastName", "O'Neil \"Jr\"", "Retired", "true"),
                entity("Address", "ad1", ref("Account", "a1"), "AddressLine1", "1 Main St", "AddressType", "home"),
                withForeignKey(entity("ContactAddress", "ca1", ref("Contact", "c1")), "Address", ref("Address", "ad1"))));
    }

    public static EntityReference ref(String type, String id) {
        return new EntityReference(type, id);
    }

    /** An entity with the given field names and values, alternating. */
    public static Entity entity(String type, String id, EntityReference parent, String... fieldsAndValues) {
        final List<EntityField> fields = new ArrayList<>();
        // Strings are read two at a time as name then value. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name, and a null value goes into the
        // EntityField as it is.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            fields.add(new EntityField(fieldsAndValues[i], fieldsAndValues[i + 1]));
        }
        // Entities built here start with an empty foreign-key list; withForeignKey adds to it.
        return new Entity(type, id, fields, parent, List.of());
    }

    public static Entity withForeignKey(Entity entity, String name, EntityReference target) {
        // The existing keys are copied first so the given entity is not changed, and the new key
        // goes last.
        final List<ForeignKey> foreignKeys = new ArrayList<>(entity.getForeignKeys());
        foreignKeys.add(new ForeignKey(name, target));
        return new Entity(entity.getEntityType(), entity.getId(), entity.getFields(), entity.getParent(), foreignKeys);
    }

    /** The payload with every entity, parent and foreign-key reference id replaced. */
    public static EntityPayload withIds(EntityPayload payload, Function<EntityReference, String> id) {
        // One function maps both an entity's own reference and every reference it points at, so a
        // parent or foreign-key target gets the same new id as the entity it names. For example, a
        // function appending "-x" turns Contact c1 with parent Account a1 into c1-x under a1-x.
        final Function<EntityReference, EntityReference> reference = from -> new EntityReference(from.getEntityType(), id.apply(from));
        return new EntityPayload(payload.getEntities().stream()
                .map(entity -> new Entity(entity.getEntityType(), id.apply(entity.getReference()), entity.getFields(),
                        entity.hasParent() ? reference.apply(entity.getParent()) : null,
                        entity.getForeignKeys().stream()
                                .map(key -> new ForeignKey(key.getFieldName(), reference.apply(key.getEntityReference())))
                                .collect(Collectors.toList())))
                .collect(Collectors.toList()));
    }
}
