package gw.expimp.pmt.migration.step;

import gw.expimp.common.importer.EntityImporter;
import gw.expimp.common.importer.ImportedEntities;
import gw.expimp.pmt.migration.MigrationStep;
import gw.expimp.pmt.migration.stepcontext.Base;
import gw.expimp.pmt.migration.stepcontext.FromImport;

/**
 * Migration step that's purpose is to
 * import the entity payload from {@link STEP_CONTEXT context} provided by {@link MigrationStep#execute(Base)} method
 * and return the context built from the imported entities.
 */
public class ImportAccount<STEP_CONTEXT extends Base & FromImport<STEP_CONTEXT>>
        implements MigrationStep<STEP_CONTEXT> {

    private final EntityImporter importer;

    public ImportAccount(EntityImporter importer) {
        this.importer = importer;
    }

    @Override
    public STEP_CONTEXT execute(STEP_CONTEXT context) {
        ImportedEntities importedEntities = importer.doImport(context.getEntityPayload(), context.getExecutionBundle());
        return context.fromImport(importedEntities);
    }
}
