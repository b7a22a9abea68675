/*
 * Passes the context's entity-reference mapping to a reporter under the context's payload id and
 * returns the context unchanged. The reporter is wrapped in TryReporter, so a failure is logged as
 * "Unable to report export mappings for payload identifier '...'" and not rethrown.
 */
package gw.expimp.pmt.migration.step;

import entity.KeyableBean;

import gw.expimp.common.datamodel.entity.EntityReference;
import gw.expimp.pmt.migration.MigrationStep;
import gw.expimp.pmt.migration.Reporter;
import gw.expimp.pmt.migration.reporter.TryReporter;
import gw.expimp.pmt.migration.stepcontext.Base;
import gw.expimp.pmt.migration.stepcontext.EntityReferenceMapping;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migration step that's purpose is to
 * export entity mappings from {@link STEP_CONTEXT} context provided by {@link MigrationStep#execute(Base)} method
 * to {@link Reporter}.
 */
public final class ExportEntityMappings<STEP_CONTEXT extends Base & EntityReferenceMapping>
        implements MigrationStep<STEP_CONTEXT> {

    private static final Logger LOG = LoggerFactory.getLogger(ExportEntityMappings.class);

    private final Reporter<Map<EntityReference, KeyableBean>> mappingsReporter;

    public ExportEntityMappings(Reporter<Map<EntityReference, KeyableBean>> mappingsReporter) {
        this.mappingsReporter = new TryReporter<>(mappingsReporter, "export mappings", LOG);
    }

    @Override
    public STEP_CONTEXT execute(STEP_CONTEXT context) {
        // The mapping is passed as is; when the reporter is an EntityMappingReporter, a null
        // mapping ends up stored as an empty map.
        mappingsReporter.report(context.getPayloadId(), context.getEntityReferenceMapping());

        return context;
    }
}
