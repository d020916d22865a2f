package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Drifting gas puffs. Each spawn sends a gas smoke particle to the clients and, while fewer than
 * {@link CreatePotionAlchemyConfig#maxGasMotes()} are tracked, an invisible server twin that
 * drifts the way the particle does (rise, friction, wind in open sky, fan currents) and doses
 * each living entity it passes through once. Past the cap a puff is only smoke.
 */
public final class GasMotes {
    private GasMotes() {}

    /** Mote life in ticks: the middle of the particle's 50-79. */
    private static final int LIFE = 65;
    /** Per-tick velocity kept, as the particle's friction. */
    private static final double FRICTION = 0.99;
    /** The particle's wind and fan pushes, so the twin follows its particle. */
    private static final double WIND_PUSH = 0.00035;
    /**
     * Added along the fan's flow each tick, scaled by the fan's speed factor.
     */
    private static final double FAN_PUSH = 0.03;
    /**
     * The along-flow speed above which the fan stops adding push. For example, at factor 2 the
     * limit is 0.6 per tick.
     */
    private static final double FAN_MAX_SPEED = 0.3;
    /** Share of a timed effect's full duration one mote grants. */
    private static final double MOTE_SHARE = 0.02;
    /** Ticks between instant doses for one entity, whatever the number of motes touching it. */
    private static final int INSTANT_COOLDOWN = 20;
    /** Volume of mixed potion a dose is measured from, one bottle. */
    private static final int DOSE_VOLUME_MB = 250;

    /**
     * The server twin of one smoke particle. It carries the dose of a single bottle's worth of the
     * composition.
     */
    private static final class Mote {
        final ResourceKey<Level> dim;
        final List<MixedPotionComposition.Entry> dose;
        final boolean windAffected;
        Vec3 pos;
        Vec3 motion;
        /**
         * Decremented before moving, so a mote moves 64 times and is dropped on its 65th tick.
         */
        int life = LIFE;
        /** Entities this mote has already dosed. */
        final Set<Integer> dosed = new HashSet<>();

        Mote(ResourceKey<Level> dim, List<MixedPotionComposition.Entry> dose, boolean windAffected,
                Vec3 pos, Vec3 motion) {
            this.dim = dim;
            this.dose = dose;
            this.windAffected = windAffected;
            this.pos = pos;
            this.motion = motion;
        }
    }

    /**
     * This list has no synchronisation. spawn, tick and clear all use it directly.
     */
    private static final List<Mote> MOTES = new ArrayList<>();
    /** Game time before which an entity (by id) takes no further instant dose from motes. */
    private static final Map<Integer, Long> INSTANT_READY = new HashMap<>();

    /**
     * One puff at (x, y, z) moving at (vx, vy, vz) per tick: always the smoke particle, plus a
     * dosing twin while under the cap.
     */
    public static void spawn(ServerLevel level, MixedPotionComposition composition, int color,
            double x, double y, double z, double vx, double vy, double vz) {
        // A count of 0 makes the offsets the particle's velocity.
        level.sendParticles(ColorParticleOption.create(ModParticles.GAS_SMOKE.get(), color),
                x, y, z, 0, vx, vy, vz, 1.0);
        // Without a composition, or once the cap is reached, the puff is only smoke.
        if (composition == null || MOTES.size() >= CreatePotionAlchemyConfig.maxGasMotes()) return;
        List<MixedPotionComposition.Entry> dose = composition.effectsForBottle(DOSE_VOLUME_MB);
        // A composition that yields no effects gets no twin.
        if (dose.isEmpty()) return;
        // Decided once at spawn. A mote that drifts under a roof keeps feeling the wind.
        boolean wind = level.canSeeSky(BlockPos.containing(x, y, z));
        MOTES.add(new Mote(level.dimension(), dose, wind, new Vec3(x, y, z), new Vec3(vx, vy, vz)));
    }

    /** Moves and doses every mote once; call once per server tick. */
    public static void tick(MinecraftServer server) {
        if (MOTES.isEmpty()) return;
        Iterator<Mote> it = MOTES.iterator();
        while (it.hasNext()) {
            Mote mote = it.next();
            ServerLevel level = server.getLevel(mote.dim);
            // A mote whose level is no longer loaded is dropped along with expired ones.
            if (level == null || --mote.life <= 0) {
                it.remove();
                continue;
            }
            drift(level, mote);
            dose(level, mote);
        }
        // Entries whose cooldown has passed are dropped so the map stays small.
        if (!INSTANT_READY.isEmpty()) {
            long now = server.overworld().getGameTime();
            INSTANT_READY.values().removeIf(ready -> ready <= now);
        }
    }

    /** Drops every mote, e.g. when the server stops. */
    public static void clear() {
        MOTES.clear();
        INSTANT_READY.clear();
    }

    /** The particle's motion: wind, fan current and friction; a mote stops against blocks. */
    private static void drift(ServerLevel level, Mote mote) {
        Vec3 motion = mote.motion;
        if (mote.windAffected) {
            Vec3 wind = GasAirCurrents.wind(level.getGameTime());
            motion = motion.add(wind.x * WIND_PUSH, 0.0, wind.z * WIND_PUSH);
        }
        GasAirCurrents.Current current = GasAirCurrents.currentAt(level, mote.pos.x, mote.pos.y, mote.pos.z);
        if (current != null) {
            double factor = GasAirCurrents.speedFactor(current.speed());
            Direction flow = current.flow();
            // The speed along the flow. Flow steps are unit axis vectors, so for an east flow this
            // is motion.x.
            double along = motion.x * flow.getStepX() + motion.y * flow.getStepY() + motion.z * flow.getStepZ();
            if (along < FAN_MAX_SPEED * factor) {
                motion = motion.add(flow.getStepX() * FAN_PUSH * factor, flow.getStepY() * FAN_PUSH * factor,
                        flow.getStepZ() * FAN_PUSH * factor);
            }
            // Temper moves the mote vertically whatever its speed. For a hot fan at factor 1 this
            // adds 0.018 up per tick; a cold fan pushes down.
            motion = motion.add(0.0, current.temper() * FAN_PUSH * 0.6 * factor, 0.0);
        }
        Vec3 next = mote.pos.add(motion);
        // Only the destination cell is tested. Any non-empty collision shape there, even a partial
        // one, blocks the move.
        BlockPos cell = BlockPos.containing(next);
        // Blocked: the mote stays where it is and loses its speed, as smoke under a ceiling.
        if (!level.getBlockState(cell).getCollisionShape(level, cell).isEmpty()) {
            // Motion is zeroed, not reduced by friction. Wind or a fan can start the mote moving
            // again on the next tick.
            mote.motion = Vec3.ZERO;
            return;
        }
        mote.pos = next;
        mote.motion = motion.scale(FRICTION);
    }

    /** Doses each living entity the mote is inside of, once per entity and mote. */
    private static void dose(ServerLevel level, Mote mote) {
        // A box about 0.5 wide that fetches candidates. The exact test is the bounding-box check
        // below.
        AABB probe = new AABB(mote.pos, mote.pos).inflate(0.25);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, probe,
                LivingEntity::isAffectedByPotions)) {
            // Containment is checked first, so an entity is marked as dosed only when the mote is
            // really inside it.
            if (!living.getBoundingBox().contains(mote.pos) || !mote.dosed.add(living.getId())) continue;
            // Each mote adds 2% of every timed effect's full duration.
            MixedPotionSprayEffects.soakTimed(living, mote.dose, MOTE_SHARE);
            long now = level.getGameTime();
            Long ready = INSTANT_READY.get(living.getId());
            // Instant effects reach an entity at most once every 20 ticks, however many motes
            // touch it.
            if (ready == null || ready <= now) {
                MixedPotionSprayEffects.applyHeldInstants(living, mote.dose);
                INSTANT_READY.put(living.getId(), now + INSTANT_COOLDOWN);
            }
        }
    }
}
