/*
 * Collects reported payloads in memory so they can be read back by payload id. report refuses a
 * payload that is already held, and getEntityPayload returns the entity payload of a stored
 * payload whose id matches. If none matches, it returns an empty EntityPayload instead of null.
 */
package gw.expimp.pmt.migration.reporter;

import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.pmt.datamodel.IdentifiablePayload;
import gw.expimp.pmt.migration.Reporter;
import gw.expimp.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PayloadTestReporter implements Reporter<IdentifiablePayload> {

    private final List<IdentifiablePayload> payloads = new ArrayList<>();

    @Override
    public void report(String payloadId, IdentifiablePayload identifiablePayload) {
        // The duplicate check uses equals on the whole payload, not on payloadId, so two different
        // payloads that share an id are both stored.
        if (payloads.contains(identifiablePayload)) {
            throw new IllegalArgumentException("Report for " + payloadId + " already exists.");
        }

        payloads.add(identifiablePayload);
    }

    public EntityPayload getEntityPayload(String payloadId) {
        IdentifiablePayload payload = CollectionUtils.firstWhere(payloads,
                identifiablePayload -> Objects.equals(identifiablePayload.getPayloadId(), payloadId));

        // An unknown id, including null when no stored payload has a null id, yields an empty
        // payload rather than null.
        if (payload == null) {
            return new EntityPayload(Collections.emptyList());
        }

        return payload.getEntityPayload();
    }
}
