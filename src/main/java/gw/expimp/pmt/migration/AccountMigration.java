/*
 * Runs a fixed chain of four steps on each payload: validation of foreign keys and parents,
 * validation of typekeys against the schema, import into beans, and export through a reporter
 * writing to the output writer. Each step is wrapped in a PerformanceLoggingStep. The list order
 * is the order passed to executeSteps.
 */
package gw.expimp.pmt.migration;

import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.common.exporter.entity.EntityExporter;
import gw.expimp.common.exporter.fieldconverter.FieldConvertersRegistry;
import gw.expimp.common.importer.EntityImporter;
import gw.expimp.common.importer.fieldparser.FieldParserRegistry;
import gw.expimp.interfaceaccess.Writer;
import gw.expimp.pmt.datamodel.IdentifiablePayload;
import gw.expimp.pmt.migration.reporter.DatabasePayloadReporter;
import gw.expimp.pmt.migration.step.ExportBeans;
import gw.expimp.pmt.migration.step.ImportAccount;
import gw.expimp.pmt.migration.step.PerformanceLoggingStep;
import gw.expimp.pmt.migration.step.ValidateFKsAndParents;
import gw.expimp.pmt.migration.step.ValidateTypeKeys;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Validates a payload's references and typekeys, imports it into beans of an in-memory bundle and exports them
 * to the output interface.
 */
public class AccountMigration implements Migration {

    private final List<MigrationStep<StepContext>> steps;

    public AccountMigration(Schema _schema, Writer _outputWriter) {
        // Validation steps come first and export comes last, after import; reordering this list
        // changes what each step sees.
        steps = Stream.<MigrationStep<StepContext>>of(
                        new ValidateFKsAndParents<>(),
                        new ValidateTypeKeys<>(_schema),
                        new ImportAccount<>(new EntityImporter(_schema, new FieldParserRegistry(), Collections.emptyMap())),
                        new ExportBeans<>(new DatabasePayloadReporter(_outputWriter), new EntityExporter(_schema, new FieldConvertersRegistry())))
                .<MigrationStep<StepContext>>map(PerformanceLoggingStep::new)
                .collect(Collectors.toList());
    }

    @Override
    public void execute(IdentifiablePayload identifiablePayload) {
        // Each payload gets a fresh StepContext with a new InMemoryBundle, so no bundle state
        // carries over between payloads. The steps themselves are built once and reused.
        executeSteps(new StepContext(identifiablePayload, new InMemoryBundle()), steps);
    }
}
