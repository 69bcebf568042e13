/*
 * Builds two stacks with different counts, storage, XP and filters, restarts the plug-in through
 * the host's restart command, and checks that each stack is found again at its own coordinates
 * with every field intact.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class PersistenceTest {

    @Test
    void stacksComeBackAtTheirOwnBlocksAfterARestart() {
        TestServer server = new TestServer();
        SpawnerData zombies = server.place(3, 64, 3, "zombie", 4);
        zombies.add(Material.ROTTEN_FLESH, 40);
        zombies.storedXp = 120;
        server.manager().toggleFilter(zombies, Material.IRON_INGOT);
        SpawnerData skeletons = server.place(-20, 70, 15, "skeleton", 2);
        skeletons.add(Material.BONE, 7);
        skeletons.add(Material.ARROW, 3);

        // Disables and re-enables the plug-in, so what follows comes only from what it saved and
        // then loaded.
        server.run("restart");

        SpawnerData zombiesAgain = server.stack(3, 64, 3);
        assertEquals("zombie", zombiesAgain.getTypeId());
        assertEquals(4, zombiesAgain.getCount());
        assertEquals(Map.of(Material.ROTTEN_FLESH, 40L), zombiesAgain.getStorage());
        assertEquals(120, zombiesAgain.getStoredXp());
        assertEquals(Set.of(Material.IRON_INGOT), zombiesAgain.filteredItems);
        SpawnerData skeletonsAgain = server.stack(-20, 70, 15);
        assertEquals("skeleton", skeletonsAgain.getTypeId());
        assertEquals(2, skeletonsAgain.getCount());
        assertEquals(Map.of(Material.BONE, 7L, Material.ARROW, 3L), skeletonsAgain.getStorage());
        // The skeleton stack never had XP or a filter set, so these empty values must survive the
        // restart too.
        assertEquals(0, skeletonsAgain.getStoredXp());
        assertEquals(Set.of(), skeletonsAgain.filteredItems);
    }
}
