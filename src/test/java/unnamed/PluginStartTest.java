package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Path;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginStartTest {

    @TempDir
    Path folder;

    @Test
    void placedSpawnerItemBecomesATrackedStackOfItsType() {
        Bukkit.reset();
        World world = Bukkit.addWorld(new World("world"));
        JavaPlugin plugin = Bukkit.getPluginManager().loadPlugin(new File(folder.toFile(), "plugins"));
        Bukkit.getPluginManager().enablePlugin(plugin);
        Player player = new Player("Alex", new Location(world, 0.5, 64, 0.5));
        Bukkit.addPlayer(player);

        SpawnerStackManager manager = DonutSpawners.getInstance().getStorage();
        Block block = world.getBlockAt(3, 64, 3);
        block.setType(Material.SPAWNER);
        Bukkit.getPluginManager().callEvent(new BlockPlaceEvent(block, manager.createItem("pig", 1), player));
        Bukkit.getScheduler().tick();

        SpawnerData stack = manager.getSpawnerAt(block);
        assertNotNull(stack);
        assertEquals("pig", stack.getEntityName());
        assertEquals(1, stack.getCount());
        assertEquals(EntityType.PIG, ((CreatureSpawner) block.getState()).getSpawnedType());
    }
}
