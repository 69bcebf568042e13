// Stand-in for the Bukkit server API: a player's hands.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
