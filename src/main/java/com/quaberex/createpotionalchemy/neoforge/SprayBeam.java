package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Pure math for the spray-bottle hose: simulated projectile arcs and the
 * swept paths built from an aim history.
 */
public final class SprayBeam {
    public static final int WATER_LIFESPAN = 160;

    private static final int FINE_UNTIL = 20;    // ticks sampled every tick
    private static final int MEDIUM_UNTIL = 60;  // ticks sampled every MEDIUM_STRIDE
    private static final int MEDIUM_STRIDE = 3;
    private static final int COARSE_STRIDE = 6;

    public static final float GRAVITY = 0.0245F;

    /**
     * Factors for splitting a velocity at a surface: the along-surface part is
     * scaled by KEEP_ALONG, the into-surface part is reversed and scaled by
     * KEEP_OFF.
     */
    private static final double KEEP_ALONG = 0.6;
    private static final double KEEP_OFF = 0.2;

    public static final int SHEET_TICKS = 30;

    /** Extra launch speed added to STREAM shots. */
    private static final float STREAM_LIFT = 0.2F;

    /**
     * Sample spacing by simulation age: every tick early on, then coarser.
     */
    private static int strideForAge(int age) {
        // With these constants, ages 0..19 step by 1, 20..59 by 3 and 60 on by 6.
        return age < FINE_UNTIL ? 1 : (age < MEDIUM_UNTIL ? MEDIUM_STRIDE : COARSE_STRIDE);
    }

    /**
     * Sampled ages ending exactly at {@code steps}.
     */
    public static int[] sampleAges(int steps) {
        // First pass counts the samples; the extra slot holds the final steps value.
        int count = 1;
        for (int age = 0; age < steps; age += strideForAge(age)) count++;
        int[] ages = new int[count];
        int written = 0;
        // Second pass writes the same ages, leaving the last slot for steps; for steps = 25 this
        // gives 0..19, 20, 23, 25.
        for (int age = 0; age < steps && written < count - 1;
             age += strideForAge(age)) ages[written++] = age;
        ages[written] = steps;
        return ages;
    }

    private SprayBeam() {}

    /** Launch-pressure multiplier for throwable spray potions. */
    public static double pressureFor(BottleType potion) {
        return switch (potion) {
            // Splash 4/3, lingering 7/6, gas 5/6, oil 2/3; other bottle types keep the base speed.
            case SPLASH -> 4.0 / 3.0;
            case LINGERING -> 7.0 / 6.0;
            case GAS -> 5.0 / 6.0;
            case OIL -> 2.0 / 3.0;
            default -> 1.0;
        };
    }

    /**
     * Velocity after meeting a surface with the given normal: the along-surface
     * part is damped and the into-surface part is bounced back weakly.
     */
    public static Vec3 sheetOff(Vec3 moving, Vec3 normal) {
        // The part of the velocity along the normal; the normal is assumed to be unit length.
        Vec3 into = normal.scale(moving.dot(normal));
        // For moving (1, -1, 0) on floor normal (0, 1, 0): (0.6, 0, 0) + (0, 0.2, 0) = (0.6, 0.2,
        // 0).
        return moving.subtract(into).scale(KEEP_ALONG).subtract(into.scale(KEEP_OFF));
    }

    public record Params(float speed, float gravity, int steps, float halfWidth) {}

    /**
     * Shot parameters for a spray type, with the launch speed scaled by the
     * bottle's pressure.
     */
    public static Params paramsFor(SprayType type, BottleType potion) {
        var base = paramsFor(type);
        float speed = (float) (base.speed() * pressureFor(potion));
        if (type == SprayType.STREAM) speed += STREAM_LIFT;
        // Returns the shared base record when nothing changed, avoiding a new allocation.
        return speed == base.speed() ? base
                : new Params(speed, base.gravity(), base.steps(), base.halfWidth());
    }

    public static Params paramsFor(SprayType type) {
        return type == SprayType.FIREHOSE
                ? new Params(1.6F, GRAVITY, WATER_LIFESPAN, 0.25F)
                : new Params(0.7F, GRAVITY, WATER_LIFESPAN, 0.125F);
    }

    /** Tick-by-tick path: one point per tick, gravity applied after each move. */
    public static List<Vec3> arc(
            Vec3 origin, Vec3 dir, float speed, float gravity, int steps) {
        List<Vec3> out = new ArrayList<>(steps + 1);
        Vec3 p = origin;
        // A near-zero direction falls back to +Z so normalize() is never called on zero.
        Vec3 v = (dir.lengthSqr() < 1.0e-6 ? new Vec3(0, 0, 1) : dir.normalize())
                .scale(speed);
        out.add(p);
        for (int i = 0; i < steps; i++) {
            // Position moves before gravity is applied, so the first step has no drop.
            p = p.add(v);
            v = v.subtract(0.0, gravity, 0.0);
            out.add(p);
        }
        return out;
    }

