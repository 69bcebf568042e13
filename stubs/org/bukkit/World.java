// Stand-in for the Bukkit server API: a world of blocks by position; every chunk is loaded.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    /** Stand-in only: every item dropped into this world, in order. */
    public final List<ItemStack> dropped = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        dropped.add(item.clone());
        System.out.println("[" + name + "] dropped " + item + " at " + location);
    }
}
