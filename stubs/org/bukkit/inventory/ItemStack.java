// Stand-in for the Bukkit server API: an amount of one material with its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Keeps the type, the amount and its own copy of the meta, which getters and setters clone.
 */
public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy of the meta (a SkullMeta for heads), or null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        if (meta != null) {
            return meta.clone();
        }
        // Only heads get a special meta here; Bukkit gives many other materials their own meta
        // subclasses.
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        // Always true here, even for a meta the material cannot take, which Bukkit refuses with
        // false.
        return true;
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return meta == null ? 0 : meta.getEnchantLevel(enchantment);
    }

    /** The same material and meta, whatever the amounts. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && java.util.Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public String toString() {
        String name = meta == null || meta.getDisplayName() == null ? "" : " \"" + meta.getDisplayName().replaceAll("§.", "") + "\"";
        return amount + " x " + type + name;
    }
}
