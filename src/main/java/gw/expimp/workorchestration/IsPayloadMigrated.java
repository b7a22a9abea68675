/*
 * Single-method check giving a boolean verdict for an identifiable payload.
 */
package gw.expimp.workorchestration;

import gw.expimp.pmt.datamodel.IdentifiablePayload;

public interface IsPayloadMigrated {
    boolean check(IdentifiablePayload payload);
}
