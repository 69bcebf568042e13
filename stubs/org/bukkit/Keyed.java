// Stand-in for the Bukkit server API: anything named by a namespaced key.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
