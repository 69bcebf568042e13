package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.Host;
import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The plug-in enabled from plugin.yml on the stand-in server, through the start's host, in a fresh
 * folder under target/ (left there, since the plug-in saves on a thread of its own).
 */
final class TestServer {
    final Host host;
    final World world;

    TestServer() {
        this(newFolder());
    }

    TestServer(Path folder) {
        host = new Host(folder.toFile());
        world = Bukkit.getWorld("world");
    }

    static Path newFolder() {
        try {
            return Files.createTempDirectory(Files.createDirectories(Path.of("target", "servers")), "server");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void run(String... lines) {
        for (String line : lines) {
            host.run(line);
        }
    }

    DonutSpawners plugin() {
        return DonutSpawners.getInstance();
    }

    SpawnerStackManager manager() {
        return plugin().getStackManager();
    }

    /** Sets a config value and reloads the settings, as an edited config.yml would be read. */
    void set(String path, Object value) {
        plugin().getConfig().set(path, value);
        plugin().getSpawnerSettings().load();
    }

    Player join(String name) {
        run("join " + name);
        return Bukkit.getPlayer(name);
    }

    Block block(int x, int y, int z) {
        return world.getBlockAt(x, y, z);
    }

    SpawnerData stack(int x, int y, int z) {
        return manager().getSpawnerAt(block(x, y, z));
    }

    /** A spawner block of the mob, tracked as a stack of the count. */
    SpawnerData place(int x, int y, int z, String type, int count) {
        run("setblock " + x + " " + y + " " + z + " SPAWNER " + type);
        return manager().place(block(x, y, z), type, count);
    }

    void hold(Player player, ItemStack item) {
        player.getInventory().setItem(EquipmentSlot.HAND, item);
    }

    /** The item's lore in a slot of the player's open menu, without colour codes. */
    static List<String> lore(Player player, int slot) {
        return player.getOpenInventory().getItem(slot).getItemMeta().getLore().stream().map(TestServer::plain).toList();
    }

    static ItemStack item(Player player, int slot) {
        Inventory open = player.getOpenInventory();
        return open == null ? player.getInventory().getItem(slot) : open.getItem(slot);
    }

    static String title(Player player) {
        return plain(player.getOpenInventory().getTitle());
    }

    static String lastMessage(Player player) {
        return player.messages.isEmpty() ? "" : player.messages.get(player.messages.size() - 1);
    }

    static String plain(String text) {
        return text.replaceAll("\u00A7.", "");
    }
}
