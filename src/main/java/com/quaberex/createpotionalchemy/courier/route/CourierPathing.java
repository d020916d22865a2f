package com.quaberex.createpotionalchemy.courier.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Plans a courier's flight between perches: a direct path that leaves and enters through side
 * doorways and cruises in straight legs banked around obstacles, a block-grid A* corridor as
 * fallback, and a corridor through openable doors that reports which doors must be opened.
 */
public final class CourierPathing {

    /** Headroom above the higher doorway that caps the cruise altitude. */
    private static final double MIN_LIFT = 2.5;

    /** Rise per metre of horizontal distance from either doorway. */
    private static final double SLOPE = 0.9;

    /** Spacing of the cruise samples between the end clusters. */
    private static final double CRUISE_STEP = 3.5;

    /** Cap on the cruise samples between the end clusters. */
    private static final int MAX_CRUISE_SAMPLES = 25;

    /** Sample distances clustered at each end of the cruise, ascending. */
    private static final double[] END_CLUSTER = {0.25, 0.5, 0.75, 1.0, 1.3, 1.6, 1.95, 2.35, 2.8, 3.3, 3.9, 4.6, 5.4, 6.3, 7.25};

    /** How far from each end the end clusters reach. */
    private static final double CLUSTER_REACH = 8.5;

    /** Largest lateral offset a cruise sample may take. */
    private static final int MAX_SIDE = 8;

    private static final int MAX_CLIMB = 16;

    /** Smoothing passes over the lateral offsets of the cruise samples. */
    private static final int SMOOTH_PASSES = 3;

    /** Cell expansions allowed per threaded-corridor A* search. */
    private static final int THREAD_BUDGET = 6000;

    /** Longest shortcut the string pull may take. */
    private static final double MAX_PULL_HOP = 3.0;

    private CourierPathing() {}

    /**
     * The rider's resting point above a post: the first air cell (or openable trapdoor) within
     * eight blocks above it, or eight blocks up when there is none.
     */
    public static Vec3 perch(ServerLevel level, BlockPos post) {
        double x = post.getX() + 0.5;
        double z = post.getZ() + 0.5;
        double best = post.getY() + 1.0;
        BlockPos cell = post.above();
        for (int i = 0; i < 8; i++) {
            BlockState state = level.getBlockState(cell);
            // && binds tighter than ||, so a cell counts when it is air or an openable trapdoor.
            if (state.isAir() || state.getBlock() instanceof TrapDoorBlock && openable(state)) return new Vec3(x, best + i, z);
            cell = cell.above();
        }
        return new Vec3(x, best + 8, z);
    }

    /**
     * The direct path: out through a doorway beside the perch, a cruise of straight legs banked
     * laterally around obstacles, and in through a doorway beside the destination.
     */
    public static List<Vec3> planPath(ServerLevel level, Vec3 perch, Vec3 perchNext) {
        return planPath(level, perch, perchNext, (a, b) -> sweptClear(level, a, b), (a, b) -> rayClear(level, a, b));
    }

    private static List<Vec3> planPath(ServerLevel level, Vec3 perch, Vec3 perchNext, Clearance clearance, Clearance slim) {
        Vec3 out = doorway(clearance, perch, perchNext);
        Vec3 in = doorway(clearance, perchNext, perch);
        return assemble(perch, List.of(out), perchNext, List.of(in), clearance, slim);
    }

    /**
     * A path along an A* block corridor, tried string-pulled first and then as the raw chain.
     * Returns the path from perch to perchNext, or empty when neither version clears.
     */
    private static List<Vec3> planThreaded(ServerLevel level, Vec3 perch, Vec3 perchNext, Clearance clearance, Clearance slim, boolean threadOpenable) {
        List<Vec3> chain = threadedCorridor(level, perch, perchNext, threadOpenable);
        if (chain.isEmpty()) return List.of();
        // The string-pulled chain is tried first because it is shorter; the raw chain of block
        // centres is the fallback when the pulled one cannot be repaired clear.
        for (List<Vec3> pulled : List.of(stringPull(clearance, chain), chain)) {
            List<Vec3> path = new ArrayList<>();
            path.add(perch);
            // 0.5625 is 0.75 squared: corridor points within 0.75 of either perch are dropped so
            // the path does not double back around the perch's own cell.
            for (Vec3 point : pulled) if (point.distanceToSqr(perch) > 0.5625 && point.distanceToSqr(perchNext) > 0.5625) path.add(point);
            path.add(perchNext);
            path = repairCurve(chamfer(path), clearance, slim);
            // A version counts only if repairCurve left no blocked interval, since repair can stop
            // early when it runs out of budget.
            if (firstBlockedInterval(path, clearance, slim, 0) < 0) return path;
        }
        return List.of();
    }

