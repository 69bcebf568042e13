// Stand-in for the Bukkit server API: the enchantments that the plug-in and its config name.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Enchantment {
    private static final Map<String, Enchantment> byName = new LinkedHashMap<>();

    public static final Enchantment SILK_TOUCH = new Enchantment("SILK_TOUCH");
    public static final Enchantment UNBREAKING = new Enchantment("UNBREAKING");

    private final String name;

    private Enchantment(String name) {
        this.name = name;
        byName.put(name, this);
    }

    /** The enchantment of this name, or null. */
    public static Enchantment getByName(String name) {
        return name == null ? null : byName.get(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
