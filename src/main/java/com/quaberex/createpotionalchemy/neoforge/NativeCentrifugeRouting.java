package com.quaberex.createpotionalchemy.neoforge;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Finds a fluid handler that a centrifuge's separated output can be placed into: any block
 * directly beside either of the centrifuge's two blocks, or any block reached by walking the
 * fluid pipes attached to them.
 */
public final class NativeCentrifugeRouting {

    /** Cap on pipe blocks visited; stops a runaway network. */
    private static final int MAX_PIPES = 128;
    /** Cap on collected handler candidates. */
    private static final int MAX_HANDLERS = 64;
    /** Probe size standing in for "could the handler take all of this". */
    private static final int SPACE_PROBE_MB = 100_000_000;

    private NativeCentrifugeRouting() {}

    /**
     * The best destination for {@code component}, or {@code null} when none is reachable.
     * Preference, in order:
     * <ol>
     *   <li>a handler already holding the same fluid with the same components;</li>
     *   <li>the first handler whose tanks are all empty;</li>
     *   <li>the handler that can accept the most of it.</li>
     * </ol>
     * Handlers that cannot accept any of the fluid are skipped.
     */
    public static IFluidHandler findTarget(Level level, BlockPos lower,
                                           BlockPos upper, FluidStack component) {
        if (level == null || component == null || component.isEmpty()) {
            return null;
        }
        List<Candidate> candidates = reachableHandlers(level, lower, upper);
        // The copy asks for far more than any tank holds, so a simulated fill reports the
        // handler's real free space for this fluid rather than being limited by the component's
        // own amount.
        FluidStack probe = component.copyWithAmount(SPACE_PROBE_MB);
        IFluidHandler emptyBottle = null;
        IFluidHandler anyTank = null;
        int anyTankSpaceMb = 0;
        for (Candidate candidate : candidates) {
            // Skip the centrifuge's own blocks.
            if (candidate.pos.equals(lower) || candidate.pos.equals(upper)) {
                continue;
            }
            IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK,
                candidate.pos, candidate.face);
            if (handler == null) {
                continue;
            }
            // SIMULATE leaves the handler unchanged; only the returned amount is used for ranking.
            int fillable = handler.fill(probe, IFluidHandler.FluidAction.SIMULATE);
            if (fillable <= 0) {
                continue; // nothing fits, or an output-only handler
            }
            // Priority 1: a handler already holding exactly this fluid.
            boolean holdsExact = false;
            boolean allEmpty = true;
            // A single matching tank is enough for priority 1, even when other tanks hold
            // different fluids.
            for (int tank = 0; tank < handler.getTanks(); tank++) {
                FluidStack inTank = handler.getFluidInTank(tank);
                if (!inTank.isEmpty()) {
                    allEmpty = false;
                    if (FluidStack.isSameFluidSameComponents(inTank, component)) {
                        holdsExact = true;
                    }
                }
            }
            // Returns at the first exact match in candidate order, so earlier seeds win over later
            // ones with more space.
            if (holdsExact) {
                return handler;
            }
            // Priority 2: the first completely empty handler.
            if (allEmpty) {
                if (emptyBottle == null) {
                    emptyBottle = handler;
                }
                continue;
            }
            // Priority 3: the handler with the most space.
            if (!allEmpty && fillable > anyTankSpaceMb) {
                anyTankSpaceMb = fillable;
                anyTank = handler;
            }
        }
        // An empty handler beats a partly filled one even when the partly filled one has more
        // space.
        return emptyBottle != null ? emptyBottle : anyTank;
    }

    /**
     * The blocks the centrifuge could place output into: seeds are every neighbour of the
     * lower and upper block; pipe neighbours are expanded through the sides each pipe is open
     * toward; everything else is collected as a candidate (the caller's capability probe
     * decides whether it really is a handler). Non-pipe blocks are never expanded further.
     * Seed order is deterministic (lower, upper, then DOWN/UP/NORTH/SOUTH/WEST/EAST).
     */
    private static List<Candidate> reachableHandlers(Level level, BlockPos lower,
                                                     BlockPos upper) {
        List<Candidate> out = new ArrayList<>();
        // Keyed by packed position so a block reached from two sides or two pipes is offered once,
        // with the face of its first discovery.
        Set<Long> handlerSeen = new HashSet<>();
        Set<BlockPos> pipeVisited = new HashSet<>();
        ArrayDeque<BlockPos> pipes = new ArrayDeque<>();
        for (BlockPos origin : List.of(lower, upper)) {
            for (Direction dir : Direction.values()) {
                BlockPos neighbour = origin.relative(dir);
                BlockState state = level.getBlockState(neighbour);
                if (PotionTankHeating.isFluidPipe(state)) {
                    if (pipeVisited.add(neighbour)) {
                        pipes.add(neighbour);
                    }
                } else if (handlerSeen.add(neighbour.asLong())) {
                    // The face is the side of the neighbour that looks back toward the origin
                    // block.
                    out.add(new Candidate(neighbour, dir.getOpposite()));
                }
            }
        }
        // The pipe cap is checked against visited pipes, not processed ones, so the loop can stop
        // with pipes still queued; the handler cap is checked once per pipe, so one pipe can push
        // the list up to five past it.
        while (!pipes.isEmpty() && pipeVisited.size() <= MAX_PIPES && out.size() < MAX_HANDLERS) {
            // FIFO order makes the walk breadth-first, so handlers nearer the centrifuge come
            // earlier in the list.
            BlockPos pipe = pipes.poll();
            BlockState state = level.getBlockState(pipe);
            for (Direction dir : Direction.values()) {
                // A closed side is neither followed nor collected, so a tank beside a pipe's
                // closed side is not reached.
                if (!PotionTankHeating.pipeOpenToward(state, dir)) {
                    continue;
                }
                BlockPos neighbour = pipe.relative(dir);
                BlockState neighbourState = level.getBlockState(neighbour);
                if (PotionTankHeating.isFluidPipe(neighbourState)) {
                    // The pipe is marked visited even when the cap stops it being queued, so it is
                    // never reconsidered.
                    if (pipeVisited.add(neighbour) && pipeVisited.size() <= MAX_PIPES) {
                        pipes.add(neighbour);
                    }
                } else if (handlerSeen.add(neighbour.asLong())) {
                    out.add(new Candidate(neighbour, dir.getOpposite()));
                }
            }
        }
        return out;
    }

    /** A placement target: the handler block plus the face it is entered from. */
    private record Candidate(BlockPos pos, Direction face) {}
}
