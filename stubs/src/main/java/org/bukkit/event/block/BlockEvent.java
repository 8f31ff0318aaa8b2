// Stand-in for the Bukkit API: an event that happens to one block.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockEvent {
    private final Block block;

    public BlockEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