    /**
     * Replaces every corner that is not nearly straight with two points, each up to 0.35 along
     * one of its adjacent segments. Points that coincide with their neighbour are dropped.
     */
    private static List<Vec3> chamfer(List<Vec3> points) {
        if (points.size() < 3) return points;
        List<Vec3> out = new ArrayList<>();
        out.add(points.get(0));
        for (int i = 1; i < points.size() - 1; i++) {
            // The previous point is taken from the output, so each cut is measured from the last
            // chamfer point already placed.
            Vec3 prev = out.get(out.size() - 1);
            Vec3 corner = points.get(i);
            Vec3 next = points.get(i + 1);
            Vec3 inDir = prev.subtract(corner);
            Vec3 outDir = next.subtract(corner);
            double inLen = inDir.length();
            double outLen = outDir.length();
            // A corner that coincides with its neighbour has no direction and is dropped.
            if (inLen < 1.0E-6 || outLen < 1.0E-6) continue;
            double align = inDir.scale(1.0 / inLen).dot(outDir.scale(1.0 / outLen));
            // align is the cosine between the directions back to the previous point and on to the
            // next one, so a straight run gives -1 and a right angle gives 0. Corners whose cosine
            // is above -0.6, meaning turns of more than about 53 degrees, are split.
            if (align > -0.6) {
                // The cut is capped at 40% of each segment so two cuts on a short segment cannot
                // cross. A segment of 0.5 gets a cut of 0.2; any segment of 0.875 or more gets the
                // full 0.35.
                out.add(corner.add(inDir.scale(Math.min(0.35, inLen * 0.4) / inLen)));
                out.add(corner.add(outDir.scale(Math.min(0.35, outLen * 0.4) / outLen)));
            } else out.add(corner);
        }
        out.add(points.get(points.size() - 1));
        return out;
    }

    /** Whether the straight segment between two points can be flown. */
    private interface Clearance {
        boolean clear(Vec3 from, Vec3 to);
    }

    /**
     * g is the step count from the start; f adds the straight distance still left to the goal.
     */
    private record Visit(BlockPos cell, int g, double f) {}

    /**
     * A* over the six face neighbours of passable cells, limited to {@link #THREAD_BUDGET}
     * expansions. Returns the block centres from start to goal, or empty when none is found.
     */
    private static List<Vec3> threadedCorridor(ServerLevel level, Vec3 perch, Vec3 perchNext, boolean threadOpenable) {
        // The 0.4 lift keeps a perch resting exactly on a block boundary inside the air cell above
        // the post rather than the post itself.
        BlockPos start = BlockPos.containing(perch.x, perch.y + 0.4, perch.z);
        BlockPos goal = BlockPos.containing(perchNext.x, perchNext.y + 0.4, perchNext.z);
        if (!passableCell(level, start, threadOpenable) || !passableCell(level, goal, threadOpenable)) return List.of();
        // When start and goal share a cell, the chain is that single centre, which planThreaded
        // then drops as lying within 0.75 of both ends.
        if (start.equals(goal)) return List.of(Vec3.atCenterOf(start));
        Vec3 goalCenter = Vec3.atCenterOf(goal);
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        Map<BlockPos, Integer> gScore = new HashMap<>();
        var open = new PriorityQueue<Visit>(Comparator.comparingDouble(Visit::f));
        // The start maps to itself so that rebuildChain has a fixed point to stop at.
        cameFrom.put(start, start);
        gScore.put(start, 0);
        open.add(new Visit(start, 0, Vec3.atCenterOf(start).distanceTo(goalCenter)));
        int visits = 0;
        while (!open.isEmpty() && visits < THREAD_BUDGET) {
            Visit visit = open.poll();
            if (visit.cell().equals(goal)) return rebuildChain(cameFrom, start, goal);
            // A cell is queued again whenever a cheaper route to it is found, so entries whose g
            // exceeds the recorded best are outdated copies and are skipped without using up
            // budget.
            if (visit.g() > gScore.getOrDefault(visit.cell(), Integer.MAX_VALUE)) continue; // stale queue entry
            visits++;
            for (Direction dir : Direction.values()) {
                BlockPos next = visit.cell().relative(dir);
                int g = visit.g() + 1;
                // The cost check runs before passableCell so that cells already reached as cheaply
                // cost no block lookup.
                if (g >= gScore.getOrDefault(next, Integer.MAX_VALUE)) continue;
                if (!passableCell(level, next, threadOpenable)) continue;
                cameFrom.put(next, visit.cell());
                gScore.put(next, g);
                open.add(new Visit(next, g, g + Vec3.atCenterOf(next).distanceTo(goalCenter)));
            }
        }
        return List.of();
    }

