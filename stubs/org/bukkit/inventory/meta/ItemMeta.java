// Stand-in for the Bukkit server API: an item's name, lore, flags, enchantments and tagged data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Plain fields that clone copies deeply and that equals compares field by field.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private PersistentDataContainer data = new PersistentDataContainer();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    public void addItemFlags(ItemFlag... added) {
        flags.addAll(List.of(added));
    }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The restriction flag is ignored, so any level is stored; without the flag, Bukkit
        // refuses levels outside the enchantment's range and returns false.
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    public int getEnchantLevel(Enchantment enchantment) {
        return enchants.getOrDefault(enchantment, 0);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = getLore();
            copy.flags = EnumSet.copyOf(flags);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta that && getClass() == that.getClass()
                && Objects.equals(displayName, that.displayName) && Objects.equals(lore, that.lore)
                && Objects.equals(customModelData, that.customModelData) && flags.equals(that.flags)
                && enchants.equals(that.enchants) && data.equals(that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants);
    }
}
