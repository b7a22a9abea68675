/*
 * Declares the read accessors a step context offers: the payload and its id, the identifiable
 * payload, the execution bundle and a collection of created root entities.
 */
package gw.expimp.pmt.migration.stepcontext;

import com.guidewire.pl.system.bundle.EntityBundleImpl;

import entity.KeyableBean;

import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.pmt.datamodel.IdentifiablePayload;

import java.util.Collection;

public interface Base {
    String getPayloadId();

    EntityPayload getEntityPayload();

    Collection<KeyableBean> getCreatedRootEntities();

    EntityBundleImpl getExecutionBundle();

    IdentifiablePayload getIdentifiablePayload();
}
