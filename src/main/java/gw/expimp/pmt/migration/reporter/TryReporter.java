/*
 * Wraps another reporter so that any Exception it throws is logged as a warning and swallowed,
 * letting the calling migration step carry on.
 */
package gw.expimp.pmt.migration.reporter;

import gw.expimp.pmt.migration.Reporter;

import org.slf4j.Logger;

public class TryReporter<DATA> implements Reporter<DATA> {

    private final Logger logger;

    private final Reporter<DATA> reporter;

    private final String errorMessagePrefix;

    private final String errorMessageSuffix = "'";

    public TryReporter(Reporter<DATA> reporter, String dataDisplayName, Logger logger) {
        this.reporter = reporter;
        this.logger = logger;
        // Example: display name "export beans" and payload id P1 produce "Unable to report export
        // beans for payload identifier 'P1'".
        this.errorMessagePrefix = "Unable to report " + dataDisplayName + " for payload identifier '";
    }

    @Override
    public void report(String payloadId, DATA data) {
        try {
            this.reporter.report(payloadId, data);
        } catch (Exception e) {
            logger.warn(errorMessagePrefix + payloadId + errorMessageSuffix, e);
        }
    }
}