    /** Joins the perch, the exit doorway chain, the cruise and the reversed entry chain, then repairs the result. */
    private static List<Vec3> assemble(Vec3 perch, List<Vec3> exitChain, Vec3 perchNext, List<Vec3> entryChainOutward, Clearance clearance, Clearance slim) {
        Vec3 exitAnchor = exitChain.get(exitChain.size() - 1);
        Vec3 entryAnchor = entryChainOutward.get(entryChainOutward.size() - 1);
        List<Vec3> path = new ArrayList<>();
        path.add(perch);
        path.addAll(exitChain);
        path.addAll(midPoints(clearance, exitAnchor, entryAnchor));
        // The entry chain is built outward from the destination, so it is added in reverse order.
        for (int i = entryChainOutward.size() - 1; i >= 0; i--) path.add(entryChainOutward.get(i));
        path.add(perchNext);
        return repairCurve(path, clearance, slim);
    }

    /**
     * The cruise samples between two doorways: each sample rises from both ends at
     * {@link #SLOPE} up to {@link #MIN_LIFT} above the higher doorway, is shifted sideways (or
     * lifted) until the leg from the previous sample clears, and the sideways offsets are then
     * smoothed towards their neighbours wherever the smoothed legs still clear.
     */
    private static List<Vec3> midPoints(Clearance clearance, Vec3 exit, Vec3 entry) {
        double hx = entry.x - exit.x;
        double hz = entry.z - exit.z;
        double h = Math.sqrt(hx * hx + hz * hz);
        // Doorways stacked vertically leave no horizontal span, so no cruise samples are made.
        if (h < 0.001) return List.of();
        Vec3 perp = perpendicular(exit, entry);
        double cruiseCap = Math.max(exit.y, entry.y) + MIN_LIFT;
        double[] ds = sampleDistances(h);
        int n = ds.length;
        Vec3[] base = new Vec3[n];
        for (int i = 0; i < n; i++) {
            double f = ds[i] / h;
            // Each sample rises at SLOPE from both doorways and is capped at cruiseCap. With exit
            // y 64, entry y 66 and h 10, a sample 1 from the exit gets min(68.5, 64.9, 74.1) =
            // 64.9.
            double y = Math.min(cruiseCap, Math.min(exit.y + SLOPE * ds[i], entry.y + SLOPE * (h - ds[i])));
            base[i] = new Vec3(exit.x + hx * f, y, exit.z + hz * f);
        }
        double[] off = new double[n];
        double[] lift = new double[n];
        Vec3 prev = exit;
        double prevOff = 0.0;
        for (int i = 0; i < n; i++) {
            // The offsets are chosen in order from the exit, so each sample only has to be
            // reachable from the one placed before it.
            double[] chosen = chooseOffset(clearance, prev, base[i], perp, prevOff);
            off[i] = chosen[0];
            lift[i] = chosen[1];
            prev = pointAt(base[i], perp, off[i], lift[i]);
            prevOff = off[i];
        }
        for (int pass = 0; pass < SMOOTH_PASSES; pass++) {
            for (int i = 0; i < n; i++) {
                // Beyond either end the neighbour offset counts as 0, which draws the outermost
                // samples back towards the straight line.
                double leftOff = i == 0 ? 0.0 : off[i - 1];
                double rightOff = i == n - 1 ? 0.0 : off[i + 1];
                double target = (leftOff + rightOff) / 2.0;
                if (Math.abs(target - off[i]) < 0.01) continue;
                // A smoothing step moves at most one block per pass, and only when both adjoining
                // legs still clear.
                double candidate = off[i] + Math.signum(target - off[i]) * Math.min(1.0, Math.abs(target - off[i]));
                Vec3 prevPt = i == 0 ? exit : pointAt(base[i - 1], perp, off[i - 1], lift[i - 1]);
                Vec3 nextPt = i == n - 1 ? entry : pointAt(base[i + 1], perp, off[i + 1], lift[i + 1]);
                Vec3 candPt = pointAt(base[i], perp, candidate, lift[i]);
                if (clearance.clear(prevPt, candPt) && clearance.clear(candPt, nextPt)) off[i] = candidate;
            }
        }
        List<Vec3> mid = new ArrayList<>();
        for (int i = 0; i < n; i++) mid.add(pointAt(base[i], perp, off[i], lift[i]));
        return mid;
    }

