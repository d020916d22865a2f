// Stand-in for Catnip's CachedBuffers: hands out one buffer per model part and facing.
package net.createmod.catnip.render;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public final class CachedBuffers {
    private CachedBuffers() {}

    /**
     * Builds a new buffer per call; Catnip returns a cached one.
     */
    public static SuperByteBuffer partialFacing(PartialModel partial, BlockState referenceState, Direction facing) {
        return new SuperByteBuffer(partial, facing);
    }
}
