// Stand-in for the Bukkit API: the piston (getBlock) facing getDirection moves.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BlockPistonEvent extends BlockEvent {
    private final BlockFace direction;

    public BlockPistonEvent(Block piston, BlockFace direction) {
        super(piston);
        this.direction = direction;
    }

    public BlockFace getDirection() {
        return direction;
    }
}
