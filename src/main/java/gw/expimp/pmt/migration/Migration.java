/*
 * Defines a payload migration plus a helper that threads a context through steps in list order,
 * each step receiving the previous output; an empty list returns the input.
 */
package gw.expimp.pmt.migration;

import gw.expimp.pmt.datamodel.IdentifiablePayload;

import java.util.List;

public interface Migration {

  void execute(IdentifiablePayload identifiablePayload);

  default <STEP_CONTEXT> STEP_CONTEXT executeSteps(STEP_CONTEXT inputContext, List<MigrationStep<STEP_CONTEXT>> steps) {
    STEP_CONTEXT outputContext = inputContext;
    for (MigrationStep<STEP_CONTEXT> step : steps) {
      outputContext = step.execute(outputContext);
    }
    return outputContext;
  }
}
