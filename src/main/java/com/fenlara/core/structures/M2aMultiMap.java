/*
 * Maps each key to an insertion-ordered set of values. A value repeated under the same key is
 * stored once, and values keep the order they were first added.
 */
package com.fenlara.core.structures;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class M2aMultiMap<K, T> extends HashMap<K, LinkedHashSet<T>> {

    /**
     * The key's set is created and stored the first time the key is used.
     */
    public void putElement(K key, T element) {

        LinkedHashSet<T> righthand = this.get(key);
        if (righthand == null) {
            righthand = new LinkedHashSet<T>();
            super.put(key, righthand);
        }

        righthand.add(element);
    }

    /**
     * Merges instead of replacing: each incoming value is added to the key's existing set, so
     * values already present are kept. The incoming set objects themselves are never stored.
     */
    @Override
    public void putAll(Map<? extends K,? extends LinkedHashSet<T>> m ) {

        for (Map.Entry<? extends K, ? extends LinkedHashSet<T>> entry: m.entrySet()) {
            for (T element: entry.getValue()) {
                this.putElement(entry.getKey(), element);
            }
        }
    }

    /**
     * Counts values across all keys. For example, {a:[1,2], b:[3]} gives 3, while size() gives 2.
     */
    public int totalSize() {
        int result = 0;

        for (Map.Entry<K,LinkedHashSet<T>> entry: this.entrySet()) {
            result = result + entry.getValue().size();
        }

        return result;
    }
}
