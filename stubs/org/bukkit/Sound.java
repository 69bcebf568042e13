// Stand-in for the Bukkit server API: the sounds that the plug-in and its config name.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK, BLOCK_ANVIL_PLACE, ENTITY_ITEM_PICKUP, ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO
}
