// Stand-in for the Bukkit server API: values tagged on an item or a player under namespaced keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        values.put(key, value);
    }

    /** The value under the key, null when there is none; a value of another type throws. */
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        Object value = values.get(key);
        if (value != null && !type.type.isInstance(value)) {
            throw new IllegalArgumentException(key + " holds a " + value.getClass().getSimpleName());
        }
        return type.type.cast(value);
    }

    /** Stand-in only: a copy, for cloned item meta. */
    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PersistentDataContainer that && values.equals(that.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
