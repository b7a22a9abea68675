/*
 * Compares the schema supplied at runtime with the schema stored by a SchemaRepository, and throws
 * an IllegalStateException when they differ or the stored one cannot be read. checkConsistency
 * drives the flow, while readExpectedSchema wraps read failures so they surface as the same
 * exception type.
 */
package gw.expimp.schemaconsistency;

import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.schemaconsistency.diff.Difference;
import gw.expimp.schemaconsistency.diff.SchemaDifferer;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class SchemaConsistencyChecker {
    private final SchemaRepository schemaRepository;
    private final Supplier<Schema> actualSchemaSupplier;
    private final SchemaDifferer schemaDifferer;

    public SchemaConsistencyChecker(SchemaRepository _schemaRepository, Supplier<Schema> _actualSchemaSupplier) {
        this.schemaRepository = _schemaRepository;
        this.actualSchemaSupplier = _actualSchemaSupplier;

        this.schemaDifferer = new SchemaDifferer();
    }

    /**
     * The actual schema is fetched before the expected one, so a failing supplier stops the check
     * before the repository is read.
     */
    public void checkConsistency() {
        Schema actualSchema = this.actualSchemaSupplier.get();
        Schema expectedSchema = readExpectedSchema();

        // The stored schema is passed as the expected side and the supplied one as the actual
        // side.
        List<Difference> differences = schemaDifferer.diff(expectedSchema, actualSchema);

        if (!differences.isEmpty()) {
            // Each difference's toString becomes one line of the message, joined with the platform
            // line separator.
            throw new IllegalStateException("Actual schema is not consistent with schema from migration interface. Differences:\n" +
                    differences.stream()
                            .map(Object::toString)
                            .collect(Collectors.joining(System.lineSeparator())));
        }
    }

    private Schema readExpectedSchema() {
        try {
            return this.schemaRepository.readSchema();
        } catch (Exception e) {
            // Any exception from the repository is rewrapped, keeping its message in the text and
            // the original as the cause.
            throw new IllegalStateException(String.format("Expected schema cannot be read from migration interface due to: %s", e.getMessage()), e);
        }
    }

}
