/*
 * Tests the license lock that the default config produces: locked stacks and menus, the join
 * warning, /link saving a key both locally and to the shared file, and a shared key taken over at
 * start. Each test builds its own TestServer; the last one builds it on a folder prepared
 * beforehand.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** With the shipped placeholder key the plug-in is locked; /link and the family's shared key. */
class LicenseTest {

    @Test
    void theShippedPlaceholderKeyLocksStacksAndMenus() {
        TestServer server = new TestServer();
        Player alex = server.join("Alex");
        SpawnerData stack = server.place(0, 64, 0, "zombie", 2);
        stack.storedXp = 50;
        assertTrue(server.plugin().getLicense().isLocked());

        // While locked, using the spawner opens no menu, and using it while holding a matching
        // spawner item adds nothing, so the count stays at 2.
        server.run("hand Alex STONE", "use Alex 0 64 0");
        assertNull(alex.getOpenInventory());
        server.hold(alex, server.manager().createItem("zombie", 1));
        server.run("use Alex 0 64 0");
        assertEquals(2, stack.getCount());

        new SpawnerMenu(server.plugin(), stack).open(alex);
        // Slot 15 is the xp button; the short wait lets the locked message and the menu close
        // happen, and the 50 stored xp remain.
        server.run("click Alex 15", "wait 0.05");
        assertTrue(alex.messages.stream().anyMatch(line -> line.contains("DONUTSPAWNERS LOCKED")));
        assertEquals(50, stack.getStoredXp());
        assertNull(alex.getOpenInventory());
    }

    @Test
    void onlyAdminsAreWarnedWhenTheyJoin() {
        TestServer server = new TestServer();
        Player alex = server.join("Alex");
        // Only the player joined with op receives the locked warning; Alex, who joined earlier
        // without it, gets nothing.
        server.run("join Admin op");
        assertTrue(alex.messages.isEmpty());
        assertTrue(Bukkit.getPlayer("Admin").messages.stream().anyMatch(line -> line.contains("DONUTSPAWNERS LOCKED")));
    }

    @Test
    void linkSavesTheKeyAndSaysTheLicensingServerDidNotAcceptIt() throws IOException {
        TestServer server = new TestServer();
        Player alex = server.join("Alex");
        // Alex lacks donutspawners.admin, so the command returns before the key reaches the
        // license manager.
        server.run("cmd Alex /link some-key");
        assertTrue(TestServer.lastMessage(alex).endsWith("You do not have permission to do that."));

        // The wait gives the callback time to report that the key was not accepted.
        server.run("join Admin op", "cmd Admin /link unconfirmed-key", "wait 0.05");

        assertTrue(TestServer.lastMessage(Bukkit.getPlayer("Admin")).endsWith("the licensing server did not accept it."));
        // The key that was not accepted is still written both to config.yml and to
        // shared-license.yml beside the plugin's data folder.
        assertEquals("unconfirmed-key", server.plugin().getConfig().getString("license-key"));
        Path shared = server.plugin().getDataFolder().toPath().resolveSibling("shared-license.yml");
        assertTrue(Files.readString(shared).contains("unconfirmed-key"));
    }

    @Test
    void aKeySharedByAnotherPluginOfTheFamilyIsAdopted() throws IOException {
        // The shared file is written into plugins before the server is built, so it is already
        // there when the plugin is enabled.
        Path folder = TestServer.newFolder();
        Files.createDirectories(folder.resolve("plugins"));
        Files.writeString(folder.resolve("plugins/shared-license.yml"), "license-key: shared-unconfirmed-key\n");

        TestServer server = new TestServer(folder);

        assertEquals("shared-unconfirmed-key", server.plugin().getConfig().getString("license-key"));
        // The taken-over key replaced the placeholder in the saved config file.
        assertFalse(Files.readString(folder.resolve("plugins/DonutSpawners/config.yml")).contains("PUT DONUTSPAWNERS"));
    }
}
