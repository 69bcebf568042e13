// Stand-in for the Bukkit server API: a spawner block spawns its mob the vanilla way.
package org.bukkit.event.entity;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.event.Event;

public class SpawnerSpawnEvent extends Event {
    private final CreatureSpawner spawner;

    public SpawnerSpawnEvent(CreatureSpawner spawner) {
        this.spawner = spawner;
    }

    public CreatureSpawner getSpawner() {
        return spawner;
    }
}
