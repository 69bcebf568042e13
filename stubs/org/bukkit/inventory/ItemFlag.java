// Stand-in for the Bukkit server API: tooltip parts an item can hide.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_ADDITIONAL_TOOLTIP
}
