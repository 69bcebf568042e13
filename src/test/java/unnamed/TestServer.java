package unnamed;

import java.nio.file.Path;

import host.Host;
import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** The plug-in enabled from plugin.yml on the stand-in server, through the start's host, in a fresh folder. */
final class TestServer {
    final Host host;
    final World world;

    TestServer(Path folder) {
        host = new Host(folder.toFile());
        world = Bukkit.getWorld("world");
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
        return plugin().getStorage();
    }

    /** Sets a config value and reloads the settings, as an edited config.yml would be read. */
    void set(String path, Object value) {
        plugin().getConfig().set(path, value);
        plugin().getSpawnerTypes().load();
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
}
