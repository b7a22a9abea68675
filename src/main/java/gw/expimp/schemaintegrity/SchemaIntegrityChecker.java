/*
 * Runs two structural checks over a Schema's entity definitions and returns what they find as one
 * list of IntegrityError values. The first check groups definitions by type name and flags each
 * type whose definitions do not all carry equal foreign keys. The second check flags each
 * definition whose type is EffDated while its parent type is neither EffDated nor EffDatedBranch.
 * Each error holds the type resolved through TypeSystem.getByFullName and builds its own message
 * text.
 */
package gw.expimp.schemaintegrity;

import entity.EffDated;
import entity.EffDatedBranch;

import gw.expimp.common.datamodel.schema.EntityDefinition;
import gw.expimp.common.datamodel.schema.Schema;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class SchemaIntegrityChecker {

    private final Schema schema;

    public SchemaIntegrityChecker(Schema _schema) {
        this.schema = Objects.requireNonNull(_schema, "Schema must be not-null.");
    }

    public List<IntegrityError> check() {
        // Foreign-key errors come first, and the effective-dated errors are appended after them to
        // the list returned by the first check.
        List<IntegrityError> errorList = inconsistentFkDefinitionIntegrityCheck();
        errorList.addAll(effDatedEntityNotInEffDatedContextIntegrityCheck());
        return errorList;
    }

    private List<IntegrityError> inconsistentFkDefinitionIntegrityCheck() {
        return new InconsistentFkDefinition().check(schema);
    }

    private List<IntegrityError> effDatedEntityNotInEffDatedContextIntegrityCheck() {
        return new EffDatedEntityNotInEffDatedContext().check(schema);
    }

    private static class InconsistentFkDefinition {
        private List<IntegrityError> check(Schema schema) {
            // Definitions of the same type found under different parents fall into one group, and
            // definitions that are equal collapse within that Set. For example, type A seen with
            // foreign keys {X} and {X, Y} forms a group of two and produces one error.
            Map<String, Set<EntityDefinition>> entityDefinitionsByType =
                    schema.getEntities().stream().collect(Collectors.groupingBy(EntityDefinition::getType, Collectors.toSet()));

            return entityDefinitionsByType.entrySet().stream()
                    .filter(entry -> haveInconsistentFkDefinition(entry.getValue()))
                    .map(entry -> new InconsistentFkDefinitionError(TypeSystem.getByFullName(entry.getKey())))
                    .collect(Collectors.toList());
        }

        private boolean haveInconsistentFkDefinition(Set<EntityDefinition> entityDefinitions) {
            // groupingBy never creates an empty group, so next() always finds an element.
            // Comparing the reference with itself is false, so a group with a single definition is
            // never flagged.
            EntityDefinition referenceDefinition = entityDefinitions.iterator().next();
            return entityDefinitions.stream().anyMatch(anotherDefinition -> haveDifferentFk(referenceDefinition, anotherDefinition));
        }

        private boolean haveDifferentFk(EntityDefinition referenceDefinition, EntityDefinition anotherDefinition) {
            // Two null foreign-key values count as equal here.
            return !Objects.equals(referenceDefinition.getForeignKeys(), anotherDefinition.getForeignKeys());
        }
    }

    private static class EffDatedEntityNotInEffDatedContext {

        private List<IntegrityError> check(Schema schema) {
            return schema.getEntities().stream()
                    .filter(this::isEffDatedEntityNotInEffDatedContext)
                    .map(entityDefinition -> new EffDatedEntityNotInEffDatedContextError(TypeSystem.getByFullName(entityDefinition.getType())))
                    .collect(Collectors.toList());
        }

        private boolean isEffDatedEntityNotInEffDatedContext(EntityDefinition entityDefinition) {
            // A missing type name or parent name becomes a null IType, which is passed on to the
            // assignability checks.
            IType type = entityDefinition.getType() == null ? null : TypeSystem.getByFullName(entityDefinition.getType());
            IType parentType = entityDefinition.getParentType() == null ? null : TypeSystem.getByFullName(entityDefinition.getParentType());

            // The parent checks only run when the type is EffDated. An EffDated type with an
            // EffDatedBranch parent passes, and a non-EffDated type passes whatever its parent is.
            return isEffDated(type) && !isEffDated(parentType) && !isEffDatedBranch(parentType);
        }

        private boolean isEffDated(IType type) {
            // This is true when the type is EffDated or a subtype of it.
            return EffDated.TYPE.get().isAssignableFrom(type);
        }

        private boolean isEffDatedBranch(IType type) {
            return EffDatedBranch.TYPE.get().isAssignableFrom(type);
        }
    }

    static class EffDatedEntityNotInEffDatedContextError extends IntegrityError {

        public EffDatedEntityNotInEffDatedContextError(IType _type) {
            super(_type);
        }

        @Override
        public String message() {
            // type is the field inherited from IntegrityError, concatenated through its string
            // form.
            return type +
                    " as an EffDated entity has to be a child of another EffDated or EffDatedBranch entity." +
                    " Please exclude all Foreign Keys of this type and make sure it has a proper parent.";
        }
    }

    static class InconsistentFkDefinitionError extends IntegrityError {

        public InconsistentFkDefinitionError(IType _type) {
            super(_type);
        }

        @Override
        public String message() {
            return type +
                    " has inconsistent Foreign Keys definitions." +
                    " Please make sure it has consistent Foreign Key definition when discovered from multiple parents.";
        }
    }

}
