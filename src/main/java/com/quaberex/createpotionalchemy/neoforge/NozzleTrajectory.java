/*
 * Predicts where a nozzle's spray will travel by stepping simple ballistic motion and clipping
 * each step against block collision shapes. compute picks a pattern for each SprayType and hands
 * off to fly for a single projectile, to beam for a SprayBeam arc, or to shrapnelFan, clusterRound
 * and slug, which start a second stage from the point where the first one ended. Every helper
 * appends Path records to one shared list. fly appends exactly one path per call and returns its
 * block hit point or null, and the chained stages start from that return value. Radii and piece
 * counts come from SprayProfiles stages.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.ImpactEffect;
import com.quaberex.createpotionalchemy.potion.SprayStage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class NozzleTrajectory {

    /**
     * Step cap for first-stage flights: a shot that meets no block within 220 moves is reported as
     * a miss.
     */
    private static final int STAGE0_STEPS = 220;
    /**
     * Step cap for second-stage pieces: shrapnel, slug shards and the non-flak cluster
     * submunitions.
     */
    private static final int STAGE1_STEPS = 120;
    private static final double DEFAULT_GRAVITY = 0.05D;
    /**
     * Per-step velocity multiplier, applied before gravity is subtracted.
     */
    private static final double DRAG = 0.99D;

    private NozzleTrajectory() {
    }

    /**
     * Stage 0 is the first flight and 1 a piece spawned from it; radius is the impact ring from
     * the profile, 0 when none; hit tells whether the line ended on a block.
     */
    public record Path(List<Vec3> points, int stage, double radius, boolean hit) {
    }

    public record Result(List<Path> paths) {
    }

    /**
     * speedScale multiplies each pattern's launch speed; types with no case produce an empty
     * result.
     */
    public static Result compute(Level level, SprayType type, Vec3 origin, Vec3 dir,
            BottleType potion, long seed, float speedScale) {
        // Every random draw in this call and its helpers comes from this one source in a fixed
        // order, so the same seed with the same blocks and inputs repeats the same paths.
        RandomSource rng = RandomSource.create(seed);
        List<Path> paths = new ArrayList<>();
        switch (type) {
            case STREAM, FIREHOSE -> beam(level, origin, dir, paths, type, potion, speedScale);
            case DRIP -> {
                // No random spread here; one gravity step is subtracted in advance, so the very
                // first move already falls.
                fly(level, origin, dir.scale(0.30D * speedScale).add(0.0D, -DEFAULT_GRAVITY, 0.0D),
                        DEFAULT_GRAVITY, STAGE0_STEPS, 0, false, ringRadius(type, potion, 0), paths);
            }
            case CANNON -> {
                // The 0.12 lift is added before shootVel normalizes, raising the aim; shrapnel
                // spawns only when the shell strikes a block, not when it runs out of steps.
                Vec3 end = fly(level, origin, shootVel(dir.add(0.0D, 0.12D, 0.0D), 2.0F * speedScale, 0.3F, rng),
                        DEFAULT_GRAVITY, STAGE0_STEPS, 0, false, ringRadius(type, potion, 0), paths);
                if (end != null) {
                    shrapnelFan(level, end, count(type, potion, 1), ringRadius(type, potion, 1), rng, paths);
                }
            }
            case ARTILLERY -> {
                // Same as the cannon with a steeper lift, higher speed and a tighter spread.
                Vec3 end = fly(level, origin, shootVel(dir.add(0.0D, 0.35D, 0.0D), 3.2F * speedScale, 0.05F, rng),
                        DEFAULT_GRAVITY, STAGE0_STEPS, 0, false, ringRadius(type, potion, 0), paths);
                if (end != null) {
                    shrapnelFan(level, end, count(type, potion, 1), ringRadius(type, potion, 1), rng, paths);
                }
            }
            case SCATTER -> {
                int pellets = count(type, potion, 0);
                double radius = ringRadius(type, potion, 0);
                for (int i = 0; i < pellets; i++) {
                    // x and z are jittered by up to ±0.5 and y by ±0.4 around +0.15, all added to
                    // the raw dir before it is normalized, so a longer dir gives a narrower fan.
                    Vec3 launch = dir.add((rng.nextDouble() - 0.5D) * 1.0D,
                            (rng.nextDouble() - 0.5D) * 0.8D + 0.15D,
                            (rng.nextDouble() - 0.5D) * 1.0D);
                    fly(level, origin, shootVel(launch, 1.4F * speedScale, 2.5F, rng),
                            DEFAULT_GRAVITY, STAGE0_STEPS, 0, false, radius, paths);
                }
            }
            case BUCKSHOT -> {
                int pellets = count(type, potion, 0);
                double radius = ringRadius(type, potion, 0);
                for (int i = 0; i < pellets; i++) {
                    // Buckshot spreads only through shootVel's noise: inaccuracy 3.6 gives about
                    // ±0.062 per axis on the unit direction.
                    fly(level, origin, shootVel(dir, 1.6F * speedScale, 3.6F, rng), DEFAULT_GRAVITY, STAGE0_STEPS,
                            0, false, radius, paths);
                }
            }
            case AUTOCANNON -> {
                double radius = ringRadius(type, potion, 0);
                // Always five rounds, with lighter gravity than the default.
                for (int i = 0; i < 5; i++) {
                    fly(level, origin, shootVel(dir, 2.8F * speedScale, 3.5F, rng), 0.03D, STAGE0_STEPS, 0,
                            false, radius, paths);
                }
            }
            // The only pattern with wobble enabled, and it has almost no gravity.
            case ROCKET -> fly(level, origin, shootVel(dir, 1.5F * speedScale, 0.1F, rng), 0.01D, STAGE0_STEPS,
                    0, true, ringRadius(type, potion, 0), paths);
            case SLUG -> slug(level, origin, dir, potion, rng, paths, speedScale);
            // Sphere clusters launch at 4.35 and the others at 2.9, before speedScale; the
            // carrier's fuse is the profile's stage-0 duration in steps.
            case CLUSTER_DOWN, CLUSTER_FORWARD, CLUSTER_SPHERE ->
                    cluster(level, origin, dir, type, potion,
                            (type == SprayType.CLUSTER_SPHERE ? 4.35F : 2.9F) * speedScale,
                            stageDuration(type, potion), rng, paths);
            case CLUSTER_CARPET -> {
                for (int i = 0; i < 4; i++) {
                    // Four carriers with fuses of 20, 34, 48 and 62 steps, so their bursts are
                    // staggered along the line of fire.
                    clusterRound(level, origin,
                            shootVel(dir.add(0.0D, 0.2D, 0.0D), 2.9F * speedScale, 0.4F, rng),
                            SprayType.CLUSTER_CARPET, potion, 20 + i * 14, rng, paths);
                }
            }
            // No flight here: a one-point path at the origin, marked as a hit and carrying the
            // stage-0 radius.
            case ATOMIZER -> paths.add(new Path(List.of(origin), 0, ringRadius(type, potion, 0), true));
            default -> {
            }
        }
        return new Result(paths);
    }

    private static void beam(Level level, Vec3 origin, Vec3 dir, List<Path> out, SprayType type, BottleType potion,
            float speedScale) {
        SprayBeam.Params params = SprayBeam.paramsFor(type);
        List<Vec3> arc = SprayBeam.arc(origin, dir, params.speed() * speedScale, params.gravity(), params.steps());
        List<Vec3> points = truncate(level, arc);
        // The path counts as landed if truncate dropped points or replaced the last one. For
        // example, a 10-point arc blocked on its final segment still has 10 points, so only the
        // last-point comparison catches that case.
        boolean lands = points.size() < arc.size() || !points.get(points.size() - 1).equals(arc.get(arc.size() - 1));
        out.add(new Path(points, 0, ringRadius(type, potion, 0), lands));
    }

    private static void cluster(Level level, Vec3 origin, Vec3 dir, SprayType type, BottleType potion,
            float speed, int fuse, RandomSource rng, List<Path> out) {
        clusterRound(level, origin, shootVel(dir.add(0.0D, 0.2D, 0.0D), speed, 0.12F, rng), type, potion,
                fuse, rng, out);
    }

    /**
     * Flies a carrier with radius 0 and then releases submunitions from its burst point.
     */
    private static void clusterRound(Level level, Vec3 origin, Vec3 vel, SprayType type, BottleType potion,
            int fuse, RandomSource rng, List<Path> out) {
        // The burst direction is taken from the launch velocity, not the velocity at the moment of
        // the burst; a near-zero launch falls back to straight down.
        Vec3 burstDir = vel.lengthSqr() > 1.0E-6D ? vel.normalize() : new Vec3(0.0D, -1.0D, 0.0D);
        // The fuse is the step cap, and a fuse of 0 or less still gives one step.
        Vec3 burst = fly(level, origin, vel, 0.045D, Math.max(1, fuse), 0, false, 0.0D, out);
        if (burst == null) {
            // No block was hit within the fuse, so the burst happens where the carrier stopped;
            // the last path in out is the carrier's because fly appends exactly one path per call.
            Path carrier = out.get(out.size() - 1);
            burst = carrier.points().get(carrier.points().size() - 1);
        }
        int submunitionCount = count(type, potion, 1);
        double radius = ringRadius(type, potion, 1);
        boolean flak = type == SprayType.CLUSTER_SPHERE;
        for (int i = 0; i < submunitionCount; i++) {
            Vec3 velocity = clusterVelocity(type, burstDir, rng);
            // Sphere (flak) pieces live only 20 steps; all others use the second-stage cap.
            fly(level, burst, velocity, 0.045D, flak ? 20 : STAGE1_STEPS, 1, false, radius, out);
        }
    }

    private static Vec3 clusterVelocity(SprayType type, Vec3 forward, RandomSource rng) {
        if (type == SprayType.CLUSTER_SPHERE) {
            // A half-angle of pi covers the whole sphere; speed is 1.3 to 1.8.
            return coneDir(new Vec3(0.0D, 1.0D, 0.0D), Math.PI, rng).scale(1.3D + rng.nextDouble() * 0.5D);
        }
        if (type == SprayType.CLUSTER_FORWARD || type == SprayType.CLUSTER_CARPET) {
            // The burst direction's vertical part is cut to 0.4 so the spread stays flatter; speed
            // is 0.6 to 1.1.
            Vec3 axis = new Vec3(forward.x, forward.y * 0.4D, forward.z);
            return coneDir(axis, Math.toRadians(32.0D), rng).scale(0.6D + rng.nextDouble() * 0.5D);
        }
        // Any other cluster type gets a 50 degree cone straight down at a fixed speed of 0.55.
        return coneDir(new Vec3(0.0D, -1.0D, 0.0D), Math.toRadians(50.0D), rng).scale(0.55D);
    }

    private static void slug(Level level, Vec3 origin, Vec3 dir, BottleType potion, RandomSource rng,
            List<Path> out, float speedScale) {
        Vec3 direction = dir.normalize();
        Vec3 hit = fly(level, origin, shootVel(direction, 3.3F * speedScale, 0.02F, rng), 0.02D, STAGE0_STEPS,
                0, false, ringRadius(SprayType.SLUG, potion, 0), out);
        // A slug that misses every block leaves only the flight path that fly already added.
        if (hit == null) {
            return;
        }
        // Nudged 0.05 along the line so the position lies inside the struck block, not on its
        // face.
        BlockPos entry = BlockPos.containing(hit.add(direction.scale(0.05D)));
        if (!MixedPotionProjectile.slugPenetrable(level, entry, level.getBlockState(entry))) {
            return;
        }
        Vec3 exit = null;
        // Probes 1, 2 and 3 blocks past the hit, and the first cell with no collision shape is the
        // exit. A non-penetrable cell, or three solid penetrable cells, gives no exit and no
        // shards.
        for (int i = 1; i <= 3; i++) {
            Vec3 probe = hit.add(direction.scale((double) i));
            BlockPos cell = BlockPos.containing(probe);
            BlockState state = level.getBlockState(cell);
            if (state.getCollisionShape(level, cell).isEmpty()) {
                exit = probe;
                break;
            }
            if (!MixedPotionProjectile.slugPenetrable(level, cell, state)) {
                return;
            }
        }
        if (exit == null) {
            return;
        }
        // Hit is false and the radius is 0 because this segment is the passage through the blocks,
        // not an impact.
        out.add(new Path(List.of(hit, exit), 0, 0.0D, false));
        int shards = count(SprayType.SLUG, potion, 1);
        double radius = ringRadius(SprayType.SLUG, potion, 1);
        for (int i = 0; i < shards; i++) {
            // Shards spread within 55 degrees of the slug's line at speeds of 0.4 to 0.8.
            Vec3 velocity = coneDir(direction, Math.toRadians(55.0D), rng).scale(0.4D + rng.nextDouble() * 0.4D);
            fly(level, exit, velocity, 0.05D, STAGE1_STEPS, 1, false, radius, out);
        }
    }

    private static void shrapnelFan(Level level, Vec3 at, int shards, double radius, RandomSource rng,
            List<Path> out) {
        // Shards start 0.2 above the impact point.
        Vec3 start = at.add(0.0D, 0.2D, 0.0D);
        for (int i = 0; i < shards; i++) {
            double angle = rng.nextDouble() * Math.PI * 2.0D;
            double horiz = 0.35D + rng.nextDouble() * 0.35D;
            double up = 0.25D + rng.nextDouble() * 0.35D;
            // shootVel normalizes this vector, so horiz and up set only the elevation, from about
            // 20 degrees (0.25 up, 0.70 out) to about 60 (0.60 up, 0.35 out); every shard leaves
            // at speed 0.6 plus noise.
            Vec3 velocity = shootVel(new Vec3(Math.cos(angle) * horiz, up, Math.sin(angle) * horiz), 0.6F, 1.5F, rng);
            fly(level, start, velocity, 0.05D, STAGE1_STEPS, 1, false, radius, out);
        }
    }

    /**
     * Each step moves by the current velocity, clips that segment, then applies drag and gravity.
     * For example, with vel (0,0,1) and gravity 0.05 the first move reaches z=1, the velocity
     * becomes (0,-0.05,0.99), and the second move reaches (0,-0.05,1.99).
     */
    private static Vec3 fly(Level level, Vec3 origin, Vec3 vel, double gravity, int maxSteps, int stage,
            boolean wobble, double radius, List<Path> out) {
        List<Vec3> points = new ArrayList<>(Math.min(maxSteps + 1, 64));
        Vec3 point = origin;
        Vec3 velocity = vel;
        points.add(point);
        for (int i = 0; i < maxSteps; i++) {
            if (wobble) {
                velocity = wob(velocity, i);
            }
            Vec3 nextPoint = point.add(velocity);
            BlockHitResult hitResult = safeClip(level, point, nextPoint);
            if (hitResult.getType() == HitResult.Type.BLOCK) {
                // On a hit the clip location replaces the segment end, so the path stops on the
                // block surface.
                points.add(hitResult.getLocation());
                out.add(new Path(points, stage, radius, true));
                return hitResult.getLocation();
            }
            point = nextPoint;
            velocity = velocity.scale(DRAG).subtract(0.0D, gravity, 0.0D);
            points.add(point);
        }
        out.add(new Path(points, stage, radius, false));
        return null;
    }

    /**
     * The result is normalized, given triangular noise of spread 0.0172275 times inaccuracy on
     * each axis, then scaled, so its length is only near speed; a zero aim falls back to +Z.
     */
    private static Vec3 shootVel(Vec3 dir, float speed, float inaccuracy, RandomSource rng) {
        Vec3 direction = dir.lengthSqr() < 1.0E-8D ? new Vec3(0.0D, 0.0D, 1.0D) : dir.normalize();
        return new Vec3(direction.x + rng.triangle(0.0D, 0.0172275D * inaccuracy),
                direction.y + rng.triangle(0.0D, 0.0172275D * inaccuracy),
                direction.z + rng.triangle(0.0D, 0.0172275D * inaccuracy)).scale(speed);
    }

    private static Vec3 coneDir(Vec3 axis, double half, RandomSource rng) {
        Vec3 normalizedAxis = axis.lengthSqr() < 1.0E-8D ? new Vec3(0.0D, 1.0D, 0.0D) : axis.normalize();
        double cosMax = Math.cos(half);
        // The cosine is drawn uniformly between cos(half) and 1, which spreads samples evenly over
        // the cap's area instead of bunching them near the axis.
        double cosT = 1.0D - rng.nextDouble() * (1.0D - cosMax);
        double sinT = Math.sqrt(Math.max(0.0D, 1.0D - cosT * cosT));
        double phi = rng.nextDouble() * Math.PI * 2.0D;
        // The reference must not be parallel to the axis or the cross product vanishes, so
        // near-vertical axes use X instead.
        Vec3 ref = Math.abs(normalizedAxis.y) < 0.99D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 u = normalizedAxis.cross(ref).normalize();
        Vec3 w = normalizedAxis.cross(u);
        return normalizedAxis.scale(cosT).add(u.scale(sinT * Math.cos(phi))).add(w.scale(sinT * Math.sin(phi)));
    }

    /**
     * Turns the direction along two perpendicular axes at rates of 0.45 and 0.585 radians per
     * step, with amplitude 0.05, then restores the original speed. fly keeps the result, so the
     * turns add up over the flight.
     */
    private static Vec3 wob(Vec3 v, int step) {
        double speed = v.length();
        // Near-zero speeds are returned unchanged to avoid dividing by almost nothing.
        if (speed < 1.0E-4D) {
            return v;
        }
        Vec3 dir = v.scale(1.0D / speed);
        double phase = step * 0.45D;
        Vec3 ref = Math.abs(dir.y) < 0.99D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 perp1 = dir.cross(ref).normalize();
        Vec3 perp2 = dir.cross(perp1);
        double amplitude = 0.05D;
        return dir.add(perp1.scale(Math.sin(phase) * amplitude))
                .add(perp2.scale(Math.cos(phase * 1.3D) * amplitude))
                .normalize().scale(speed);
    }

    /**
     * Clips against collision shapes and ignores fluids; any throwable is reported as a miss at
     * the segment end, so the flight continues.
     */
    private static BlockHitResult safeClip(Level level, Vec3 from, Vec3 to) {
        try {
            return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, CollisionContext.empty()));
        } catch (Throwable t) {
            return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        }
    }

    /**
     * Copies points until the first blocked segment and ends with its hit location; a block
     * between points i-1 and i yields i+1 points.
     */
    private static List<Vec3> truncate(Level level, List<Vec3> pts) {
        List<Vec3> truncated = new ArrayList<>(pts.size());
        for (int i = 0; i < pts.size(); i++) {
            if (i > 0) {
                BlockHitResult hit = safeClip(level, pts.get(i - 1), pts.get(i));
                if (hit.getType() == HitResult.Type.BLOCK) {
                    truncated.add(hit.getLocation());
                    return truncated;
                }
            }
            truncated.add(pts.get(i));
        }
        return truncated;
    }

    /**
     * A missing stage or an effect of NONE gives radius 0.
     */
    private static double ringRadius(SprayType type, BottleType potion, int stage) {
        SprayStage sprayStage = SprayProfiles.stage(type, potion, stage);
        if (sprayStage == null || sprayStage.effect() == ImpactEffect.NONE) {
            return 0.0D;
        }
        // For a gas volume of 36π, about 113.1, the sphere radius shown is the cube root of 27,
        // which is 3.
        double radius = sprayStage.radius();
        // Gas stages treat the radius as a volume and show the radius of a sphere of that volume
        return sprayStage.effect() == ImpactEffect.GAS ? Math.cbrt((radius * 0.75D) / Math.PI) : radius;
    }

    private static int count(SprayType type, BottleType potion, int stage) {
        SprayStage sprayStage = SprayProfiles.stage(type, potion, stage);
        // At least one piece, and exactly one when the profile has no such stage.
        return sprayStage == null ? 1 : Math.max(1, sprayStage.count());
    }

    private static int stageDuration(SprayType type, BottleType potion) {
        SprayStage sprayStage = SprayProfiles.stage(type, potion, 0);
        // The cluster fuse in steps: the stage-0 duration when it is positive, otherwise 40.
        return sprayStage != null && sprayStage.durationTicks() > 0 ? sprayStage.durationTicks() : 40;
    }
}
