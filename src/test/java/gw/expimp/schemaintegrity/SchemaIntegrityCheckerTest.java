/*
 * Tests SchemaIntegrityChecker, which returns a list of IntegrityError for a Schema, empty when
 * nothing is wrong. The nested classes implement the EffDated and EffDatedBranch stubs, and their
 * class names serve as entity types in the hand-built definitions. The tests cover foreign keys
 * that differ for the same type under two parents, an EffDated entity with a parent of the wrong
 * kind, a valid EffDated chain, and the shipped test schema.
 */
package gw.expimp.schemaintegrity;

import entity.EffDated;
import entity.EffDatedBranch;

import gw.expimp.TestDatabases;
import gw.expimp.common.datamodel.schema.EntityDefinition;
import gw.expimp.common.datamodel.schema.ForeignKeyDefinition;
import gw.expimp.common.datamodel.schema.Schema;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SchemaIntegrityCheckerTest {

    public static class Branch implements EffDatedBranch {
    }

    public static class Line implements EffDated {
    }

    public static class Coverage implements EffDated {
    }

    /**
     * getName gives the binary name, for example
     * "gw.expimp.schemaintegrity.SchemaIntegrityCheckerTest$Line", with '$' before the nested
     * name.
     */
    private static final String BRANCH = Branch.class.getName();
    private static final String LINE = Line.class.getName();
    private static final String COVERAGE = Coverage.class.getName();

    private static EntityDefinition definition(String type, String parentType, ForeignKeyDefinition... foreignKeys) {
        // The relative type is the text after the last dot, for example "entity.ContactAddress"
        // gives "ContactAddress". The definitions have no fields, and the parent's full name
        // doubles as its relative type.
        return new EntityDefinition(type, type.substring(type.lastIndexOf('.') + 1), new TreeSet<>(),
                parentType, parentType, new TreeSet<>(List.of(foreignKeys)));
    }

    private static List<IntegrityError> check(EntityDefinition... definitions) {
        // Set.of throws IllegalArgumentException on duplicate elements, so definitions passed
        // together must not be equal to each other.
        return new SchemaIntegrityChecker(new Schema(Set.of(definitions), Set.of())).check();
    }

    @Test
    void inconsistentForeignKeysUnderTwoParentsAreReported() {
        final ForeignKeyDefinition address = new ForeignKeyDefinition("Address", List.of("entity.Address"), List.of("Address"));
        // The same type appears under Contact with an Address foreign key and under Account
        // without one, which must give exactly one error.
        final List<IntegrityError> errors = check(
                definition("entity.ContactAddress", "entity.Contact", address),
                definition("entity.ContactAddress", "entity.Account"));
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).message().startsWith("entity.ContactAddress has inconsistent Foreign Keys"), errors.get(0).message());
    }

    @Test
    void effDatedEntityOutsideEffDatedContextIsReported() {
        // Line is EffDated, but its parent Account is neither EffDated nor an EffDatedBranch.
        final List<IntegrityError> errors = check(definition(LINE, "entity.Account"));
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).message().startsWith(LINE + " as an EffDated entity has to be a child"), errors.get(0).message());
    }

    @Test
    void effDatedEntitiesUnderEffDatedBranchOrEffDatedParentsPass() {
        // The chain Branch at the root (null parent), then Line under Branch, then Coverage under
        // Line, is valid.
        assertEquals(List.of(), check(definition(BRANCH, null), definition(LINE, BRANCH), definition(COVERAGE, LINE)));
    }

    @Test
    void shippedSchemaPasses() {
        assertEquals(List.of(), new SchemaIntegrityChecker(TestDatabases.SCHEMA).check());
    }
}
