/*
 * Checks the plug-in's enable and disable through a TestServer: the default config is on disk and
 * loaded, the production timer runs, and on stop menus are closed and stacks saved. A held spawner
 * item must also become a tracked stack when placed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PluginStartTest {

    @Test
    void enableLoadsEverythingAndDisableClosesMenusAndSaves() throws IOException {
        TestServer server = new TestServer();
        File dataFolder = server.plugin().getDataFolder();
        assertTrue(new File(dataFolder, "config.yml").isFile());
        assertEquals(1000, server.plugin().getSpawnerSettings().maxStack);
        assertEquals(1.5, server.plugin().getSellPrices().sellPrice(Material.BONE));
        Player alex = server.join("Alex");
        SpawnerData stack = server.place(3, 64, 3, "zombie", 2);
        new SpawnerMenu(server.plugin(), stack).open(alex);
        // Alex joined near the stack, at 0.5 64 0.5, and twenty seconds of ticks pass.
        server.run("wait 20");
        assertTrue(stack.getStoredXp() > 0, "the production timer runs");

        server.run("stop");

        assertNull(alex.getOpenInventory());
        // The saved file must hold the XP value that was banked before the stop.
        assertTrue(Files.readString(new File(dataFolder, "spawners.yml").toPath()).contains("xp: " + stack.getStoredXp()));
    }

    @Test
    void placedSpawnerItemBecomesATrackedStackOfItsType() {
        TestServer server = new TestServer();
        Player alex = server.join("Alex");
        server.hold(alex, server.manager().createItem("pig", 2));

        server.run("place Alex 3 64 3");

        SpawnerData stack = server.stack(3, 64, 3);
        assertEquals("pig", stack.getTypeId());
        assertEquals(1, stack.getCount());
        assertEquals(EntityType.PIG, ((CreatureSpawner) server.block(3, 64, 3).getState()).getSpawnedType());
        // The item was created with an amount of 2, so placing one leaves 1 in the hand and starts
        // a stack of count 1.
        assertEquals(1, alex.getInventory().getItemInMainHand().getAmount());
    }
}
