// Stand-in for the Bukkit server API: a block explodes; the blocks in the list are destroyed.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;

public class BlockExplodeEvent extends BlockEvent {
    private final List<Block> blocks;

    public BlockExplodeEvent(Block block, List<Block> blocks) {
        super(block);
        this.blocks = blocks;
    }

    public List<Block> blockList() {
        return blocks;
    }
}
