/*
 * Drives a continuous potion spray one tick at a time. fire builds an arc from the accumulated aim
 * trail and clips its segments against block colliders to find where it lands. It grows the
 * visible stream front by one sample per consecutive tick and refreshes a single
 * PotionStreamEntity that carries the effects and landing point. SprayState (lastStreamTick,
 * streamFront, aimTrail, beamId) carries this across ticks, and a skipped tick resets the trail
 * and the front. wetBodies tests living entities against the arc, counts consecutive wet ticks in
 * a packed per-entity map, applies effects when that count crosses interval multiples, and prunes
 * stale entries periodically.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class StreamSpray {

    static final int DEPOSIT_INTERVAL = 20;

    private static final int STREAM_SOAK_INTERVAL = DEPOSIT_INTERVAL;
    private static final int FIREHOSE_SOAK_INTERVAL = 10;
    /**
     * Fraction passed to soakTimed each time a timed soak fires.
     */
    private static final double SOAK_SHARE = 0.01;
    private static final int INSTANT_INTERVAL = DEPOSIT_INTERVAL;
    /**
     * Soak count lost for each tick an entity went unwetted.
     */
    private static final int SOAK_DECAY = 4;
    /**
     * Soak entries whose last wetting is older than this many ticks are dropped when pruning.
     */
    private static final int SOAK_FORGET_TICKS = 200;
    /**
     * tick & 127 is zero once every 128 ticks, which sets how often pruning runs.
     */
    private static final long PRUNE_MASK = 127L;

    private StreamSpray() {}

    public static void fire(ServerLevel level, Vec3 start, Vec3 direction, SprayType kind,
                            MixedPotionComposition mix, BottleType bottle, int color,
                            SprayState state) {
        // Overload with no carrier and no utility ammo.
        fire(level, start, direction, kind, mix, bottle, color, state, null);
    }

    public static void fire(ServerLevel level, Vec3 start, Vec3 direction, SprayType kind,
                            MixedPotionComposition mix, BottleType bottle, int color,
                            SprayState state, Entity carrier) {
        fire(level, start, direction, kind, mix, bottle, color, state, carrier, null);
    }

    public static void fire(ServerLevel level, Vec3 start, Vec3 direction, SprayType kind,
                            MixedPotionComposition mix, BottleType bottle, int color,
                            SprayState state, Entity carrier,
                            UtilityAmmo utilityAmmo) {

        SprayBeam.Params p = SprayBeam.paramsFor(kind, bottle);
        // Only the speed is scaled; the exact 1.0 comparison avoids rebuilding the params in the
        // common case.
        if (state.velocityScale != 1.0F) {
            p = new SprayBeam.Params(
                    p.speed() * state.velocityScale,
                    p.gravity(),
                    p.steps(),
                    p.halfWidth());
        }
        long tick = level.getGameTime();
        // A non-consecutive tick means the stream had stopped, so old aim samples are discarded
        // before the new one is pushed.
        if (tick != state.lastStreamTick + 1L) state.aimTrail.reset();
        state.aimTrail.push(start, direction);

        List<Vec3> s = SprayBeam.sweptArc(state.aimTrail, p.speed(), p.gravity(), p.steps());
        // age[i] is the age of sample i and is used below as the stream's grounded length.
        int[] age = SprayBeam.sampleAges(p.steps());

        double halfWidth = p.halfWidth();
        // If nothing is hit, the stream stays ungrounded at full length and lands at its last
        // sample.
        int grounded = p.steps();
        int groundedIdx = s.size() - 1;
        Vec3 landPoint = s.get(s.size() - 1);
        boolean landedOnSolid = false;
        int minBuild = level.getMinBuildHeight();
        // Walks segment by segment and stops at the first sample below the minimum build height or
        // the first block-collider hit. Fluids are ignored, and only a block hit sets
        // landedOnSolid.
        for (int i = 0; i < s.size() - 1; i++) {
            Vec3 a = s.get(i);
            if (a.y < minBuild) {
                grounded = age[i];
                groundedIdx = i;
                landPoint = a;
                break;
            }
            BlockHitResult hit = level.clip(
                    new ClipContext(a, s.get(i + 1),
                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE,
                            CollisionContext.empty()));
            if (hit.getType() == HitResult.Type.BLOCK) {
                grounded = age[i];
                groundedIdx = i;
                landPoint = hit.getLocation();
                landedOnSolid = true;
                break;
            }
        }

        // The front grows one step per consecutive tick, capped at grounded. With grounded 12, a
        // fresh stream goes 0, 1, 2 and reaches 12 on its thirteenth consecutive tick.
        int front = tick == state.lastStreamTick + 1L
                ? Math.min(state.streamFront + 1, grounded) : 0;
        state.streamFront = front;
        state.lastStreamTick = tick;

        // A null mix carries an empty effect list.
        List<MixedPotionComposition.Entry> hold = mix == null
                ? List.of() : mix.effectsForBottle(250);
        // The nose splashes only once the growing front has actually reached a solid block hit.
        boolean atNose = landedOnSolid && front >= grounded;
        PotionStreamEntity beam = refreshBeam(level, start, direction, p,
                front, color, atNose, state);
        beam.carry(hold, kind, bottle,
                mix == null ? null : SprayType.bottle(mix), color, utilityAmmo);
        beam.markLanding(landPoint, atNose);
        beam.heldBy(carrier);
    }

    static void wetBodies(ServerLevel level, List<Vec3> s, int[] age, double halfWidth,
                          SprayType kind, BottleType bottle,
                          List<MixedPotionComposition.Entry> hold,
                          SprayBeam.AimTrail trail, Long2LongOpenHashMap soaked,
                          long tick) {
        // With fewer than two samples there is no segment to test, and with no effects there is
        // nothing to apply.
        if (s.size() < 2 || hold.isEmpty()) return;
        // A single entity query covers the whole arc using the samples' bounding box grown by
        // halfWidth + 0.3, and the filter keeps only entities affected by potions.
        double padBig = halfWidth + 0.3;
        double minX = s.get(0).x, minY = s.get(0).y, minZ = s.get(0).z;
        double maxX = minX, maxY = minY, maxZ = minZ;
        for (Vec3 p : s) {
            minX = Math.min(minX, p.x); minY = Math.min(minY, p.y); minZ = Math.min(minZ, p.z);
            maxX = Math.max(maxX, p.x); maxY = Math.max(maxY, p.y); maxZ = Math.max(maxZ, p.z);
        }
        AABB probe
                = new AABB(minX - padBig, minY - padBig, minZ - padBig,
                        maxX + padBig, maxY + padBig, maxZ + padBig);
        double push = SprayProfiles.stage(kind, bottle, 0).knockback();
        int interval = kind == SprayType.FIREHOSE ? FIREHOSE_SOAK_INTERVAL : STREAM_SOAK_INTERVAL;
        // The tick is truncated to int to match the 32-bit tick slot packed in the soak map.
        int now = (int) tick;
        for (LivingEntity e : level.getEntitiesOfClass(
                LivingEntity.class, probe, LivingEntity::isAffectedByPotions)) {
            // Inflating the entity box by halfWidth lets a segment within the stream's half-width
            // count as touching. The cheap straddles check runs before the exact clip.
            AABB box = e.getBoundingBox().inflate(halfWidth);
            int wetAge = -1;
            for (int i = 0; i < s.size() - 1; i++) {
                Vec3 a = s.get(i), b = s.get(i + 1);
                if (!straddles(a, b, box)) continue;
                if (box.clip(a, b).isEmpty()) continue;
                // The index is clamped to the last age entry so a longer sample list cannot
                // overrun age.
                wetAge = age[Math.min(i, age.length - 1)];
                break;
            }
            if (wetAge < 0) continue;
            int count = advanceSoak(soaked, e.getId(), now);
            // A firehose soaks every 10 wet ticks and other sprays every 20; held instant effects
            // fire every 20 for both.
            if (crossed(count, interval)) MixedPotionSprayEffects.soakTimed(e, hold, SOAK_SHARE);
            if (crossed(count, INSTANT_INTERVAL)) MixedPotionSprayEffects.applyHeldInstants(e, hold);
            if (push > 0) {
                Vec3 forward = trail.at(wetAge);
                // The horizontal push follows the trail direction at the wet segment's age,
                // halved, with a fixed 0.05 lift; hurtMarked flags the velocity change for syncing
                // to clients.
                e.push(forward.x * push * 0.5, 0.05, forward.z * push * 0.5);
                e.hurtMarked = true;
            }
        }
        if ((tick & PRUNE_MASK) == 0) pruneSoak(soaked, now);
    }

    // Packs the soak count into the high 32 bits and the last tick into the low 32 bits. Each tick
    // missed since the last wetting takes SOAK_DECAY off the count; consecutive ticks keep it.
    private static int advanceSoak(Long2LongOpenHashMap soaked,
                                    int id, int now) {
        // An unknown id returns the map's default value, 0 unless changed, which is treated as no
        // history. Example: a count of 10 last set at tick 100 and wetted again at 103 decays to
        // 10 - 2*4 = 2, then becomes 3.
        long packed = soaked.get(id);
        int held = 0;
        if (packed != 0) {
            int age = now - (int) packed;
            // An age of zero or less, as on a second call in the same tick, keeps the count
            // instead of decaying it.
            held = age <= 0 ? (int) (packed >>> 32)
                    : Math.max(0, (int) (packed >>> 32) - (age - 1) * SOAK_DECAY);
        }
        held++;
        soaked.put(id, ((long) held << 32) | (now & 0xFFFFFFFFL));
        return held;
    }

    private static boolean straddles(Vec3 a, Vec3 b, AABB box) {
        return Math.min(a.x, b.x) <= box.maxX && Math.max(a.x, b.x) >= box.minX
                && Math.min(a.y, b.y) <= box.maxY && Math.max(a.y, b.y) >= box.minY
                && Math.min(a.z, b.z) <= box.maxZ && Math.max(a.z, b.z) >= box.minZ;
    }

    private static boolean crossed(int held, int interval) {
        // True exactly when held is a positive multiple of interval. With interval 10, held 10
        // gives 1 > 0, while held 11 gives 1 > 1, which is false.
        return held / interval > (held - 1) / interval;
    }

    private static void pruneSoak(Long2LongOpenHashMap soaked, int now) {
        // The low 32 bits hold the last wetted tick, so entries idle for more than
        // SOAK_FORGET_TICKS are removed through the iterator.
        var it = soaked.long2LongEntrySet().fastIterator();
        while (it.hasNext()) {
            if (now - (int) it.next().getLongValue() > SOAK_FORGET_TICKS) it.remove();
        }
    }

    private static PotionStreamEntity refreshBeam(ServerLevel level, Vec3 start, Vec3 aim,
                                                  SprayBeam.Params p, int endIndex, int color,
                                                  boolean hit, SprayState state) {
        PotionStreamEntity beam = null;
        // The previous beam is reused only if it still exists, is alive and reports tailAge() 0.
        // Otherwise a new beam is spawned and its id replaces beamId.
        if (state.beamId != -1) {
            Entity existing = level.getEntity(state.beamId);
            if (existing instanceof PotionStreamEntity found && found.isAlive()
                    && found.tailAge() == 0) {
                beam = found;
            }
        }
        if (beam == null) {
            beam = new PotionStreamEntity(ModEntities.POTION_STREAM.get(), level);
            beam.setPos(start.x, start.y, start.z);
            level.addFreshEntity(beam);
            state.beamId = beam.getId();
        } else {
            beam.setPos(start.x, start.y, start.z);
        }
        // Reconfigured every tick, so aim, front index, colour and hit state always follow the
        // latest fire call.
        beam.configure(aim, p, endIndex, color, hit);
        return beam;
    }
}
