package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.foundation.blockEntity.IMultiBlockEntityContainer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Breadth-first searches from a tank through connected {@link RetortPipeBlock}s and fluid
 * pipes, looking for fluid handlers the flow can be routed into and open ends where it spills
 * out. Search size is capped to {@link #MAX_PIPES} to bound the cost in case a player builds a
 * runaway maze.
 */
public final class RetortNetwork {

    /**
     * Checked against the visited count before each poll, so a search may record slightly more
     * than 128 cells before stopping.
     */
    private static final int MAX_PIPES = 128;
    /**
     * Same sentinel as the root parent written into cameFrom, which walkBack stops on.
     */
    private static final long NO_PARENT = Long.MIN_VALUE;

    /** Retort pipes and ordinary fluid pipes both carry flow. */
    private static boolean isPassage(BlockState state) {
        return state.getBlock() instanceof RetortPipeBlock
                || PotionTankHeating.isFluidPipe(state);
    }

    /** First handler reachable upward through retort pipes only, not below the tank. */
    public static IFluidHandler pureVaporSinkAbove(ServerLevel level, BlockPos tankPos) {
        // The floor at the tank's own Y keeps vapour from being routed into a vessel whose bottom
        // sits lower than the tank.
        return traceSink(level, tankPos, Direction.UP, true, false, null, true, tankPos.getY());
    }

    /** Like {@link #pureVaporSinkAbove}, but ordinary fluid pipes count as passage too. */
    public static IFluidHandler vaporSinkAbove(ServerLevel level, BlockPos tankPos) {
        return traceSink(level, tankPos, Direction.UP, true, false, null, false, tankPos.getY());
    }

    /** Distilled drip goes downward through the pipes; heated stills are not valid sinks. */
    public static IFluidHandler dripSinkBelow(ServerLevel level, BlockPos tankPos) {
        // No floor: drip may land in any vessel, however low.
        return traceSink(level, tankPos, Direction.DOWN, false, true, null, false, Integer.MIN_VALUE);
    }

    /** An open end where flow spills out, with the pipe path leading to it. */
    public record Leak(BlockPos pos, List<BlockPos> path) {}

    /** A handler that accepts the flow, with the pipe path leading to it (sink-most pipe first). */
    public record Sink(BlockPos pos, IFluidHandler handler, List<BlockPos> path) {}

    /** Every terminal reachable from the tank's mouth in ONE walk: sinks (runs) and open ends
     *  (mist leaks). Replaces separate sink/leak searches so the two can never disagree. */
    public record Routes(List<Sink> sinks, List<Leak> leaks) {}

    /**
     * Walks upward and sideways only, never down; every cell outside a passage is judged once
     * through seenEnds, so a handler or open end touched by two pipes yields a single sink or
     * leak.
     */
    public static Routes gasRoutes(ServerLevel level, BlockPos tankPos, FluidStack offer) {
        List<Sink> sinks = new ArrayList<>();
        List<Leak> leaks = new ArrayList<>();
        Set<Long> seenEnds = new HashSet<>();
        int sinkFloorY = tankPos.getY();
        BlockPos first = tankPos.above();
        BlockState firstState = level.getBlockState(first);
        // Without a pipe directly above, the tank has no leaks at all, only an optional direct
        // sink with an empty path.
        if (!isPassage(firstState)) {
            // No pipe above: only a handler directly above the tank can be a sink.
            IFluidHandler direct = handlerAt(level, first, Direction.DOWN);
            if (accepts(direct, offer) && vesselBottomY(level, first) >= sinkFloorY)
                sinks.add(new Sink(first, direct, List.of()));
            return new Routes(sinks, leaks);
        }

        Map<Long, Long> cameFrom = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        cameFrom.put(first.asLong(), Long.MIN_VALUE);
        queue.add(first);
        while (!queue.isEmpty() && cameFrom.size() <= MAX_PIPES) {
            BlockPos pipe = queue.poll();
            BlockState state = level.getBlockState(pipe);
            Direction mouth = state.getBlock() instanceof RetortPipeBlock
                    ? openMouth(state)
                    : null;
            if (mouth != null) {
                BlockPos outside = pipe.relative(mouth);
                // A mouth cell is added to seenEnds too, so the neighbour loop below will not
                // report it a second time as a leak.
                if (isPassable(level, outside) && seenEnds.add(outside.asLong()))
                    leaks.add(new Leak(outside, walkBack(cameFrom, pipe)));
            }
            for (Direction dir : Direction.values()) {
                if (dir == Direction.DOWN)
                    continue;
                if (!PotionTankHeating.pipeOpenToward(state, dir))
                    continue;
                BlockPos next = pipe.relative(dir);
                BlockState nextState = level.getBlockState(next);
                if (isPassage(nextState)) {
                    if (!cameFrom.containsKey(next.asLong())) {
                        cameFrom.put(next.asLong(), pipe.asLong());
                        queue.add(next);
                    }
                    continue;
                }
                // Sharing seenEnds with the mouth check means a cell seen as a leak is never
                // re-checked as a sink.
                if (!seenEnds.add(next.asLong()))
                    continue;
                IFluidHandler handler = handlerAt(level, next, dir.getOpposite());
                // A handler that is present but refuses the offer is neither a sink nor a leak.
                if (accepts(handler, offer) && vesselBottomY(level, next) >= sinkFloorY)
                    sinks.add(new Sink(next, handler, walkBack(cameFrom, pipe)));
                else if (handler == null && isPassable(level, next))
                    leaks.add(new Leak(next, walkBack(cameFrom, pipe)));
            }
        }
        return new Routes(sinks, leaks);
    }

    /** Paint every pipe along a sink's path with the flowing fluid in its travel orientation
     *  (entry/exit faces) and its distance from the tank. */
    public static void markFlow(ServerLevel level, Sink sink, FluidStack fluid) {
        List<BlockPos> path = sink.path();
        // With an empty path the sink sits right above the tank, so no pipe is painted and sinkDir
        // only feeds sourceDir.
        Direction sinkDir = path.isEmpty()
                ? Direction.DOWN
                : dirTo(path.get(0), sink.pos());
        // The tank-most pipe is the last path entry; its source face is the opposite of its step
        // toward the tank's mouth cell. For a single-pipe path this falls back to the opposite of
        // sinkDir.
        Direction sourceDir = path.size() > 1
                ? dirTo(path.get(path.size() - 1), path.get(path.size() - 2)).getOpposite()
                : sinkDir.getOpposite();
        markPath(level, path, fluid, sinkDir, sourceDir);
    }

    private static void markPath(ServerLevel level, List<BlockPos> path, FluidStack fluid,
            Direction sinkDir, Direction sourceDir) {
        int n = path.size();
        for (int i = 0; i < n; i++) {
            BlockPos pipe = path.get(i);
            // Face toward the sink (the sink-most pipe uses sinkDir).
            Direction exit = i > 0
                    ? dirTo(pipe, path.get(i - 1))
                    : sinkDir;
            // Face toward the source (the tank-most pipe uses sourceDir).
            Direction entry = i < n - 1
                    ? dirTo(pipe, path.get(i + 1))
                    : sourceDir;
            if (level.getBlockEntity(pipe) instanceof RetortPipeBlockEntity be)
                be.markFlow(fluid, entry, exit, (n - 1) - i);
        }
    }

    private static Direction dirTo(BlockPos from, BlockPos to) {
        int dx = to.getX() - from.getX(), dy = to.getY() - from.getY(), dz = to.getZ() - from.getZ();
        for (Direction d : Direction.values())
            if (d.getStepX() == dx && d.getStepY() == dy && d.getStepZ() == dz)
                return d;
        // Non-adjacent cells, including from == to, also land here and get DOWN.
        return Direction.DOWN; // cells are always face-adjacent; unreachable fallback
    }

    /**
     * Returns the first matching handler in BFS order, so the route is a shortest one by pipe
     * count. It also sets lastPath, lastSinkDir and lastSourceDir as shared static state, so it
     * must be called on the server thread, with markFlow(level, fluid) before any other trace.
     */
    private static IFluidHandler traceSink(ServerLevel level, BlockPos start, Direction firstStep,
            boolean allowUp, boolean allowDown, FluidStack offer, boolean retortOnly, int sinkFloorY) {
        // lastPath is reset to empty on every call. lastSinkDir carries the face of the handler
        // that was found, so markFlow paints the real entry orientation.
        lastPath = List.of();
        lastSourceDir = firstStep.getOpposite();
        BlockPos first = start.relative(firstStep);
        BlockState firstState = level.getBlockState(first);
        if (retortOnly ? !(firstState.getBlock() instanceof RetortPipeBlock) : !isPassage(firstState)) {
            // No pipe at the first step: only a directly attached handler can be the sink,
            // with an empty path.
            IFluidHandler direct = handlerAt(level, first, firstStep.getOpposite());
            // When allowDown is set (drip search), a heated distillation tank is never accepted as
            // a sink.
            if (accepts(direct, offer) && vesselBottomY(level, first) >= sinkFloorY && (!allowDown || !heatedStillAt(level, first))) {
                lastPath = List.of();
                return direct;
            }
            return null;
        }

        // BFS through connected pipes; stop as soon as we find a non-pipe neighbor with a handler.
        Map<Long, Long> cameFrom = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        cameFrom.put(first.asLong(), Long.MIN_VALUE);
        queue.add(first);

        while (!queue.isEmpty() && cameFrom.size() <= MAX_PIPES) {
            BlockPos pipe = queue.poll();
            BlockState state = level.getBlockState(pipe);
            for (Direction dir : Direction.values()) {
                if (dir == Direction.UP && !allowUp)
                    continue;
                if (dir == Direction.DOWN && !allowDown)
                    continue;
                // Only follow faces the pipe is open toward.
                if (!PotionTankHeating.pipeOpenToward(state, dir))
                    continue;
                BlockPos next = pipe.relative(dir);
                BlockState nextState = level.getBlockState(next);
                if (retortOnly ? nextState.getBlock() instanceof RetortPipeBlock : isPassage(nextState)) {
                    if (!cameFrom.containsKey(next.asLong())) {
                        cameFrom.put(next.asLong(), pipe.asLong());
                        queue.add(next);
                    }
                    continue;
                }
                // Non-pipe neighbor: try to find a handler. Even if none, we keep looking on
                // the other faces.
                IFluidHandler handler = handlerAt(level, next, dir.getOpposite());
                if (handler != null && accepts(handler, offer) && vesselBottomY(level, next) >= sinkFloorY && (!allowDown || !heatedStillAt(level, next))) {
                    lastSinkDir = dir;
                    lastPath = walkBack(cameFrom, pipe);
                    return handler;
                }
            }
        }
        return null;
    }

    private static List<BlockPos> walkBack(Map<Long, Long> cameFrom, BlockPos end) {
        // Follow parents from the end pipe back to the first pipe, so the end pipe comes
        // first in the list.
        List<BlockPos> path = new ArrayList<>();
        Long cursor = end.asLong();
        // The Long.MIN_VALUE parent marks the first pipe; null guards against a cell missing from
        // the map.
        while (cursor != null && cursor != Long.MIN_VALUE) {
            path.add(BlockPos.of(cursor));
            cursor = cameFrom.get(cursor);
        }
        return path;
    }

    /** Path from the most recent {@link #traceSink} that found a handler — sink-most cell
     *  first. Empty for a direct attachment (no pipes) or after a miss. */
    private static List<BlockPos> lastPath = List.of();
    /** Orientation of the most recent traced route's two ends, painted by {@link #markFlow}:
     *  lastSinkDir points from the final pipe into its handler; lastSourceDir from the mouth
     *  cell toward the tank. {@link #markFlow} must follow lastPath immediately. */
    private static Direction lastSinkDir = Direction.DOWN;
    private static Direction lastSourceDir = Direction.UP;

    public static List<BlockPos> lastPath() {
        return lastPath;
    }

    /** Convenience: paint the most recent traced route (paired lastPath) with the offer. */
    public static void markFlow(ServerLevel level, FluidStack fluid) {
        markPath(level, lastPath, fluid, lastSinkDir, lastSourceDir);
    }

    private static boolean accepts(IFluidHandler handler, FluidStack offer) {
        if (handler == null)
            return false;
        if (offer == null)
            return true;
        // A simulated fill only tests acceptance; nothing is moved.
        return handler.fill(offer, IFluidHandler.FluidAction.SIMULATE) > 0;
    }

    /**
     * Search pipes upward from the tank and return the first passable block outside a pipe's
     * open mouth, or null.
     */
    public static BlockPos openEndAbove(ServerLevel level, BlockPos tankPos) {
        BlockPos first = tankPos.above();
        if (!isPassage(level.getBlockState(first)))
            return null;
        Set<Long> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        visited.add(first.asLong());
        queue.add(first);
        while (!queue.isEmpty() && visited.size() <= MAX_PIPES) {
            BlockPos pipe = queue.poll();
            BlockState state = level.getBlockState(pipe);
            // Unlike gasRoutes, this checks mouths on any passage, fluid pipes included.
            Direction mouth = openMouth(state);
            if (mouth != null) {
                BlockPos outside = pipe.relative(mouth);
                if (isPassable(level, outside))
                    return outside;
            }
            for (Direction dir : Direction.values()) {
                if (dir == Direction.DOWN)
                    continue; // never walk downward
                if (!PotionTankHeating.pipeOpenToward(state, dir))
                    continue;
                BlockPos next = pipe.relative(dir);
                if (isPassage(level.getBlockState(next)) && visited.add(next.asLong()))
                    queue.add(next);
            }
        }
        return null;
    }

    /** Only a pipe joined on exactly one face has a mouth: the face opposite that joint. */
    private static Direction openMouth(BlockState state) {
        Direction joined = null;
        for (Direction dir : Direction.values()) {
            if (PotionTankHeating.pipeOpenToward(state, dir)) {
                if (joined != null)
                    return null; // joined on more than one face
                joined = dir;
            }
        }
        // A pipe open on no face has no mouth; open on exactly one face, its mouth is the opposite
        // face. Example: joined DOWN gives mouth UP.
        return joined == null ? null : joined.getOpposite();
    }

    /**
     * Search pipes downward from the tank for the first passable block a drip can fall into,
     * or null. With no pipe below, the block below itself counts if it is passable.
     */
    public static BlockPos dripOpenEndBelow(ServerLevel level, BlockPos tankPos) {
        BlockPos first = tankPos.below();
        BlockState firstState = level.getBlockState(first);
        if (!isPassage(firstState))
            return isPassable(level, first) ? first : null;
        Set<Long> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        visited.add(first.asLong());
        queue.add(first);
        while (!queue.isEmpty() && visited.size() <= MAX_PIPES) {
            BlockPos pipe = queue.poll();
            BlockState state = level.getBlockState(pipe);
            for (Direction dir : Direction.values()) {
                if (dir == Direction.UP)
                    continue;
                if (!PotionTankHeating.pipeOpenToward(state, dir))
                    continue;
                BlockPos next = pipe.relative(dir);
                BlockState nextState = level.getBlockState(next);
                if (isPassage(nextState)) {
                    if (visited.add(next.asLong()))
                        queue.add(next);
                } else if (isPassable(level, next))
                    return next; // stop at the first leak
            }
        }
        return null;
    }

    /** Bottom Y of the vessel a fluid is reaching: the controller for a stacked tank segment,
     *  the block's own Y otherwise. */
    private static int vesselBottomY(ServerLevel level, BlockPos pos) {
        // Stacked tanks are judged by the controller's Y, so a tall tank counts as starting at its
        // base.
        if (level.getBlockEntity(pos) instanceof IMultiBlockEntityContainer multi)
            return multi.getController().getY();
        return pos.getY();
    }

    /** True when the block is a distillation tank whose vessel is heated. */
    private static boolean heatedStillAt(ServerLevel serverLevel, BlockPos dest) {
        return serverLevel.getBlockEntity(dest) instanceof DistillationTankBlockEntity tank
                && tank.getControllerBE() != null
                && tank.getControllerBE().isVesselHeated(serverLevel);
    }

    private static boolean isPassable(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Blocks with an empty collision shape, such as plants, count as open space as well as
        // air.
        return state.isAir() || state.getCollisionShape(level, pos).isEmpty();
    }

    private static IFluidHandler handlerAt(ServerLevel level, BlockPos pos, Direction side) {
        // Prefer the specific face the pipe points at; fall back to the side-less handler.
        IFluidHandler h = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
        // The side-specific lookup is tried first; the null side is asked only when that face
        // exposes nothing.
        if (h != null)
            return h;
        return level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
    }

    private RetortNetwork() {}
}
