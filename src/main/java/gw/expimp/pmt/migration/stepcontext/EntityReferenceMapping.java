/*
 * Exposes a lookup from payload entity references to the beans mapped to them.
 */
package gw.expimp.pmt.migration.stepcontext;

import entity.KeyableBean;

import gw.expimp.common.datamodel.entity.EntityReference;

import java.util.Map;

public interface EntityReferenceMapping {
    Map<EntityReference, KeyableBean> getEntityReferenceMapping();
}