    private static boolean passableCell(ServerLevel level, BlockPos at, boolean threadOpenable) {
        BlockState state = level.getBlockState(at);
        if (state.getCollisionShape(level, at).isEmpty()) return true;
        return threadOpenable && openable(state);
    }

    /** Walks {@code cameFrom} back from the goal and returns the block centres from start to goal. */
    private static List<Vec3> rebuildChain(Map<BlockPos, BlockPos> cameFrom, BlockPos start, BlockPos goal) {
        List<Vec3> chain = new ArrayList<>();
        BlockPos cell = goal;
        while (!cell.equals(start)) {
            chain.add(Vec3.atCenterOf(cell));
            cell = cameFrom.get(cell);
        }
        chain.add(Vec3.atCenterOf(start));
        Collections.reverse(chain);
        return chain;
    }

    /** From each kept point, jumps to the farthest later point within {@link #MAX_PULL_HOP} whose line is clear (or the next point). */
    private static List<Vec3> stringPull(Clearance clearance, List<Vec3> chain) {
        List<Vec3> pulled = new ArrayList<>();
        pulled.add(chain.get(0));
        int anchor = 0;
        while (anchor < chain.size() - 1) {
            // The inner loop never goes below anchor + 1, so every round moves forward even when
            // no shortcut is clear.
            int rejoin = chain.size() - 1;
            while (rejoin > anchor + 1 && (chain.get(anchor).distanceTo(chain.get(rejoin)) > MAX_PULL_HOP || !clearance.clear(chain.get(anchor), chain.get(rejoin)))) rejoin--;
            pulled.add(chain.get(rejoin));
            anchor = rejoin;
        }
        return pulled;
    }

    /** A clear point beside the perch, preferring directions towards the target; straight up when no side is clear. */
    private static Vec3 doorway(Clearance clearance, Vec3 perch, Vec3 towards) {
        Vec3 side = sideDoorway(clearance, perch, towards);
        return side != null ? side : new Vec3(perch.x, perch.y + 1.5, perch.z);
    }

    /** Tries the eight horizontal directions, straight ones before diagonals, each ordered by how well it faces the target. */
    @Nullable
    private static Vec3 sideDoorway(Clearance clearance, Vec3 perch, Vec3 towards) {
        Vec3 from = perch.add(0, 0.4, 0);
        double dx = towards.x - perch.x;
        double dz = towards.z - perch.z;
        double len = Math.sqrt(dx * dx + dz * dz);
        // When the target is directly above or below, the preferred direction is taken as +x.
        if (len < 1.0E-4) {
            dx = 1;
            dz = 0;
            len = 1;
        }
        double fx = dx / len;
        double fz = dz / len;
        List<double[]> dirs = new ArrayList<>();
        for (int[] dir : DIRS8) {
            boolean diagonal = dir[0] != 0 && dir[1] != 0;
            double norm = diagonal ? Mth.SQRT_OF_TWO : 1;
            dirs.add(new double[]{dir[0] / norm, dir[1] / norm, diagonal ? 1 : 0});
        }
        // Straight directions sort before diagonals; within each group, the directions facing the
        // target most closely come first.
        dirs.sort(Comparator.comparingDouble((double[] dir) -> dir[2]).thenComparingDouble(dir -> -(dir[0] * fx + dir[1] * fz)));
        for (double[] dir : dirs) {
            // The doorway lies 1.6 out from the perch and is tested from 0.4 above it.
            Vec3 to = new Vec3(perch.x + dir[0] * 1.6, perch.y + 0.35, perch.z + dir[1] * 1.6);
            if (clearance.clear(from, to)) return to;
        }
        return null;
    }

