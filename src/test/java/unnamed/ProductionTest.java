/*
 * Sets up a cow type with fixed drops and XP before each test. Each test then moves time forward
 * with wait commands and checks the stack's storage and banked XP.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Stacks produce their mob's drops and XP once each interval while a player is near. */
class ProductionTest {

    TestServer server;

    @BeforeEach
    void start() {
        server = new TestServer();
        // One cow gives exactly 2 beef, 1 leather and 3 XP.
        server.set("entities.cow.drops", List.of("BEEF 2 100%", "LEATHER 1-1 100%"));
        server.set("entities.cow.xp", 3);
    }

    @Test
    void stacksNearAPlayerProduceForEveryMobEachInterval() {
        server.set("spawners.mobs-per-spawner", 2);
        server.join("Alex");
        SpawnerData stack = server.place(3, 64, 3, "cow", 3);

        server.run("wait 19");
        assertEquals(0, stack.getTotalStored());
        server.run("wait 1");
        // Three spawners times 2 mobs each makes 6 cows, giving 12 beef, 6 leather and 6 × 3 = 18
        // XP. None of it arrives within 19 seconds, and all of it is there by 20.
        assertEquals(Map.of(Material.BEEF, 12L, Material.LEATHER, 6L), stack.getStorage());
        assertEquals(18, stack.getStoredXp());
        server.run("wait 20");
        assertEquals(36, stack.getStoredXp());
    }

    @Test
    void productionStopsAtCapacityAndSkipsFilteredDropsAndAbsentPlayers() {
        server.set("spawners.storage.items-per-spawner", 10);
        server.set("spawners.storage.xp-per-spawner", 10);
        server.join("Alex");
        SpawnerData stack = server.place(3, 64, 3, "cow", 1);
        server.manager().toggleFilter(stack, Material.LEATHER);

        // In spectator mode, and then standing 17 blocks away along z, Alex must cause no
        // production.
        server.run("gamemode Alex spectator", "wait 30", "gamemode Alex survival", "tp Alex 3.5 64 20.5", "wait 30");
        assertEquals(0, stack.getStoredXp());

        server.run("tp Alex 3.5 64 18.5", "wait 120");
        // At 15 blocks away production runs. Beef stops at the cap of 10, leather is filtered out,
        // and XP also stops at 10.
        assertEquals(Map.of(Material.BEEF, 10L), stack.getStorage());
        assertEquals(10, stack.getStoredXp());

        server.run("setblock 3 64 3 STONE", "wait 20");
        // Replacing the block with stone must leave no tracked stack there after one second of
        // ticks.
        assertNull(server.stack(3, 64, 3));
    }
}
