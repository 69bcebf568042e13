// Stand-in for the Bukkit server API: lookups of keyed game types.
package org.bukkit;

import org.bukkit.entity.EntityType;

public interface Registry<T extends Keyed> {
    Registry<EntityType> ENTITY_TYPE = key -> {
        for (EntityType type : EntityType.values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return null;
    };

    /** The entry with this key, or null. */
    T get(NamespacedKey key);
}
