/*
 * Declares one migration step, mapping an input context to an output context.
 */
package gw.expimp.pmt.migration;

public interface MigrationStep<STEP_CONTEXT> {
  STEP_CONTEXT execute(STEP_CONTEXT inputContext);
}
