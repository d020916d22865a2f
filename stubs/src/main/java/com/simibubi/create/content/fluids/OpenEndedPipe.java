// Stand-in for Create's OpenEndedPipe: a pipe end open to the world, which pours into and draws from the space in front of it.
package com.simibubi.create.content.fluids;

import net.createmod.catnip.math.BlockFace;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class OpenEndedPipe {
    private Level world;
    private final BlockPos outputPos;

    public OpenEndedPipe(BlockFace face) {
        this.outputPos = face.getConnectedPos();
    }

    public Level getWorld() {
        return world;
    }

    public BlockPos getOutputPos() {
        return outputPos;
    }
}
