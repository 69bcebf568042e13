/*
 * Drives the manager's stack and unstack methods directly, with items placed in Alex's hand. After
 * each call it checks the stack's count, the amount left in the hand and the last chat line.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Behind the license check: adding spawner items to a stack and taking one off. */
class StackingTest {

    TestServer server;
    SpawnerStackManager manager;
    Player alex;

    @BeforeEach
    void start() {
        server = new TestServer();
        manager = server.manager();
        alex = server.join("Alex");
    }

    @Test
    void stackingAddsOneOrAllUpToTheMaximumAndOnlyOfTheSameType() {
        server.set("spawners.max-stack", 10);
        SpawnerData stack = server.place(3, 64, 3, "zombie", 1);
        server.hold(alex, manager.createItem("zombie", 20));

        manager.stackHeld(alex, stack, false);
        // Passing false adds one spawner: the count goes from 1 to 2 and the hand from 20 to 19.
        assertEquals(2, stack.getCount());
        assertEquals(19, alex.getInventory().getItemInMainHand().getAmount());
        manager.stackHeld(alex, stack, true);
        // Passing true adds as many as fit: 10 − 2 = 8 leave the hand, which drops from 19 to 11.
        assertEquals(10, stack.getCount());
        assertEquals(11, alex.getInventory().getItemInMainHand().getAmount());
        manager.stackHeld(alex, stack, true);
        assertTrue(TestServer.lastMessage(alex).endsWith("This spawner is already at the maximum of 10."));
        // At the maximum, nothing is taken from the hand.
        assertEquals(11, alex.getInventory().getItemInMainHand().getAmount());

        server.hold(alex, manager.createItem("pig", 1));
        manager.stackHeld(alex, stack, true);
        // The zombie stack refuses a pig item and keeps its count.
        assertTrue(TestServer.lastMessage(alex).endsWith("You can only stack Zombie spawners here."));
        assertEquals(10, stack.getCount());
    }

    @Test
    void aNaturalSpawnerOfTheHeldTypeIsAdoptedAndStacked() {
        // The block is set without going through the manager, so it starts as an untracked
        // spawner.
        server.run("setblock 3 64 3 SPAWNER skeleton");
        server.hold(alex, manager.createItem("skeleton", 1));
        String held = manager.readStoredType(alex.getInventory().getItemInMainHand());
        assertEquals(held, manager.readSpawnedType(server.block(3, 64, 3)));

        // place tracks the block as a stack of 1, and the held item then raises it to 2, which
        // empties the hand.
        manager.stackHeld(alex, manager.place(server.block(3, 64, 3), held, 1), false);

        assertEquals(2, server.stack(3, 64, 3).getCount());
        assertEquals(Material.AIR, alex.getInventory().getItemInMainHand().getType());
    }

    @Test
    void takingOneSpawnerOffAStackKeepsTheLastOne() {
        SpawnerData stack = server.place(3, 64, 3, "zombie", 2);

        manager.unstackOne(alex, stack);
        assertEquals(1, stack.getCount());
        assertEquals("zombie", manager.readStoredType(alex.getInventory().getItem(0)));

        // At a count of 1 the call is refused, so slot 0 still holds just one item.
        manager.unstackOne(alex, stack);
        assertEquals(1, stack.getCount());
        assertEquals(1, alex.getInventory().getItem(0).getAmount());
        assertTrue(TestServer.lastMessage(alex).endsWith("Break the spawner to pick up the last one."));
    }
}
