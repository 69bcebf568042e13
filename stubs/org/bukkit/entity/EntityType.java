// Stand-in for the Bukkit server API: the mob types that the plug-in's config and its host name.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum EntityType implements Keyed {
    PIG, COW, ZOMBIE, SKELETON, SPIDER, CAVE_SPIDER, CREEPER, BLAZE;

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
