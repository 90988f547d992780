package collection;

import java.util.ArrayList;

/**
 * A map that keeps its keys in insertion order and reads them back by index.
 */
public class IndexedMap<K, V> {
    /**
     * Counts the keys; put is the only method here that changes it, and toString trusts it as the
     * list length.
     */
    public int size;
    private final ArrayList<K> keys;
    private final ArrayList<V> values;

    public IndexedMap() {
        this(10);
    }

    public IndexedMap(int capacity) {
        // The capacity is only the starting size; both lists grow past it.
        this.keys = new ArrayList<>(capacity);
        this.values = new ArrayList<>(capacity);
    }

    /** Replaces the value of a key already held in its place; a new key goes last. */
    public void put(K key, V value) {
        // The lookup is linear with equals, so put costs O(n); a null key is found like any other.
        int i = keys.indexOf(key);
        if (i >= 0) {
            values.set(i, value);
            return;
        }
        keys.add(key);
        values.add(value);
        size++;
    }

    public K keyAt(int index) {
        return keys.get(index);
    }

    public V valueAt(int index) {
        return values.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys and values share an index, since put always adds to both or to neither.
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(keys.get(i)).append('=').append(values.get(i));
        }
        return sb.append('}').toString();
    }
}
