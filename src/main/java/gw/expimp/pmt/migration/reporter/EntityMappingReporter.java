/*
 * Keeps in memory, per payload id, the reference-to-bean mapping reported by a migration step,
 * flattened into string maps. A later report for the same payload id replaces the earlier entry,
 * and mapping() returns an empty map for ids never reported.
 */
package gw.expimp.pmt.migration.reporter;

import entity.KeyableBean;

import gw.expimp.common.datamodel.entity.EntityReference;
import gw.expimp.pmt.migration.Reporter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects, per payload, the mapping of entity references to imported bean ids
 * (PayloadId -> (EntityType -> (ReferenceId, BeanId))).
 */
public final class EntityMappingReporter implements Reporter<Map<EntityReference, KeyableBean>> {

    private final Map<String, Map<String, Map<String, String>>> mappings = new HashMap<>();

    @Override
    public void report(String payloadId, Map<EntityReference, KeyableBean> mapping) {
        mappings.put(payloadId, transformMapping(mapping));
    }

    public Map<String, Map<String, String>> mapping(String payloadId) {
        return mappings.getOrDefault(payloadId, Collections.emptyMap());
    }

    private Map<String, Map<String, String>> transformMapping(Map<EntityReference, KeyableBean> mapping) {
        // A null mapping is stored as an empty map, so later lookups for that payload get an empty
        // map rather than null.
        if (mapping == null) {
            return Collections.emptyMap();
        }

        Map<String, Map<String, String>> result = new HashMap<>();
        for (EntityReference reference : mapping.keySet()) {
            // Example: references (Policy, a1) to a bean with ID 101 and (Policy, a2) to ID 102
            // give {Policy: {a1: "101", a2: "102"}}.
            result.computeIfAbsent(reference.getEntityType(), k -> new HashMap<>())
                    .put(reference.getId(), mapping.get(reference).getID().toString());
        }
        // Only the outer map is wrapped read-only; the inner maps are the HashMaps built above.
        return Collections.unmodifiableMap(result);
    }
}
