/*
 * Compares an expected schema with an actual one and collects readable differences into one shared
 * list, in call order. Entities, their fields and foreign keys, and dictionaries are each indexed
 * by a string key. Items on only one side are reported as missing or unexpected. Matched items are
 * compared with equals, except entities, whose matched pairs are instead checked field by field
 * and foreign key by foreign key.
 */
package gw.expimp.schemaconsistency.diff;

import gw.expimp.common.datamodel.schema.Dictionary;
import gw.expimp.common.datamodel.schema.EntityDefinition;
import gw.expimp.common.datamodel.schema.FieldDefinition;
import gw.expimp.common.datamodel.schema.ForeignKeyDefinition;
import gw.expimp.common.datamodel.schema.Schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Lists the entity definitions, fields, foreign keys and dictionaries that are in one schema and not in the
 * other, or that are defined differently.
 */
public class SchemaDifferer {

    public List<Difference> diff(Schema expected, Schema actual) {
        final List<Difference> differences = new ArrayList<>();
        // Entities are keyed by their toString, and the callback replaces the equals check, so a
        // matched entity yields only field and foreign-key differences, each suffixed with " of "
        // and the expected entity.
        compare("Entity definition", expected.getEntities(), actual.getEntities(), EntityDefinition::toString, differences, "",
                (expectedEntity, actualEntity) -> {
                    final String of = " of " + expectedEntity;
                    compare("Field", expectedEntity.getFields(), actualEntity.getFields(), FieldDefinition::getName, differences, of);
                    compare("Foreign key", expectedEntity.getForeignKeys(), actualEntity.getForeignKeys(), ForeignKeyDefinition::getName, differences, of);
                });
        compare("Dictionary", expected.getDictionaries(), actual.getDictionaries(), Dictionary::getType, differences, "");
        return differences;
    }

    private <T> void compare(String kind, Collection<T> expected, Collection<T> actual, Function<T, String> key,
                             List<Difference> differences, String of) {
        // Default pair check: unequal items add one "differs" entry showing both items under the
        // expected item's key.
        compare(kind, expected, actual, key, differences, of, (expectedItem, actualItem) -> {
            if (!expectedItem.equals(actualItem)) {
                differences.add(new Difference(kind + " " + key.apply(expectedItem) + of + " differs: expected "
                        + expectedItem + ", actual " + actualItem));
            }
        });
    }

    /**
     * Reports expected keys first in sorted order, as missing or via the callback, then keys found
     * only in the actual side, also sorted, since both maps are TreeMaps.
     */
    private <T> void compare(String kind, Collection<T> expected, Collection<T> actual, Function<T, String> key,
                             List<Difference> differences, String of, BiConsumer<T, T> compareBoth) {
        final Map<String, T> expectedByKey = byKey(expected, key);
        final Map<String, T> actualByKey = byKey(actual, key);
        expectedByKey.forEach((name, expectedItem) -> {
            if (actualByKey.containsKey(name)) {
                compareBoth.accept(expectedItem, actualByKey.get(name));
            } else {
                differences.add(new Difference(kind + " " + name + of + " is missing from the actual schema"));
            }
        });
        actualByKey.keySet().stream()
                .filter(name -> !expectedByKey.containsKey(name))
                .forEach(name -> differences.add(new Difference(kind + " " + name + of + " is not in the expected schema")));
    }

    private <T> Map<String, T> byKey(Collection<T> items, Function<T, String> key) {
        final Map<String, T> byKey = new TreeMap<>();
        // If two items share a key, the later one in iteration order replaces the earlier, so
        // duplicates collapse into one entry.
        items.forEach(item -> byKey.put(key.apply(item), item));
        return byKey;
    }
}
