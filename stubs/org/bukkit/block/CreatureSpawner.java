// Stand-in for the Bukkit server API: a spawner block's snapshot and the mob it spawns.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

public class CreatureSpawner extends BlockState {
    private EntityType spawnedType;

    CreatureSpawner(Block block, EntityType spawnedType) {
        super(block);
        this.spawnedType = spawnedType;
    }

    public EntityType getSpawnedType() {
        return spawnedType;
    }

    public void setSpawnedType(EntityType type) {
        spawnedType = type;
    }

    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (block.getType() != Material.SPAWNER && !force) {
            return false;
        }
        block.setType(Material.SPAWNER, applyPhysics);
        block.spawnedType = spawnedType;
        return true;
    }
}
