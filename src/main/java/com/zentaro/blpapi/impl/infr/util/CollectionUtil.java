package com.zentaro.blpapi.impl.infr.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Helpers for collections kept as multimaps. */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static <K, V> void addToMultimap(Map<K, Set<V>> map, K key, V value) {
        map.computeIfAbsent(key, k -> new HashSet<>()).add(value);
    }

    /** Removes {@code value} under {@code key}; with {@code dropEmpty} an emptied key goes too. */
    public static <K, V> boolean removeFromMultimap(Map<K, Set<V>> map, K key, V value, boolean dropEmpty) {
        Set<V> values = map.get(key);
        if (values == null) {
            return false;
        }
        boolean removed = values.remove(value);
        if (dropEmpty && values.isEmpty()) {
            map.remove(key);
        }
        return removed;
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Wraps a value for printing as {@code [value]}. */
    public static String formatString(String value) {
        return "[" + value + "]";
    }
}
