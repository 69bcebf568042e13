/*
 * When a player with the admin permission joins while the license is locked, they are sent the
 * locked message. All other joins are ignored.
 */
package unnamed;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (DonutSpawners.getInstance().getLicense().isLocked() && event.getPlayer().hasPermission("donutspawners.admin"))
            DonutSpawners.getInstance().getLicense().sendLockedMessage(event.getPlayer());
    }
}