    private static final int[][] DIRS8 = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    /**
     * Sample distances along a cruise of {@code span}: the end clusters at both ends, then the
     * stretch between evenly spaced at about {@link #CRUISE_STEP} (capped). Short cruises that
     * fit no cluster point get a single sample in the middle.
     */
    private static double[] sampleDistances(double span) {
        TreeSet<Double> ds = new TreeSet<>();
        // Cluster points are mirrored from both ends, and only distances below half the span are
        // used, so the two clusters never cross. A span of 4 gets 0.25, 0.5, 0.75, 1.0, 1.3, 1.6
        // and 1.95, each with its mirror.
        for (double d : END_CLUSTER) if (d < span * 0.5) {
            ds.add(d);
            ds.add(span - d);
        }
        // The even samples cover the stretch outside both cluster reaches. A span of 30 leaves 13
        // here, giving floor(13 / 3.5) = 3 samples at 11.75, 15 and 18.25.
        double middle = span - 2 * CLUSTER_REACH;
        if (middle > CRUISE_STEP) {
            int count = (int) Math.min(MAX_CRUISE_SAMPLES, Math.floor(middle / CRUISE_STEP));
            for (int i = 1; i <= count; i++) ds.add(CLUSTER_REACH + middle * i / (count + 1));
        }
        // The set is left empty only when the span is 0.5 or less.
        if (ds.isEmpty()) ds.add(span * 0.5);
        double[] out = new double[ds.size()];
        int i = 0;
        for (double d : ds) out[i++] = d;
        return out;
    }

    /** A leg's path plus the doors that must be opened to fly it. */
    public record LegPlan(List<Vec3> path, List<BlockPos> doors) {}

    /** Returned when a fresh plan is needed but the budget refuses one this time. */
    public static final LegPlan DEFERRED = new LegPlan(java.util.List.of(), java.util.List.of());

    /** Repair attempts per path. */
    private static final int CURVE_REPAIR_BUDGET = 24;

    /** {@link #legPlan(ServerLevel, CourierRoute, int, Vec3, Vec3, BooleanSupplier)} with an unlimited budget. */
    @Nullable
    public static LegPlan legPlan(ServerLevel level, CourierRoute route, int sourcePoint, Vec3 perch, Vec3 perchNext) { return legPlan(level, route, sourcePoint, perch, perchNext, () -> true); }

    /**
     * Plans a leg: the cached path when it still flies and a re-plan is not worth trying,
     * otherwise (budget permitting) the direct path, a threaded corridor, the cached path, and
     * finally a corridor through openable doors. Returns {@link #DEFERRED} when the budget
     * refuses a needed fresh plan, and null when nothing flies.
     */
    @Nullable
    public static LegPlan legPlan(ServerLevel level, CourierRoute route, int sourcePoint, Vec3 perch, Vec3 perchNext, BooleanSupplier freshPlanBudget) {
        List<Vec3> cached = route.cachedLegPath(sourcePoint);
        boolean cachedFlies = cached != null && pathClear(level, cached);
        if (cachedFlies && !replanWorthTrying(level, cached, perch, perchNext)) return new LegPlan(cached, List.of());
        // When the budget refuses, a cached path that flies is still used, and DEFERRED is
        // returned only when there is none.
        if (!freshPlanBudget.getAsBoolean()) return cachedFlies ? new LegPlan(cached, List.of()) : DEFERRED;
        Clearance strict = (a, b) -> sweptClear(level, a, b);
        Clearance strictSlim = (a, b) -> rayClear(level, a, b);
        List<Vec3> planned = planPath(level, perch, perchNext, strict, strictSlim);
        boolean directFlies = pathClear(level, planned);
        // A clear direct path no longer than 1.7x the straight distance is taken at once.
        if (directFlies && CourierFlightMath.pathLength(planned) <= perch.distanceTo(perchNext) * 1.7) { route.cacheLegPath(sourcePoint, planned); return new LegPlan(planned, List.of()); }
        List<Vec3> threaded = planThreaded(level, perch, perchNext, strict, strictSlim, false);
        if (!threaded.isEmpty()) { // the shorter of a clear direct path and the corridor wins
            if (directFlies && CourierFlightMath.pathLength(planned) <= CourierFlightMath.pathLength(threaded)) { route.cacheLegPath(sourcePoint, planned); return new LegPlan(planned, List.of()); }
            route.cacheLegPath(sourcePoint, threaded);
            return new LegPlan(threaded, List.of());
        }
        if (directFlies) { route.cacheLegPath(sourcePoint, planned); return new LegPlan(planned, List.of()); }
        if (cachedFlies) return new LegPlan(cached, List.of());
        // Last resort: a corridor through openable doors; the doors it crosses are reported, not cached.
        Set<BlockPos> scratch = new LinkedHashSet<>();
        Clearance tolerant = (a, b) -> sweptOpenable(level, a, b, scratch);
        Clearance tolerantSlim = (a, b) -> rayOpenable(level, a, b, scratch);
        List<Vec3> doorPlan = planThreaded(level, perch, perchNext, tolerant, tolerantSlim, true);
        Set<BlockPos> doors = new LinkedHashSet<>();
        if (!doorPlan.isEmpty() && pathOpenable(level, doorPlan, doors)) return new LegPlan(doorPlan, List.copyOf(doors));
        return cachedFlies ? new LegPlan(cached, List.of()) : null;
    }

