package gw.expimp.common.importer.lookup;

import entity.KeyableBean;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityPayload;

import java.util.Optional;

/**
 * Supplies an existing bean for a payload entity, instead of the importer creating a new one.
 */
public interface BeanLookup {
    Optional<KeyableBean> find(Entity entity, EntityPayload payload);
}
