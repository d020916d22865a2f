// Stand-in for Create's PipeConnection: one side of a pipe, with the pressure pushing fluid in and out through it.
package com.simibubi.create.content.fluids;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

public class PipeConnection {
    /** Pressure of the flow going in through this side (first) and out of it (second). */
    private float inbound;
    private float outbound;

    public PipeConnection(Direction side) {
    }

    public Couple<Float> getPressure() {
        return Couple.create(inbound, outbound);
    }

    /**
     * Always false here, since no pump sets pressure in this stub.
     */
    public boolean hasPressure() {
        return inbound != 0 || outbound != 0;
    }

    /** The particles of fluid pouring out of an open end at pos; nothing is drawn here. */
    public void spawnPouringLiquid(Level world, BlockPos pos, FluidStack fluid, int amount) {}
}
