package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A titled inventory of buttons; each button may carry an action run when its slot is clicked. */
public abstract class MenuGui implements MenuView {

    protected final Inventory inventory;
    private final Map<Integer, Consumer<InventoryClickEvent>> actions = new HashMap<>();

    protected MenuGui(String title, int size) {
        this.inventory = Bukkit.createInventory(this, size, title);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void open(Player player) {
        player.openInventory(inventory);
    }

    /** A null action makes the slot a plain item. */
    protected void setButton(int slot, ItemStack item, Consumer<InventoryClickEvent> action) {
        inventory.setItem(slot, item);
        if (action == null) {
            actions.remove(slot);
        } else {
            actions.put(slot, action);
        }
    }

    protected void clearMenu() {
        inventory.clear();
        actions.clear();
    }

    /** Items can never be moved in or out of a menu; a click on a button runs its action. */
    public static final class ClickListener implements Listener {

        @EventHandler
        public void onClick(InventoryClickEvent event) {
            if (!(event.getInventory().getHolder() instanceof MenuGui menu)) {
                return;
            }
            event.setCancelled(true);
            // Raw slots past the menu's size are the player's own inventory, which has no buttons.
            Consumer<InventoryClickEvent> action = menu.actions.get(event.getRawSlot());
            if (action == null) {
                return;
            }
            if (event.getWhoClicked() instanceof Player player) {
                Feedback.playSound(player, "click");
            }
            action.accept(event);
        }

        @EventHandler
        public void onDrag(InventoryDragEvent event) {
            if (event.getInventory().getHolder() instanceof MenuGui) {
                event.setCancelled(true);
            }
        }
    }
}
