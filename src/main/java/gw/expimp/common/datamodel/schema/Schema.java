/*
 * Groups the entity definitions and typelist dictionaries read by the exporter, importer, JSON
 * printer and configuration. It has no lookup methods, so each caller scans getEntities for the
 * definition it needs.
 */
package gw.expimp.common.datamodel.schema;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

/**
 * The entity definitions (one per entity type and parent) and typekey dictionaries of a migration interface.
 */
public final class Schema {

    private final Set<EntityDefinition> entities;
    private final Set<Dictionary> dictionaries;

    public Schema(Set<EntityDefinition> _entities, Set<Dictionary> _dictionaries) {
        // Both sets are wrapped, not copied. Their iteration order comes from the passed sets and
        // decides which definition a findFirst scan returns.
        entities = Collections.unmodifiableSet(_entities);
        dictionaries = Collections.unmodifiableSet(_dictionaries);
    }

    public Set<EntityDefinition> getEntities() {
        return entities;
    }

    public Set<Dictionary> getDictionaries() {
        return dictionaries;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Schema that = (Schema) o;
        return entities.equals(that.entities) && dictionaries.equals(that.dictionaries);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entities, dictionaries);
    }
}
