// Stand-in for Create's PipeConnection: one side of a pipe, with the pressure pushing fluid in and out through it.
package com.simibubi.create.content.fluids;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.Direction;

public class PipeConnection {
    /** Pressure of the flow going in through this side (first) and out of it (second). */
    private float inbound;
    private float outbound;

    public PipeConnection(Direction side) {
    }

    public Couple<Float> getPressure() {
        return Couple.create(inbound, outbound);
    }

    public boolean hasPressure() {
        return inbound != 0 || outbound != 0;
    }
}
