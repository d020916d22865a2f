// Stand-in for Pipes n Physics' SablePhysicsCompat: lets fluid held in a sub-level weigh it down.
package de.devin.pipesnphysics.compat;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import java.util.Map;
import java.util.WeakHashMap;

public final class SablePhysicsCompat {
    /** Fluid mass the sub-level carries, accumulated per physics step (kg). */
    private static final Map<ServerSubLevel, Double> LOAD = new WeakHashMap<>();

    private SablePhysicsCompat() {}

    /** Adds the weight of massKg of fluid at pos (times the factor) to the sub-level for this step of dt seconds. */
    public static void applyFluidWeight(ServerSubLevel subLevel, BlockPos pos, double massKg, double factor, double dt) {
        if (massKg <= 0 || !(subLevel.getLevel() instanceof ServerLevel))
            return;
        LOAD.merge(subLevel, massKg * factor, Double::sum);
    }
}
