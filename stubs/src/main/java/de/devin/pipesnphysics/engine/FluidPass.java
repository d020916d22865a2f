// Stand-in for Pipes n Physics' FluidPass: one solver pass for one fluid, over the boundary columns that hold it or nothing.
package de.devin.pipesnphysics.engine;

import de.devin.pipesnphysics.engine.boundary.BoundaryColumn;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class FluidPass {
    private final Level level;
    private FluidStack sample;
    /** A fluid lighter than air rises through the network instead of settling. */
    private final boolean rising;

    public FluidPass(Level level, FluidStack groupFluid) {
        this.level = level;
        this.sample = groupFluid.copy();
        this.rising = groupFluid.getFluidType().isLighterThanAir();
    }

    public boolean isRising() {
        return rising;
    }

    /** A column takes part when its handler is empty or holds the pass's fluid. */
    public boolean participates(BoundaryColumn boundary) {
        IFluidHandler handler = Capabilities.FluidHandler.BLOCK.getCapability(level, boundary.pos(), null);
        if (handler == null || handler.getTanks() == 0)
            return false;
        FluidStack existing = handler.getFluidInTank(0);
        return existing.isEmpty() || FluidStack.isSameFluidSameComponents(existing, sample);
    }
}
