/*
 * Holds the set of entities passed between exporter and importer, kept in first-insertion order
 * with duplicates dropped. The importer walks it twice in this order.
 */
package gw.expimp.common.datamodel.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public final class EntityPayload {

    private final Set<Entity> entities;

    public EntityPayload(Collection<Entity> _entities) {
        entities = Collections.unmodifiableSet(new LinkedHashSet<>(_entities));
    }

    public Set<Entity> getEntities() {
        return entities;
    }

    /**
     * Scans every entity and returns a new list of those whose relative type equals the argument,
     * in payload order. A null argument matches entities whose type is null, and no match gives an
     * empty list.
     */
    public List<Entity> getByType(String relativeType) {
        return entities.stream()
                .filter(entity -> Objects.equals(entity.getEntityType(), relativeType))
                .collect(Collectors.toList());
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof EntityPayload && entities.equals(((EntityPayload) o).entities);
    }

    @Override
    public int hashCode() {
        return entities.hashCode();
    }

    @Override
    public String toString() {
        return "EntityPayload" + entities;
    }
}
