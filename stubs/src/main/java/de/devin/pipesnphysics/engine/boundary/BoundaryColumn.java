// Stand-in for Pipes n Physics' BoundaryColumn: where a pipe network meets the world (a tank or an open end), named by the block it belongs to.
package de.devin.pipesnphysics.engine.boundary;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.FluidStack;

public record BoundaryColumn(BlockPos identity, BlockPos pos) {
    /**
     * The fluid an open pipe end can draw from the source block at surface (a bucketable source), or EMPTY.
     * With removal and not valueOnly, the source block is taken out of the world.
     */
    public static FluidStack drinkableSource(Level level, BlockPos surface, boolean valueOnly, boolean removal) {
        FluidState fluidState = level.getFluidState(surface);
        if (!fluidState.isSource() || fluidState.getType().getBucket() == Items.AIR)
            return FluidStack.EMPTY;
        FluidStack drawn = new FluidStack(fluidState.getType(), 1000);
        if (removal && !valueOnly)
            level.setBlockAndUpdate(surface, Blocks.AIR.defaultBlockState());
        return drawn;
    }
}
