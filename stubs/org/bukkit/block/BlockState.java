// Stand-in for the Bukkit server API: a snapshot of a block.
package org.bukkit.block;

public class BlockState {
    protected final Block block;

    BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** Writes the snapshot back to the block. */
    public boolean update(boolean force, boolean applyPhysics) {
        return true;
    }
}
