// Stand-in for the Bukkit server API: an entity changes a block (an enderman, a falling block).
package org.bukkit.event.entity;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockEvent;

public class EntityChangeBlockEvent extends BlockEvent {
    private final Material to;

    public EntityChangeBlockEvent(Block block, Material to) {
        super(block);
        this.to = to;
    }

    public Material getTo() {
        return to;
    }
}
