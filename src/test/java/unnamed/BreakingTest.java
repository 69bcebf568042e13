/*
 * Tests how spawners leave the world: mining natural spawners, breaking tracked stacks in the
 * default and ONE modes, refusals for the wrong tool or overfull storage, the three explosion
 * settings, and the event guards on tracked spawners. Each test starts from a fresh TestServer
 * with Alex joined. It then builds state through script lines passed to server.run and through
 * server.place. Finally it checks blocks, the tracked stack, and Alex's inventory, messages or
 * experience.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Mining natural spawners, breaking stacks, explosions and the protections of tracked spawners. */
class BreakingTest {

    /**
     * Rebuilt before each test, so no stack, block or config change carries over between tests.
     */
    TestServer server;
    Player alex;

    @BeforeEach
    void start() {
        server = new TestServer();
        alex = server.join("Alex");
    }

    @Test
    void naturalSpawnerGivesItsItemOnlyToASilkTouchPickaxe() {
        // Only the silk-touch break of the zombie spawner yields an item; the plain pickaxe break
        // of the pig spawner yields none.
        server.run("setblock 3 64 3 SPAWNER zombie", "setblock 5 64 5 SPAWNER pig",
                "hand Alex DIAMOND_PICKAXE silk_touch:1", "break Alex 3 64 3",
                "hand Alex DIAMOND_PICKAXE", "break Alex 5 64 5");

        PlayerInventory inventory = alex.getInventory();
        // The mined spawner lands in slot 1, while slot 2 stays empty because the pig spawner gave
        // nothing even though its block was removed.
        assertEquals("zombie", server.manager().readStoredType(inventory.getItem(1)));
        assertEquals(1, inventory.getItem(1).getAmount());
        assertNull(inventory.getItem(2));
        assertEquals(Material.AIR, server.block(5, 64, 5).getType());
    }

    @Test
    void breakingAStackHandsOutAllOfItOrOneSpawnerInOneMode() {
        // A tracked stack of three zombie spawners holding 70 rotten flesh and 40 stored xp, all
        // of which the default mode hands out.
        SpawnerData stack = server.place(3, 64, 3, "zombie", 3);
        stack.add(Material.ROTTEN_FLESH, 70);
        stack.storedXp = 40;
        server.run("hand Alex DIAMOND_PICKAXE silk_touch:1", "break Alex 3 64 3");

        assertNull(server.stack(3, 64, 3));
        PlayerInventory inventory = alex.getInventory();
        assertEquals("zombie", server.manager().readStoredType(inventory.getItem(1)));
        assertEquals(3, inventory.getItem(1).getAmount());
        // The 70 rotten flesh arrive as a full 64 in slot 2 and the remaining 6 in slot 3.
        assertEquals(64, inventory.getItem(2).getAmount());
        assertEquals(6, inventory.getItem(3).getAmount());
        // The 40 stored xp are given to Alex as experience.
        assertEquals(40, alex.getTotalExperience());

        // In ONE mode a break removes one spawner: the stack goes from 3 to 2, the block stays,
        // and slot 1 grows from 3 to 4 because the new item stacks with the earlier ones.
        server.set("spawners.break.mode", "ONE");
        SpawnerData other = server.place(5, 64, 5, "zombie", 3);
        server.run("break Alex 5 64 5");
        assertSame(other, server.stack(5, 64, 5));
        assertEquals(2, other.getCount());
        assertEquals(Material.SPAWNER, server.block(5, 64, 5).getType());
        assertEquals(4, inventory.getItem(1).getAmount());
    }

    @Test
    void breaksAreRefusedWithoutTheToolOrWhileTheStorageIsOverTheLimit() {
        SpawnerData stack = server.place(3, 64, 3, "zombie", 2);
        // Silk touch is required by default, so a plain pickaxe is refused and the stack stays.
        server.run("hand Alex DIAMOND_PICKAXE", "break Alex 3 64 3");
        assertTrue(TestServer.lastMessage(alex).endsWith("You need a Silk Touch pickaxe to mine spawners."));
        // With silk touch turned off, a shovel is still refused because a pickaxe is needed.
        server.set("spawners.break.require-silk-touch", false);
        server.run("hand Alex DIAMOND_SHOVEL", "break Alex 3 64 3");
        assertTrue(TestServer.lastMessage(alex).endsWith("You need a pickaxe to mine spawners."));
        assertSame(stack, server.stack(3, 64, 3));

        // 2305 stored items put the two-spawner stack over the storage limit that a break checks.
        stack.add(Material.ROTTEN_FLESH, 2305);
        server.run("hand Alex DIAMOND_PICKAXE", "break Alex 3 64 3");
        assertTrue(TestServer.lastMessage(alex).endsWith("Take or sell this spawner's storage before mining it."));
        assertSame(stack, server.stack(3, 64, 3));
        // ONE mode lets a spawner leave while others stay, but not the last one.
        server.set("spawners.break.mode", "ONE");
        // Cleared so that the emptiness check below sees only what this break sends.
        alex.messages.clear();
        server.run("break Alex 3 64 3");
        // One of the two spawners leaves with no message, even though the storage is over the
        // limit.
        assertEquals(1, stack.getCount());
        assertTrue(alex.messages.isEmpty());
        server.run("break Alex 3 64 3");
        assertTrue(TestServer.lastMessage(alex).endsWith("Take or sell this spawner's storage before mining it."));
        assertSame(stack, server.stack(3, 64, 3));
    }

