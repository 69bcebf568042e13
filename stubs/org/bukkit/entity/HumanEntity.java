// Stand-in for the Bukkit server API: someone who can look at an inventory.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;

public class HumanEntity {
    private Inventory openInventory;

    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
        inventory.getViewers().add(this);
    }

    public void closeInventory() {
        if (openInventory != null) {
            openInventory.getViewers().remove(this);
            openInventory = null;
        }
    }

    /** Stand-in only: the inventory this one is looking at, or null. */
    public Inventory getOpenInventory() {
        return openInventory;
    }
}
