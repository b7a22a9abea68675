/*
 * Decorates another migration step, timing its execute call in wall-clock milliseconds and logging
 * the duration at info level with the wrapped step's class name. The wrapped step's result is
 * returned untouched.
 */
package gw.expimp.pmt.migration.step;

import gw.expimp.pmt.migration.MigrationStep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformanceLoggingStep<STEP_CONTEXT> implements MigrationStep<STEP_CONTEXT> {

    private final MigrationStep<STEP_CONTEXT> migrationStep;

    private static final Logger LOGGER = LoggerFactory.getLogger(PerformanceLoggingStep.class);

    public PerformanceLoggingStep(MigrationStep<STEP_CONTEXT> _migrationStep) {
        this.migrationStep = _migrationStep;
    }

    @Override
    public STEP_CONTEXT execute(STEP_CONTEXT context) {
        final long start = System.currentTimeMillis();

        // If the wrapped step throws, the exception propagates before the log call, so no timing
        // line is written for failed runs.
        final STEP_CONTEXT result = this.migrationStep.execute(context);

        final long stop = System.currentTimeMillis();
        LOGGER.info("Step {} took {} ms", this.migrationStep.getClass().getName(), stop - start);

        return result;
    }

}