    @Test
    void explosionsProtectDropOrDestroyTrackedSpawners() {
        SpawnerData kept = server.place(0, 64, 0, "pig", 2);
        // Under the default explosion setting, both the stack and its block survive.
        server.run("explode 0 64 0 1");
        assertSame(kept, server.stack(0, 64, 0));
        assertEquals(Material.SPAWNER, server.block(0, 64, 0).getType());

        // DROP removes the stack and the block and drops two spawner items named for the pig type,
        // along with the five stored porkchops.
        server.set("spawners.explosions", "DROP");
        server.place(10, 64, 0, "pig", 2).add(Material.PORKCHOP, 5);
        server.run("explode 10 64 0 1");
        assertNull(server.stack(10, 64, 0));
        assertEquals(Material.AIR, server.block(10, 64, 0).getType());
        assertEquals(List.of("2 x SPAWNER \"Pig Spawner\"", "5 x PORKCHOP"), dropped());

        // DESTROY drops only the stored items and no spawner items; the dropped list is cleared
        // first so the earlier explosion's items do not count.
        server.set("spawners.explosions", "DESTROY");
        server.world.dropped.clear();
        server.place(20, 64, 0, "pig", 2).add(Material.PORKCHOP, 5);
        server.run("explode 20 64 0 1");
        assertNull(server.stack(20, 64, 0));
        assertEquals(Material.AIR, server.block(20, 64, 0).getType());
        assertEquals(List.of("5 x PORKCHOP"), dropped());
    }

    @Test
    void trackedSpawnersAreNotSpawnedFromMovedOrChangedAndEggsNeedAdmin() {
        server.place(3, 64, 3, "pig", 1);
        server.run("setblock 6 64 6 SPAWNER zombie");
        // Only the tracked spawner at 3 64 3 has its spawn cancelled, while the natural one at 6
        // 64 6 spawns as usual; the same split holds for pistons pushing either block.
        assertTrue(cancelled(new SpawnerSpawnEvent((CreatureSpawner) server.block(3, 64, 3).getState())));
        assertFalse(cancelled(new SpawnerSpawnEvent((CreatureSpawner) server.block(6, 64, 6).getState())));
        assertTrue(cancelled(new BlockPistonExtendEvent(server.block(2, 64, 3), List.of(server.block(3, 64, 3)))));
        assertFalse(cancelled(new BlockPistonExtendEvent(server.block(5, 64, 6), List.of(server.block(6, 64, 6)))));
        // An entity turning the tracked block into air is cancelled as well.
        assertTrue(cancelled(new EntityChangeBlockEvent(server.block(3, 64, 3), Material.AIR)));

        // Without admin rights the egg is refused and the natural spawner stays a zombie spawner;
        // with donutspawners.admin the same use turns it into a pig spawner.
        server.run("hand Alex PIG_SPAWN_EGG", "use Alex 6 64 6");
        assertTrue(TestServer.lastMessage(alex).endsWith("Spawn eggs cannot change spawners."));
        assertEquals(EntityType.ZOMBIE, ((CreatureSpawner) server.block(6, 64, 6).getState()).getSpawnedType());
        server.run("perm Alex donutspawners.admin true", "use Alex 6 64 6");
        assertEquals(EntityType.PIG, ((CreatureSpawner) server.block(6, 64, 6).getState()).getSpawnedType());
    }

    /**
     * Gives each dropped item as its toString text, in drop order, to compare with the expected
     * lists.
     */
    private List<String> dropped() {
        return server.world.dropped.stream().map(ItemStack::toString).toList();
    }

    /**
     * Fires the event through the plugin manager so the plugin's listeners can cancel it, then
     * reports whether one did.
     */
    private static boolean cancelled(Event event) {
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }
}
