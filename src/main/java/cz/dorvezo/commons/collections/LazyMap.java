/*
 * Builds maps whose get loads a missing key's value with the loader and stores it. One kind is
 * unbounded; the other is capped and evicts the least recently used entry. Both wrap a backing map
 * in Loading, which synchronizes get, put and clear.
 */
package cz.dorvezo.commons.collections;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Maps whose get loads a missing key's value with the loader and keeps it.
 */
public final class LazyMap {
    private LazyMap() {}

    public static <K, V> Map<K, V> empty(Function<K, V> loader) {
        return new Loading<>(new HashMap<>(), loader);
    }

    /**
     * Keeps at most the given number of entries, dropping the least recently used first.
     */
    public static <K, V> Map<K, V> leastRecentlyUsed(int size, Function<K, V> loader) {
        // Access order (the true argument) makes each get move its entry to the end, so the eldest
        // entry is the least recently used. With size 2, getting a, b, a and then c evicts b.
        return new Loading<>(new LinkedHashMap<K, V>(size + 1, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > size;
            }
        }, loader);
    }

    private static class Loading<K, V> extends java.util.AbstractMap<K, V> {
        private final Map<K, V> mMap;
        private final Function<K, V> mLoader;

        Loading(Map<K, V> map, Function<K, V> loader) {
            mMap = map;
            mLoader = loader;
        }

        @SuppressWarnings("unchecked")
        @Override
        public synchronized V get(Object key) {
            // Tests containsKey rather than a null result, so a loaded null value is kept and not
            // loaded again.
            if (mMap.containsKey(key)) return mMap.get(key);
            final V value = mLoader.apply((K) key);
            mMap.put((K) key, value);
            return value;
        }

        @Override
        public synchronized V put(K key, V value) {
            return mMap.put(key, value);
        }

        @Override
        public synchronized void clear() {
            mMap.clear();
        }

        @Override
        public java.util.Set<Entry<K, V>> entrySet() {
            return mMap.entrySet();
        }
    }
}
