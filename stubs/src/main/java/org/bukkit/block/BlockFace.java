// Stand-in for the Bukkit API: the six directions from a block.
package org.bukkit.block;

public enum BlockFace {
    // Each face stands beside its opposite, so that getOppositeFace flips the lowest bit.
    NORTH(0, 0, -1), SOUTH(0, 0, 1), EAST(1, 0, 0), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0);

    final int modX, modY, modZ;

    BlockFace(int modX, int modY, int modZ) {
        this.modX = modX;
        this.modY = modY;
        this.modZ = modZ;
    }

    public BlockFace getOppositeFace() {
        return values()[ordinal() ^ 1];
    }
}
