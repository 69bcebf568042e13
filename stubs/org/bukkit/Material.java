// Stand-in for the Bukkit server API: the materials that the plug-in, its config and its host name.
package org.bukkit;

import java.util.Locale;

/**
 * Only the constants listed here exist, so valueOf and matchMaterial give nothing for any other
 * name the server's enum knows.
 */
public enum Material {
    AIR(0, true),
    STONE(64, true),
    DIRT(64, true),
    SPAWNER(64, true),
    HOPPER(64, true),
    BARRIER(64, true),
    PLAYER_HEAD(64, true),
    GRAY_STAINED_GLASS_PANE(64, true),
    BLACK_STAINED_GLASS_PANE(64, true),
    ARROW(64, false),
    SPECTRAL_ARROW(64, false),
    EXPERIENCE_BOTTLE(64, false),
    GOLD_INGOT(64, false),
    IRON_INGOT(64, false),
    CHEST_MINECART(1, false),
    ROTTEN_FLESH(64, false),
    BONE(64, false),
    STRING(64, false),
    SPIDER_EYE(64, false),
    GUNPOWDER(64, false),
    PORKCHOP(64, false),
    BEEF(64, false),
    LEATHER(64, false),
    BLAZE_ROD(64, false),
    ENDER_PEARL(16, false),
    IRON_PICKAXE(1, false),
    DIAMOND_PICKAXE(1, false),
    DIAMOND_SHOVEL(1, false),
    PIG_SPAWN_EGG(64, false),
    ZOMBIE_SPAWN_EGG(64, false);

    private final int maxStackSize;
    private final boolean block;

    Material(int maxStackSize, boolean block) {
        this.maxStackSize = maxStackSize;
        this.block = block;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isItem() {
        return this != AIR;
    }

    /** "stone", "minecraft:stone" or "STONE"; null for a name no material has. */
    public static Material matchMaterial(String name) {
        String upper = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (upper.startsWith("MINECRAFT:")) {
            upper = upper.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(upper);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
