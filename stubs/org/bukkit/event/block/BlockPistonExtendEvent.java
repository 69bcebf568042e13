// Stand-in for the Bukkit server API: a piston pushes blocks.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;

public class BlockPistonExtendEvent extends BlockEvent {
    private final List<Block> blocks;

    public BlockPistonExtendEvent(Block piston, List<Block> blocks) {
        super(piston);
        this.blocks = blocks;
    }

    public List<Block> getBlocks() {
        return blocks;
    }
}
