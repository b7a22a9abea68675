/*
 * Exports the context's created root entities into an EntityPayload, pairs it with the payload id
 * and hands it to the reporter. The context is returned unchanged. The reporter is wrapped in
 * TryReporter, so reporting failures are only logged. The export call runs outside that wrapper,
 * so export failures reach the caller.
 */
package gw.expimp.pmt.migration.step;

import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.exporter.entity.EntityExporter;
import gw.expimp.pmt.datamodel.IdentifiablePayload;
import gw.expimp.pmt.migration.MigrationStep;
import gw.expimp.pmt.migration.Reporter;
import gw.expimp.pmt.migration.reporter.TryReporter;
import gw.expimp.pmt.migration.stepcontext.Base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migration step that's purpose is to
 * export beans from {@link STEP_CONTEXT context} provided by {@link MigrationStep#execute(Base)} method,
 * create {@link IdentifiablePayload} and send it to {@link Reporter}.
 */
public class ExportBeans<STEP_CONTEXT extends Base> implements MigrationStep<STEP_CONTEXT> {

    private static final Logger LOG = LoggerFactory.getLogger(ExportBeans.class);

    private final Reporter<IdentifiablePayload> reporter;
    private final EntityExporter entityExporter;

    public ExportBeans(Reporter<IdentifiablePayload> _reporter, EntityExporter _entityExporter) {
        // Wrapping here means a failing reporter logs "Unable to report export beans for payload
        // identifier '...'" instead of stopping the step.
        this.reporter = new TryReporter<>(_reporter, "export beans", LOG);
        this.entityExporter = _entityExporter;
    }

    @Override
    public STEP_CONTEXT execute(STEP_CONTEXT context) {
        final String payloadId = context.getPayloadId();
        // Exceptions from the exporter are not caught, unlike those from reporting.
        final EntityPayload exportedEntityPayload = entityExporter.export(context.getCreatedRootEntities());
        final IdentifiablePayload payload = new IdentifiablePayload(payloadId, exportedEntityPayload);

        reporter.report(context.getPayloadId(), payload);

        return context;
    }
}
