// Stand-in for Create's OpenEndedPipe: a pipe end open to the world, which pours into and draws from the space in front of it.
package com.simibubi.create.content.fluids;

import com.simibubi.create.foundation.fluid.FluidHelper;
import net.createmod.catnip.math.BlockFace;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

public class OpenEndedPipe {
    private Level world;
    private final BlockPos outputPos;
    private final OpenEndFluidHandler fluidHandler = new OpenEndFluidHandler();

    public OpenEndedPipe(BlockFace face) {
        this.outputPos = face.getConnectedPos();
    }

    /** The open end takes the world it opens into. */
    public void manageSource(Level world) {
        this.world = world;
    }

    public IFluidHandler provideHandler() {
        return fluidHandler;
    }

    public Level getWorld() {
        return world;
    }

    public BlockPos getOutputPos() {
        return outputPos;
    }

    /** Places a bucket of the fluid as its block in the empty space in front, when the fluid has a block form. */
    public boolean provideFluidToSpace(FluidStack fluid, boolean simulate) {
        // Only plain air takes the fluid here; Create's open end also fills waterloggable blocks
        // in front of it.
        if (world == null || fluid.getAmount() < 1000 || !world.getBlockState(outputPos).isAir())
            return false;
        if (!FluidHelper.hasBlockState(fluid.getFluid()))
            return false;
        if (!simulate)
            world.setBlockAndUpdate(outputPos, fluid.getFluid().defaultFluidState().createLegacyBlock());
        return true;
    }

    /**
     * The tank behind the open end: fluid flowing out gathers in it and is placed in the world a bucket at a time;
     * fluid drawn in comes from the source block in front of it.
     */
    public class OpenEndFluidHandler extends FluidTank {
        public OpenEndFluidHandler() {
            super(1000);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            if (world == null || resource.isEmpty())
                return 0;
            // A fluid with no block form is poured out into the open as it comes
            if (!FluidHelper.hasBlockState(resource.getFluid()))
                return FluidHelper.copyStackWithAmount(resource, resource.getAmount()).getAmount();
            if (!getFluid().isEmpty() && !FluidStack.isSameFluidSameComponents(getFluid(), resource))
                return 0;
            int filled = super.fill(resource, action);
            if (action.execute() && getFluidAmount() == getCapacity() && provideFluidToSpace(getFluid(), false))
                setFluid(FluidStack.EMPTY);
            return filled;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return drainInner(resource.getAmount(), resource, action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return drainInner(maxDrain, null, action);
        }

        /** An empty tank first takes in the source block in front; then the asked fluid (or amount) is drained. */
        private FluidStack drainInner(int amount, FluidStack resource, FluidAction action) {
            if (world == null)
                return FluidStack.EMPTY;
            FluidState source = world.getFluidState(outputPos);
            if (getFluid().isEmpty() && source.isSource()) {
                setFluid(new FluidStack(source.getType(), 1000));
                world.setBlockAndUpdate(outputPos, Blocks.AIR.defaultBlockState());
            }
            if (resource == null)
                return super.drain(amount, action);
            if (!FluidStack.isSameFluidSameComponents(getFluid(), resource))
                return FluidStack.EMPTY;
            return super.drain(resource, action);
        }
    }
}
