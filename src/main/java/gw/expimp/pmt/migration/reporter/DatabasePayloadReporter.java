/*
 * Writes an exported payload through the Writer after suffixing its entity ids with an underscore
 * plus the payload's id, so payload id P7 gives suffix "_P7". The id used for both the suffix and
 * the write comes from the payload itself, not from the payloadId argument of report.
 */
package gw.expimp.pmt.migration.reporter;

import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.interfaceaccess.Writer;
import gw.expimp.pmt.datamodel.IdentifiablePayload;
import gw.expimp.pmt.migration.Reporter;
import gw.expimp.pmt.payloadmanipulation.EntityIdSuffixer;

public class DatabasePayloadReporter implements Reporter<IdentifiablePayload> {

    private static final String SUFFIX_SEPARATOR = "_";

    private final Writer dbApi;

    public DatabasePayloadReporter(Writer _dbApi) {
        this.dbApi = _dbApi;
    }

    @Override
    public void report(String payloadId, IdentifiablePayload payload) {
        dbApi.insertOrReplacePayload(suffixIds(payload), payload.getPayloadId());
    }

    private EntityPayload suffixIds(IdentifiablePayload payload) {
        return new EntityIdSuffixer().suffixIds(payload.getEntityPayload(), SUFFIX_SEPARATOR + payload.getPayloadId());
    }
}
