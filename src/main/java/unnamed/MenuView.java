package unnamed;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;

/** A menu a player can open: it owns its inventory and draws itself into it. */
public interface MenuView extends InventoryHolder {

    void open(Player player);

    void build();
}
