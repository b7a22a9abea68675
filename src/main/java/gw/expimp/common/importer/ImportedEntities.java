/*
 * Carries the importer's result: the beans of the payload's root entities in payload order,
 * whether found or created, and a map holding only the created beans by reference. Both are kept
 * as passed, without copying.
 */
package gw.expimp.common.importer;

import entity.KeyableBean;

import gw.expimp.common.datamodel.entity.EntityReference;

import java.util.Collection;
import java.util.Map;

public class ImportedEntities {

    private final Collection<KeyableBean> rootBeans;
    private final Map<EntityReference, KeyableBean> createdBeansByReference;

    public ImportedEntities(Collection<KeyableBean> _rootBeans, Map<EntityReference, KeyableBean> _createdBeansByReference) {
        rootBeans = _rootBeans;
        createdBeansByReference = _createdBeansByReference;
    }

    public Collection<KeyableBean> allRootBeans() {
        return rootBeans;
    }

    public Map<EntityReference, KeyableBean> createdBeansByReference() {
        return createdBeansByReference;
    }
}
