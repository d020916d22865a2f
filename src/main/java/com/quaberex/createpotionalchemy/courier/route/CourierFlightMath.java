package com.quaberex.createpotionalchemy.courier.route;

import com.quaberex.createpotionalchemy.courier.CourierVisualState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The flight curve shared by the server (path length, clearance sampling, visual state) and the
 * client renderer: a centripetal Catmull-Rom spline through the path's points, walked at an even
 * pace by giving each interval a share of the flight equal to its share of the path length.
 */
public final class CourierFlightMath {

    /** Step of the finite difference used for the heading, as a fraction of the flight. */
    private static final double YAW_STEP = 1.0E-3;

    private CourierFlightMath() {
    }

    /** Sum of the straight distances between consecutive points; 0 for fewer than two points. */
    public static double pathLength(List<Vec3> path) {
        double length = 0.0;
        // With fewer than two points the loop never runs, so an empty or single-point path
        // measures 0.
        for (int i = 0; i + 1 < path.size(); i++) {
            length += path.get(i).distanceTo(path.get(i + 1));
        }
        return length;
    }

    /**
     * The spline point on interval {@code index} (from point {@code index} to {@code index + 1})
     * at local fraction {@code t} in 0..1. The neighbours outside the path are mirrored from the
     * end intervals, so the curve starts and ends heading along its first and last interval.
     */
    public static Vec3 pointOnInterval(List<Vec3> path, int index, double t) {
        Vec3 p1 = path.get(index);
        Vec3 p2 = path.get(index + 1);
        // A missing neighbour is the near end reflected through the end point: p1 (0,0,0) and p2
        // (2,0,0) give p0 (-2,0,0).
        Vec3 p0 = index > 0 ? path.get(index - 1) : p1.add(p1.subtract(p2));
        Vec3 p3 = index + 2 < path.size() ? path.get(index + 2) : p2.add(p2.subtract(p1));
        // The clamp keeps a slightly out-of-range fraction on this interval.
        return catmullRom(p0, p1, p2, p3, Math.max(0.0, Math.min(1.0, t)));
    }

    /**
     * The point at fraction {@code t} of the whole flight, clamped to 0..1. A single point is
     * returned as is and an empty path gives {@link Vec3#ZERO}.
     */
    public static Vec3 splinePosition(List<Vec3> path, double t) {
        if (path.isEmpty()) return Vec3.ZERO;
        if (path.size() == 1) return path.get(0);
        double total = pathLength(path);
        double clamped = Math.max(0.0, Math.min(1.0, t));
        // Every point on top of each other: nothing to walk along.
        if (total <= 1.0E-9) return path.get(0);
        // Worked example: interval lengths 3 and 1 make a total of 4. At t 0.5 the target is 2,
        // which falls on interval 0 at local 2/3.
        double target = clamped * total;
        double walked = 0.0;
        for (int i = 0; i + 1 < path.size(); i++) {
            double len = path.get(i).distanceTo(path.get(i + 1));
            // The last interval takes whatever remains, so rounding never runs past the end.
            if (walked + len >= target || i + 2 == path.size()) {
                // A zero-length interval has no inside, so it is taken at its far end.
                double local = len <= 1.0E-9 ? 1.0 : (target - walked) / len;
                return pointOnInterval(path, i, local);
            }
            walked += len;
        }
        return path.get(path.size() - 1);
    }

    /**
     * Heading in degrees (Minecraft's yaw: 0 faces south, 90 west) of the horizontal motion at
     * fraction {@code t}; the whole path's heading where the motion is nearly vertical, and 0
     * when the path has no horizontal extent at all.
     */
    public static float splineYaw(List<Vec3> path, double t) {
        if (path.size() < 2) return 0f;
        double clamped = Math.max(0.0, Math.min(1.0, t));
        // Central difference across 2 * YAW_STEP of the flight. Near either end the clamp makes it
        // one-sided.
        Vec3 ahead = splinePosition(path, Math.min(1.0, clamped + YAW_STEP));
        Vec3 behind = splinePosition(path, Math.max(0.0, clamped - YAW_STEP));
        Vec3 motion = ahead.subtract(behind);
        // Climbing or dropping nearly straight, the little sideways drift of the curve would
        // swing the heading about, so the whole path's heading is used instead.
        if (motion.x * motion.x + motion.z * motion.z < 0.01 * motion.lengthSqr() + 1.0E-12) {
            motion = path.get(path.size() - 1).subtract(path.get(0));
        }
        return yawOf(motion.x, motion.z, 0f);
    }

