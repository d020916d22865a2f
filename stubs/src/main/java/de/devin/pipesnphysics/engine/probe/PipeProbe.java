// Stand-in for Pipes n Physics' PipeProbe: reads what flows in a pipe; a gas is a fluid lighter than air.
package de.devin.pipesnphysics.engine.probe;

import net.neoforged.neoforge.fluids.FluidStack;

public final class PipeProbe {
    private PipeProbe() {}

    public static boolean isGas(FluidStack stack) {
        return !stack.isEmpty() && stack.getFluidType().isLighterThanAir();
    }
}
