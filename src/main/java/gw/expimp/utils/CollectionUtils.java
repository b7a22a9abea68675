/*
 * Static helpers for picking elements from lists and collections, either leniently or strictly,
 * for filtering KeyableBean collections by entity type name, and for building string sets.
 */
package gw.expimp.utils;

import entity.KeyableBean;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Convenience helpers for common collection manipulation.
 */
public final class CollectionUtils {

    public static <T> T first(List<T> coll) {
        // A null or empty list gives null, which cannot be told apart from a list whose first
        // element is null.
        if (coll == null || coll.isEmpty()) {
            return null;
        } else {
            return coll.get(0);
        }
    }

    public static <T> T firstWhere(Collection<T> coll, Predicate<T> predicate) {
        return coll.stream().
                    filter(predicate).
                    findFirst().
                    orElse(null);
    }

    public static <T>  Stream<T> whereTypeIs(Collection<KeyableBean> coll, Class<T> klazz) {
        // Matches the bean's intrinsic type relative name against the class simple name. The
        // stream is lazy, and cast throws ClassCastException if a bean's name matches but the bean
        // is not a klazz instance.
        return coll.stream()
                .filter(bean -> Objects.equals(bean.getIntrinsicType().getRelativeName(), klazz.getSimpleName()))
                .map(klazz::cast);
    }

    public static <T> T single(List<T> lst) {
        if (lst == null || lst.isEmpty()) {
            throw new IllegalStateException("This iterable is empty");
        }

        if (lst.size() > 1) {
            throw new IllegalStateException("This iterable has more than one element in it");
        }

        return lst.get(0);
    }

    public static <T> T singleWhere(Collection<T> coll, Predicate<T> predicate) {
        // Collects every match before checking, so the whole collection is scanned and two or more
        // matches throw.
        return single(coll.stream().filter(predicate).collect(Collectors.toList()));
    }

    public static Set<String> set(String... elements) {
        // Duplicate arguments collapse into one entry, and no arguments give an empty mutable set.
        return new HashSet<>(Arrays.asList(elements));
    }
}