    /** Whether the route's allay should be drawn: any route with at least one assigned post. */
    public static boolean wantsVisual(CourierRoute route) {
        return !route.isEmpty();
    }

    /**
     * The route's body state at {@code gameTime}. A flying route carries its hop path with the
     * hop's start time (now less the ticks already flown) and length in ticks; a missing hop
     * path falls back to the straight line between the two perches. Any other route is shown
     * still at its current perch, facing its destination perch.
     */
    @Nullable
    public static CourierVisualState buildState(CourierRoute route, long gameTime, Vec3 currentPerch, Vec3 destPerch) {
        boolean flying = route.getState().isFlying();
        List<Vec3> path;
        long start;
        int duration;
        // The heading toward the destination is computed in both states. A flying route's state
        // still carries it.
        float yaw = yawOf(destPerch.x - currentPerch.x, destPerch.z - currentPerch.z, 0f);
        if (flying) {
            path = route.getHopPath();
            // Fallback path: the straight line from the current perch to the destination.
            if (path.size() < 2) path = new ArrayList<>(List.of(currentPerch, destPerch));
            // Start time is worked back from progress: game time 1000 with 30 ticks flown gives a
            // start of 970.
            start = gameTime - route.getProgressTicks();
            // Never below 1 tick, so a fraction of ticks elapsed over duration is always defined.
            duration = Math.max(1, route.getHopTotalTicks());
        } else {
            path = List.of(currentPerch);
            start = gameTime;
            // Zero duration and a one-point path stand for a body that is not moving.
            duration = 0;
        }
        return new CourierVisualState(route.getAllayId(), route.getSpecies(), List.copyOf(route.getAspects()),
                route.getCargo().copy(), route.getFluidCargo().copy(), flying, path, start, duration, yaw);
    }

    /** Minecraft yaw of a horizontal direction, or {@code fallback} when it has no length. */
    private static float yawOf(double dx, double dz, float fallback) {
        if (dx * dx + dz * dz < 1.0E-10) return fallback;
        // Worked example: due south (dx 0, dz 1) gives 90 - 90 = 0, and due west (dx -1, dz 0)
        // gives 180 - 90 = 90.
        return (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
    }

    /**
     * Centripetal Catmull-Rom (alpha 0.5) between p1 and p2: unlike the uniform form it does not
     * loop or overshoot where the spacing of the points changes sharply, as it does at chamfered
     * corners.
     */
    private static Vec3 catmullRom(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double t) {
        double t0 = 0.0;
        double t1 = t0 + knot(p0, p1);
        double t2 = t1 + knot(p1, p2);
        double t3 = t2 + knot(p2, p3);
        // A middle interval of zero length has nowhere to go between its ends.
        if (t2 - t1 < 1.0E-9) return p1;
        // Maps the local fraction t onto the knot span of p1..p2.
        double u = t1 + (t2 - t1) * t;
        Vec3 a1 = lerp(p0, p1, t0, t1, u);
        Vec3 a2 = lerp(p1, p2, t1, t2, u);
        Vec3 a3 = lerp(p2, p3, t2, t3, u);
        Vec3 b1 = lerp(a1, a2, t0, t2, u);
        Vec3 b2 = lerp(a2, a3, t1, t3, u);
        return lerp(b1, b2, t1, t2, u);
    }

    /** Knot spacing: the square root of the distance, floored so coincident points stay apart. */
    private static double knot(Vec3 a, Vec3 b) {
        // Worked example: points 4 apart give a knot gap of 2. The floor stops repeated points
        // from making a zero-width span.
        return Math.max(1.0E-4, Math.sqrt(a.distanceTo(b)));
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, double ta, double tb, double u) {
        double span = tb - ta;
        // An empty span returns its first point instead of dividing by zero.
        if (span < 1.0E-9) return a;
        double w = (u - ta) / span;
        return a.scale(1.0 - w).add(b.scale(w));
    }
}
