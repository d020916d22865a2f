package com.quaberex.createpotionalchemy.neoforge;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Sends gas up out of a tank's top cells into the vessels its pipes reach
 * ({@link RetortNetwork#gasRoutes}): each sink takes what it accepts, in the order found, until
 * the amount is spent, and the pipes on the way are painted with the flow. While gas moves, the
 * open ends of the same pipes breathe a little tinted mist.
 */
public final class GasDelivery {
    private GasDelivery() {}

    /** Mist puffs per open end per delivery. */
    private static final int MIST_PUFFS = 2;

    /** How much left the tank, in mB. */
    public record Result(int removed) {}

    /**
     * Delivers up to {@code maxMb} of gas; {@code build} makes the gas stack of a given amount,
     * so each sink gets a stack scaled to what it takes.
     */
    public static Result deliver(ServerLevel level, List<BlockPos> topCells, int maxMb,
            IntFunction<FluidStack> build, int color) {
        // Counts down as sinks fill. No sink is ever offered more than what is left.
        int remaining = maxMb;
        int removed = 0;
        // Shared across all top cells, so a sink reached by several of them is filled only once.
        Set<BlockPos> served = new HashSet<>();
        // Collected from every top cell's routes, so each open end mists once per delivery.
        Set<BlockPos> leaks = new HashSet<>();
        for (BlockPos top : topCells) {
            // Once the amount is spent, the later top cells are not routed at all.
            if (remaining <= 0) break;
            // Routes are searched with a stack of what is still left, not of the original amount.
            RetortNetwork.Routes routes = RetortNetwork.gasRoutes(level, top, build.apply(remaining));
            for (RetortNetwork.Leak leak : routes.leaks()) leaks.add(leak.pos());
            for (RetortNetwork.Sink sink : routes.sinks()) {
                // A sink reached from two top cells is filled once.
                if (remaining <= 0 || !served.add(sink.pos())) continue;
                // Simulated first, so the stack actually filled is scaled to what the sink takes.
                int taken = sink.handler().fill(build.apply(remaining), IFluidHandler.FluidAction.SIMULATE);
                // A sink that accepts nothing stays in served, so no later top cell tries it
                // again.
                if (taken <= 0) continue;
                // For example, with 500 mB left and a sink that takes 200, the stack built here is
                // 200 mB.
                FluidStack moved = build.apply(taken);
                int filled = sink.handler().fill(moved, IFluidHandler.FluidAction.EXECUTE);
                // Only what actually went in is counted and painted.
                if (filled <= 0) continue;
                RetortNetwork.markFlow(level, sink, moved);
                remaining -= filled;
                removed += filled;
            }
        }
        // Mist only appears when some gas moved.
        if (removed > 0) mist(level, leaks, color);
        return new Result(removed);
    }

    private static void mist(ServerLevel level, Set<BlockPos> leaks, int color) {
        if (leaks.isEmpty()) return;
        ColorParticleOption cloud = ColorParticleOption.create(ModParticles.TINTED_CLOUD.get(),
                0xFF000000 | (color & 0xFFFFFF));
        RandomSource random = level.getRandom();
        for (BlockPos leak : leaks) {
            for (int i = 0; i < MIST_PUFFS; i++) {
                // Each puff lands within the middle 0.4 of the cell horizontally and 0.2 to 0.6
                // up. With a count of 0 it rises at 0.03 per tick.
                level.sendParticles(cloud, leak.getX() + 0.3 + random.nextDouble() * 0.4,
                        leak.getY() + 0.2 + random.nextDouble() * 0.4,
                        leak.getZ() + 0.3 + random.nextDouble() * 0.4, 0, 0.0, 0.03, 0.0, 1.0);
            }
        }
    }
}
