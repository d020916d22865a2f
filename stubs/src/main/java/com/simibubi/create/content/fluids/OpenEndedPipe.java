// Stand-in for Create's OpenEndedPipe: a pipe end open to the world, which pours into and draws from the space in front of it.
package com.simibubi.create.content.fluids;

import net.createmod.catnip.math.BlockFace;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class OpenEndedPipe {
    private Level world;
    private final BlockPos pos;
    private final BlockPos outputPos;

    public OpenEndedPipe(BlockFace face) {
        this.pos = face.getPos();
        this.outputPos = face.getConnectedPos();
    }

    /** Ties the pipe end to the level its network lives in. */
    public void manageSource(Level world, BlockEntity networkBE) {
        this.world = world;
    }

    public Level getWorld() {
        return world;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockPos getOutputPos() {
        return outputPos;
    }
}
