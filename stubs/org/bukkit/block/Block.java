// Stand-in for the Bukkit server API: one block of a world, with a spawner's mob where it is one.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    EntityType spawnedType;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        setType(type, true);
    }

    /** A new type clears what a spawner spawned. */
    public void setType(Material type, boolean applyPhysics) {
        this.type = type;
        this.spawnedType = null;
    }

    /** A snapshot: a spawner's is a CreatureSpawner, written back by update. */
    public BlockState getState() {
        return type == Material.SPAWNER ? new CreatureSpawner(this, spawnedType) : new BlockState(this);
    }
}
