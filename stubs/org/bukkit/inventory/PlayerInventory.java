// Stand-in for the Bukkit server API: a player's 36 slots (the first nine the hotbar) and off hand.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private int heldSlot;
    private ItemStack offHand;

    public PlayerInventory() {
        super(null, 36, "Inventory");
    }

    /** The item in the main hand; air when it is empty. */
    public ItemStack getItemInMainHand() {
        return contents[heldSlot] == null ? new ItemStack(Material.AIR) : contents[heldSlot];
    }

    public ItemStack getItemInOffHand() {
        return offHand == null ? new ItemStack(Material.AIR) : offHand;
    }

    public void setHeldItemSlot(int slot) {
        heldSlot = slot;
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (slot == EquipmentSlot.HAND) {
            setItem(heldSlot, item);
        } else {
            offHand = item == null || item.getType().isAir() ? null : item;
        }
    }

    /**
     * Fills similar stacks up to their max stack size, then empty slots; returns what did not fit,
     * by the index of the item given.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int left = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < contents.length && left > 0; slot++) {
                ItemStack here = contents[slot];
                if (here != null && here.isSimilar(item) && here.getAmount() < max) {
                    int moved = Math.min(left, max - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < contents.length && left > 0; slot++) {
                if (contents[slot] == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(left, max));
                    contents[slot] = placed;
                    left -= placed.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
