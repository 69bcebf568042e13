// Stand-in for the Bukkit server API: a click in an open inventory; raw slots past the top
// inventory's size are the player's own.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {
    private final HumanEntity whoClicked;
    private final Inventory inventory;
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(HumanEntity whoClicked, Inventory inventory, int rawSlot, ClickType click) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    /** The top inventory of the view. */
    public Inventory getInventory() {
        return inventory;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }
}