    /** A cached path is re-planned only when it is much longer than the straight line and the straight line is clear. */
    private static boolean replanWorthTrying(ServerLevel level, List<Vec3> cached, Vec3 perch, Vec3 perchNext) {
        double straight = perch.distanceTo(perchNext);
        // A cached path is kept unless it exceeds 2.5 times the straight distance plus 8; for a
        // straight distance of 10, that is 33.
        if (CourierFlightMath.pathLength(cached) <= straight * 2.5 + 8.0) return false;
        return sweptClear(level, perch.add(0, 0.4, 0), perchNext.add(0, 0.4, 0));
    }

    /** The planned leg's path, or the direct path when nothing flies. */
    public static List<Vec3> legPath(ServerLevel level, CourierRoute route, int sourcePoint, Vec3 perch, Vec3 perchNext) {
        LegPlan plan = legPlan(level, route, sourcePoint, perch, perchNext);
        // When nothing flies, the direct path is returned anyway.
        return plan != null ? plan.path() : planPath(level, perch, perchNext);
    }

    public static boolean pathClear(ServerLevel level, List<Vec3> path) {
        return firstBlockedInterval(path, (a, b) -> sweptClear(level, a, b), (a, b) -> rayClear(level, a, b), 0) < 0;
    }

    private static boolean pathOpenable(ServerLevel level, List<Vec3> path, Set<BlockPos> doors) {
        return firstBlockedInterval(path, (a, b) -> sweptOpenable(level, a, b, doors), (a, b) -> rayOpenable(level, a, b, doors), 0) < 0;
    }

    /**
     * Index of the first blocked interval at or past {@code from}, or -1. Each interval is
     * checked in steps of at most 0.75; steps within one block of either end of the path use
     * the slim test.
     */
    private static int firstBlockedInterval(List<Vec3> path, Clearance clearance, Clearance slim, int from) {
        Vec3 perch = path.get(0);
        Vec3 rider = path.get(path.size() - 1);
        for (int i = Math.max(0, from); i < path.size() - 1; i++) {
            double len = path.get(i).distanceTo(path.get(i + 1));
            // Each interval is checked in steps of at most 0.75; an interval of 2 is checked in 3
            // steps.
            int checks = Math.max(1, (int) Math.ceil(len / 0.75));
            Vec3 prevPoint = path.get(i);
            for (int s = 1; s <= checks; s++) {
                Vec3 point = CourierFlightMath.pointOnInterval(path, i, (double) s / checks);
                // The slim single-ray test is used near either end of the path, where the perch's
                // own surroundings would fail the wider swept test.
                boolean funnel = prevPoint.distanceToSqr(perch) < 1.0 || point.distanceToSqr(perch) < 1.0 || prevPoint.distanceToSqr(rider) < 1.0 || point.distanceToSqr(rider) < 1.0;
                if (!(funnel ? slim : clearance).clear(prevPoint, point)) return i;
                prevPoint = point;
            }
        }
        return -1;
    }

    /**
     * Repairs blocked intervals: inserts a nudged midpoint that clears both halves, or else
     * lifts the interval's start by one block, within {@link #CURVE_REPAIR_BUDGET} attempts.
     */
    private static List<Vec3> repairCurve(List<Vec3> path, Clearance clearance, Clearance slim) {
        List<Vec3> pts = new ArrayList<>(path);
        // Resume a little before the last breach; when that finds nothing, recheck the whole path once.
        int from = 0;
        for (int its = 0; its < CURVE_REPAIR_BUDGET; its++) {
            int idx = firstBlockedInterval(pts, clearance, slim, from);
            // A clean pass that began partway along could miss breaches created earlier in the
            // path, so the whole path is checked once before stopping.
            if (idx < 0 && from > 0) { idx = firstBlockedInterval(pts, clearance, slim, 0); from = 0; }
            if (idx < 0) break;
            // Checking resumes two intervals back, since an inserted or lifted point changes the
            // intervals next to it.
            from = Math.max(0, idx - 2);
            Vec3 p1 = pts.get(idx);
            Vec3 p2 = pts.get(idx + 1);
            boolean fixed = false;
            // Intervals of one block or less are not split; they can only be lifted.
            if (p1.distanceTo(p2) > 1) {
                Vec3 mid = p1.add(p2).scale(0.5);
                for (Vec3 cand : nudgeCandidates(mid, p1, p2)) {
                    if (clearance.clear(p1, cand) && clearance.clear(cand, p2)) {
                        pts.add(idx + 1, cand);
                        fixed = true;
                        break;
                    }
                }
            }
            if (!fixed) {
                // The first two and last two points are never lifted.
                if (idx < 2 || idx > pts.size() - 3) break;
                // Lifting the interval's start also changes the interval before it, which is why
                // checking resumes two intervals back.
                pts.set(idx, pts.get(idx).add(0, 1, 0));
            }
        }
        return pts;
    }

