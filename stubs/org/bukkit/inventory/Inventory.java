// Stand-in for the Bukkit server API: a titled grid of item slots and who is looking at it.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.HumanEntity;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final List<HumanEntity> viewers = new ArrayList<>();
    protected final ItemStack[] contents;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    /** Stand-in only: the title it was made with. */
    public String getTitle() {
        return title;
    }

    public List<HumanEntity> getViewers() {
        return viewers;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null || item.getType().isAir() ? null : item;
    }

    public void clear() {
        java.util.Arrays.fill(contents, null);
    }
}
