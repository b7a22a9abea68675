/*
 * Builds a step context of type STEP_CONTEXT from an import's result.
 */
package gw.expimp.pmt.migration.stepcontext;

import gw.expimp.common.importer.ImportedEntities;

public interface FromImport<STEP_CONTEXT> {
    STEP_CONTEXT fromImport(ImportedEntities importedEntities);
}
