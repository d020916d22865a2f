package com.quaberex.createpotionalchemy.neoforge;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The air that moves gas: Create's fan currents, reported each tick by the fans themselves
 * (on both sides, so client smoke and server motes see the same currents), and a slow global
 * wind computed from the game time alone, so client and server agree on it without syncing.
 */
public final class GasAirCurrents {
    private GasAirCurrents() {}

    /** A fan report older than this many ticks is a fan that stopped or was removed. */
    private static final long STALE_TICKS = 2;
    /** Reports are pruned when they are this old. */
    private static final long PRUNE_TICKS = 40;
    /** Fan speed (RPM) that gives a speed factor of 1. */
    private static final float REFERENCE_RPM = 64f;
    /**
     * Caps speedFactor. A fan above 128 RPM pushes no harder than one at 128.
     */
    private static final double MAX_SPEED_FACTOR = 2.0;
    /** Ticks for the wind to turn once around. */
    private static final double WIND_TURN_TICKS = 12000.0;
    /** Ticks of one gust cycle of the wind's strength. */
    private static final double WIND_GUST_TICKS = 1200.0;

    /** The air current at a point: where it flows, the fan's speed, and -1 cold / 0 / +1 hot. */
    public record Current(Direction flow, float speed, int temper) {}

    /**
     * The fan position is kept so that, where boxes overlap, the nearest fan can be picked by
     * distance.
     */
    private record Report(AABB bounds, Direction flow, float speed, int temper, BlockPos source,
            long time) {}

    /** Fan reports per level, by fan position; weak so a closed level's reports go with it. */
    private static final Map<Level, Map<BlockPos, Report>> REPORTS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * A fan's current this tick: the box it reaches, the direction the air moves, its speed and
     * temper. The caller has already turned the flow around for a pulling fan, so
     * {@code pulling} changes nothing further. A later report of the same fan replaces it.
     */
    public static void report(Level level, BlockPos source, AABB bounds, Direction flow, float speed,
            boolean pulling, int temper) {
        // Pruning here depends on this time, so stale entries are cleared only when some fan in
        // this level reports.
        long now = level.getGameTime();
        Map<BlockPos, Report> reports = REPORTS.computeIfAbsent(level, k -> new HashMap<>());
        // Stored as an immutable copy. A mutable position changed after the call would otherwise
        // move the map key.
        reports.put(source.immutable(), new Report(bounds, flow, speed, temper, source.immutable(), now));
        // Reports between 3 and 40 ticks old stay in the map, but currentAt already ignores them.
        reports.values().removeIf(r -> now - r.time() > PRUNE_TICKS);
    }

    /**
     * The fresh current whose box holds the point, the nearest fan's when several do; null in
     * still air.
     */
    @Nullable
    public static Current currentAt(Level level, double x, double y, double z) {
        Map<BlockPos, Report> reports = REPORTS.get(level);
        if (reports == null || reports.isEmpty()) return null;
        long now = level.getGameTime();
        Report best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Report report : reports.values()) {
            // Reports up to 2 ticks old still count. This covers a reader that runs before the fan
            // in the same tick.
            if (now - report.time() > STALE_TICKS || !report.bounds().contains(x, y, z)) continue;
            // Squared distance to the fan block's centre. This is enough to compare distances
            // without a square root.
            double distance = report.source().distToCenterSqr(x, y, z);
            if (distance < bestDistance) {
                best = report;
                bestDistance = distance;
            }
        }
        // With equal distances the first report found wins, and the map's iteration order decides
        // which one that is.
        return best == null ? null : new Current(best.flow(), best.speed(), best.temper());
    }

    /**
     * Horizontal wind at the given game time: its heading turns once every
     * {@link #WIND_TURN_TICKS} ticks and its strength gusts between 0.5 and 2.5.
     */
    public static Vec3 wind(long gameTime) {
        // For example, at game time 3000 the heading is π/2, so the wind blows along +z.
        double heading = gameTime * (Math.PI * 2.0) / WIND_TURN_TICKS;
        // The strength is 1.5 ± 1. At game time 300 the sine is 1, giving 2.5; at 900 it gives
        // 0.5.
        double strength = 1.5 + Math.sin(gameTime * (Math.PI * 2.0) / WIND_GUST_TICKS);
        return new Vec3(Math.cos(heading) * strength, 0.0, Math.sin(heading) * strength);
    }

    /** How strongly a fan of the given speed (RPM, either sign) pushes gas: 1 at 64 RPM, at most 2. */
    public static double speedFactor(float speed) {
        // For example, -32 RPM gives 0.5, 64 RPM gives 1, and 200 RPM is capped at 2.
        return Math.min(MAX_SPEED_FACTOR, Math.abs(speed) / REFERENCE_RPM);
    }
}