    /** Candidate replacements for a blocked interval's midpoint, nearest first. */
    private static Vec3[] nudgeCandidates(Vec3 mid, Vec3 a, Vec3 b) {
        Vec3 perp = perpendicular(a, b);
        return new Vec3[]{mid, mid.add(0, 1, 0), mid.add(0, -1, 0), mid.add(perp.scale(1.0)),
            mid.add(perp.scale(-1.0)), mid.add(0, 2, 0), mid.add(0, -2, 0),
            mid.add(perp.scale(2.0)).add(0, 1, 0), mid.add(perp.scale(-2.0)).add(0, 1, 0),
            mid.add(0, 3, 0)};
    }

    /** Opens or closes the given doors, gates and trapdoors; returns those whose state changed. */
    public static List<BlockPos> setDoorsOpen(ServerLevel level, List<BlockPos> doors, boolean open) {
        List<BlockPos> toggled = new ArrayList<>();
        for (BlockPos pos : doors) {
            BlockState state = level.getBlockState(pos);
            // Blocks without an OPEN property, or already in the wanted state, are left untouched
            // and are not reported.
            if (!state.hasProperty(BlockStateProperties.OPEN) || state.getValue(BlockStateProperties.OPEN) == open) continue;
            toggled.add(pos);
            if (state.getBlock() instanceof DoorBlock door) {
                // Doors go through DoorBlock.setOpen, which handles their sound and game event
                // itself.
                door.setOpen(null, level, state, pos, open);
                continue;
            }
            // Flag 10 combines UPDATE_CLIENTS (2) and UPDATE_IMMEDIATE (8), so clients get the
            // change without neighbour updates.
            level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, open), 10);
            boolean gate = state.is(BlockTags.FENCE_GATES);
            level.playSound(null, pos,
                gate ? (open ? SoundEvents.FENCE_GATE_OPEN : SoundEvents.FENCE_GATE_CLOSE)
                    : (open ? SoundEvents.WOODEN_TRAPDOOR_OPEN : SoundEvents.WOODEN_TRAPDOOR_CLOSE),
                SoundSource.BLOCKS, 1.0F, level.random.nextFloat() * 0.1F + 0.9F);
            level.gameEvent(null, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, pos);
        }
        return toggled;
    }

    /**
     * The sideways offset and lift of a cruise sample: the offset nearest the previous one
     * whose point the previous point reaches, then the same search at increasing lifts; the
     * previous offset without lift when nothing clears.
     */
    private static double[] chooseOffset(Clearance clearance, Vec3 prev, Vec3 base, Vec3 perp, double prevOff) {
        // The offset search widens by one block either way from the previous offset; offsets
        // beyond MAX_SIDE are skipped, so the wider radii only help when the previous offset is
        // near one edge.
        for (int r = 0; r <= 16; r++) {
            for (int sign : r == 0 ? ZERO : BOTH) {
                double s = prevOff + sign * r;
                if (!(s < -MAX_SIDE) && !(s > MAX_SIDE) && clearance.clear(prev, pointAt(base, perp, s, 0.0))) return new double[]{s, 0.0};
            }
        }
        // Lifts are tried only when no sideways offset clears at the sample's own height,
        // alternating up and down for the small lifts and going only up for the larger ones.
        for (int u : LIFT_TIERS) {
            for (int r = 0; r <= 8; r++) {
                for (int sign : r == 0 ? ZERO : BOTH) {
                    double s = prevOff + sign * r;
                    if (!(s < -MAX_SIDE) && !(s > MAX_SIDE) && clearance.clear(prev, pointAt(base, perp, s, u))) return new double[]{s, u};
                }
            }
        }
        // When nothing clears, the sample keeps the previous offset unlifted and the blocked leg
        // is left for repairCurve.
        return new double[]{prevOff, 0.0};
    }

    private static final int[] LIFT_TIERS = {2, -2, 4, -4, 6, 8, 10, 12, 14, 16};
    private static final int[] ZERO = {0};
    private static final int[] BOTH = {1, -1};

    /** Radius of the rider's body for the swept clearance test. */
    private static final double BODY_RADIUS = 0.3;

    /**
     * Only the horizontal components of drift are used; the vertical change comes from lift alone.
     */
    private static Vec3 pointAt(Vec3 point, Vec3 drift, double horizontal, double lift) {
        return new Vec3(point.x + drift.x * horizontal, point.y + lift, point.z + drift.z * horizontal);
    }

    /** Unit perpendicular (horizontal) to {@code from->to}. */
    private static Vec3 perpendicular(Vec3 from, Vec3 to) {
        double dx = to.x - from.x;
        double dz = to.z - from.z;
        double len = Math.sqrt(dx * dx + dz * dz);
        // When the two points share x and z, +x stands in as the perpendicular.
        if (len < 1.0E-4) return new Vec3(1, 0, 0);
        return new Vec3(-dz / len, 0, dx / len);
    }

    private static boolean sweptClear(ServerLevel level, Vec3 from, Vec3 to) {
        for (Vec3 offset : sweepOffsets(from, to)) if (!rayClear(level, from.add(offset), to.add(offset))) return false;
        return true;
    }

    private static boolean sweptOpenable(ServerLevel level, Vec3 from, Vec3 to, Set<BlockPos> doors) {
        for (Vec3 offset : sweepOffsets(from, to)) if (!rayOpenable(level, from.add(offset), to.add(offset), doors)) return false;
        return true;
    }

    /**
     * Ray offsets for the swept test: the centre ray plus rays {@link #BODY_RADIUS} to either
     * side (horizontally) and above and below the segment.
     */
    private static Vec3[] sweepOffsets(Vec3 from, Vec3 to) {
        Vec3 d = to.subtract(from);
        double nrm = Math.sqrt(d.x * d.x + d.z * d.z);
        Vec3 side = nrm < 1.0E-4 ? new Vec3(1, 0, 0) : new Vec3(-d.z / nrm, 0, d.x / nrm);
        // The top vector is perpendicular both to the segment and to the side vector, so the four
        // outer rays surround the segment.
        Vec3 top = d.lengthSqr() < 1.0E-8 ? new Vec3(0, 1, 0) : d.normalize().cross(side);
        // A cross product that has vanished falls back to straight up.
        if (top.lengthSqr() < 1.0E-6) top = new Vec3(0, 1, 0);
        return new Vec3[]{Vec3.ZERO,
            side.scale(BODY_RADIUS), side.scale(-BODY_RADIUS),
            top.scale(BODY_RADIUS), top.scale(-BODY_RADIUS)};
    }

    private static boolean rayClear(ServerLevel level, Vec3 from, Vec3 to) {
        // Only collision shapes block the ray; fluids are ignored.
        BlockHitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        return hit.getType() == HitResult.Type.MISS;
    }

    /** Wooden doors, wooden trapdoors and fence gates. */
    private static boolean openable(BlockState state) {
        return state.is(BlockTags.WOODEN_DOORS) || state.is(BlockTags.WOODEN_TRAPDOORS) || state.is(BlockTags.FENCE_GATES);
    }

    /**
     * Like rayClear, but openable blocks let the ray through; closed ones are recorded in
     * {@code doors}. The ray is re-cast just past each contact, up to eight times.
     */
    private static boolean rayOpenable(ServerLevel level, Vec3 from, Vec3 to, Set<BlockPos> doors) {
        Vec3 dir = to.subtract(from);
        double len = dir.length();
        if (len < 1.0E-6) return true;
        dir = dir.scale(1 / len);
        Vec3 cursor = from;
        for (int hops = 0; hops < 8; hops++) {
            BlockHitResult hit = level.clip(new ClipContext(cursor, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
            if (hit.getType() == HitResult.Type.MISS) return true;
            BlockPos at = hit.getBlockPos();
            BlockState state = level.getBlockState(at);
            if (!openable(state)) return false;
            // The position is stored as an immutable copy so that set entries keep their value.
            if (state.hasProperty(BlockStateProperties.OPEN) && !state.getValue(BlockStateProperties.OPEN)) doors.add(at.immutable());
            // The ray resumes 0.9 past the contact point so the next cast starts beyond the block
            // it just passed.
            cursor = hit.getLocation().add(dir.scale(0.9));
            // A resumed start at or past the end means the rest of the segment has been covered.
            if (to.subtract(cursor).dot(dir) <= 0) return true;
        }
        // A ray that meets more than eight openable blocks in a row is treated as blocked.
        return false;
    }
}