    /**
     * Closed-form position at the given age: straight travel along the aim
     * direction minus the accumulated gravity drop.
     */
    public static Vec3 point(Vec3 origin, Vec3 dir, float speed, float gravity, double age) {
        double mag = Math.sqrt(dir.x * dir.x + dir.y * dir.y + dir.z * dir.z);
        // Dividing by the length keeps speed per tick independent of dir's length; a near-zero dir
        // stays at the origin.
        double travel = mag < 0.001 ? 0.0 : speed * age / mag;  // nose-aim: vel = speed * normalize(look)
        // Matches arc(): drop after n ticks is gravity times (0 + 1 + ... + n-1), e.g. 3 ticks
        // gives 3 * gravity.
        double drop = gravity * age * (age - 1) * 0.5;
        return new Vec3(origin.x + dir.x * travel, origin.y + dir.y * travel - drop, origin.z + dir.z * travel);
    }

    /**
     * Ring buffer of recent aim origins and directions; age 0 is the newest
     * entry, and ages past the filled range return the oldest one.
     */
    public static final class AimTrail {
        private final Vec3[] dirs;
        private final Vec3[] origins;
        private int head;
        private int filled;

        public AimTrail(int capacity) {
            // At least one slot, so the modulo in push() and slot() never divides by zero.
            int count = Math.max(1, capacity);
            dirs = new Vec3[count];
            origins = new Vec3[count];
        }

        public void reset() { head = 0; filled = 0; }

        public void push(Vec3 origin, Vec3 dir) {
            Vec3 direction = dir.lengthSqr() < 1.0e-6
                    ? new Vec3(0, 0, 1) : dir.normalize();
            // Head steps backward, so the newest entry is at head and older ones follow at higher
            // indices.
            head = (head + dirs.length - 1) % dirs.length;
            dirs[head] = direction;
            origins[head] = origin;
            if (filled < dirs.length) ++filled;
        }

        private int slot(int age) {
            // Age is clamped to 0..filled-1; callers check filled == 0 first since filled - 1
            // would be -1.
            return (head + Math.min(Math.max(age, 0), filled - 1)) % dirs.length;
        }

        public Vec3 originAt(int age) {
            return filled == 0 ? Vec3.ZERO : origins[slot(age)];
        }

        public Vec3 at(int age) {
            return filled == 0 ? new Vec3(0, 0, 1) : dirs[slot(age)];
        }
    }

    /**
     * Swept path: each sampled age uses the aim that was current when that
     * part of the spray was fired.
     */
    public static List<Vec3> sweptArc(AimTrail trail,
                                      float speed, float gravity, int steps) {
        return sweptArc(trail, speed, gravity, steps, 0);
    }

    /** Swept path with every sample advanced by {@code extraAge} ticks. */
    public static List<Vec3> sweptArc(AimTrail trail,
                                      float speed, float gravity, int steps,
                                      int extraAge) {
        return sweptArc(trail, speed, gravity, sampleAges(steps), extraAge);
    }

    /** Build a swept arc from the given trail ages. */
    public static List<Vec3> sweptArc(AimTrail trail,
                                      float speed, float gravity, int[] ages,
                                      int extraAge) {
        List<Vec3> out = new ArrayList<>(ages.length);
        for (int age : ages) out.add(point(
                trail.originAt(age), trail.at(age), speed, gravity, age + extraAge));
        return out;
    }

    /** Partial-tick overload for render interpolation; starts at the newest
     *  origin when {@code extraAge} is zero. */
    public static List<Vec3> sweptArc(AimTrail trail,
                                      float speed, float gravity, int steps,
                                      float partial, int extraAge) {
        int[] ages = sampleAges(steps);
        List<Vec3> out = new ArrayList<>(ages.length + 1);
        // The newest origin is added as a leading point only when there is no extra age.
        if (extraAge == 0) out.add(trail.originAt(0));
        for (int age : ages) out.add(point(
                trail.originAt(age), trail.at(age), speed, gravity,
                sampleAge(age, steps, partial) + extraAge));
        return out;
    }

    /** Age plus the partial tick, capped at {@code steps}. */
    public static double sampleAge(int age, int steps, float partial) {
        // Capping keeps the last sample from running past steps when partial is added.
        return Math.min((double) age + partial, steps);
    }
}
