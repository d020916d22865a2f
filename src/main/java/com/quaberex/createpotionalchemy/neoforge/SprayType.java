/*
 * Defines the spray patterns a sprayer can fire, each constant implementing emit to spawn
 * particles, splash-potion projectiles or a stream and to return how many mB to drain, with 0 when
 * nothing was fired or no drain is due. Every emit call receives the same mutable SprayState,
 * whose tick fields carry the cadence, charge and pending-burst bookkeeping from one call to the
 * next. Most projectile modes go through a fixed sequence: charge until enough consecutive ticks
 * have passed, bottle the mix into a splash stack, then spawn. velocityScaleFor turns a flow rate
 * into a speed factor, and launch speeds are multiplied by state.velocityScale.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.SprayStage;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public enum SprayType {

    /**
     * Delegates the visible spray to StreamSpray.fire on every call but only reports drain on a
     * 4-tick cadence, so fluid use is independent of the call rate.
     */
    STREAM {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            StreamSpray.fire(world, origin, dir, this, mix, potion, color, state);
            long now = world.getGameTime();
            // Example: with lastShotTick 100, calls at 101 to 103 return 0; the call at 104 stores
            // 104 and returns the stage drain.
            if (now < state.lastShotTick + 4) return 0; // drain cadence
            state.lastShotTick = now;
            return SprayProfiles.stage(this, potion, 0).drainMb();
        }
    },

    /**
     * Emits a faint particle on every call but spawns a falling projectile at most once per 8
     * ticks, with no charge-up.
     */
    DRIP {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            Vec3 muzzle = origin;
            // constant passive drip visual regardless of fire rate
            world.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color),
                    muzzle.x, muzzle.y, muzzle.z, 0, 0, -0.02, 0, 1);
            long now = world.getGameTime();
            // lastShotTick is stored before bottling, so a call whose bottling fails still uses up
            // its 8-tick slot and returns 0.
            if (now < state.lastShotTick + 8) return 0; // drains only when a glob actually forms
            state.lastShotTick = now;
            ItemStack bottled = bottle(mix);
            if (bottled == null) return 0;
            MixedPotionProjectile glob = new MixedPotionProjectile(world, muzzle.x, muzzle.y, muzzle.z);
            glob.setItem(bottled);
            glob.setSpray(DRIP, potion, 0);
            double dripSpeed = 0.3 * state.velocityScale;
            // Example: at velocity scale 1 and dir (1, 0, 0), the glob moves at (0.3, -0.05, 0),
            // which is slow with a constant downward bias.
            glob.setDeltaMovement(dir.x * dripSpeed, dir.y * dripSpeed - 0.05, dir.z * dripSpeed); // heavy, falls
            world.addFreshEntity(glob);
            return SprayProfiles.stage(DRIP, potion, 0).drainMb();
        }
    },

    /**
     * A single charged shot that needs 100 consecutive charging ticks, launched slightly upward.
     */
    CANNON {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            Vec3 muzzle = origin;
            world.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color),
                    muzzle.x, muzzle.y, muzzle.z, 3, 0.12, 0.12, 0.12, 0);
            // The charge is spent once this returns true, so if bottling then fails, the shot is
            // lost and a full new charge is needed.
            if (!charge(state, world.getGameTime(), 100)) return 0;
            ItemStack bottled = bottle(mix);
            if (bottled == null) return 0;
            MixedPotionProjectile ball = new MixedPotionProjectile(world, muzzle.x, muzzle.y, muzzle.z);
            ball.setItem(bottled);
            ball.setSpray(CANNON, potion, 0);
            // Tilts the aim upward by 0.12 before shooting, which gives a lobbed arc instead of a
            // flat one.
            Vec3 launch = dir.add(0, 0.12, 0);
            ball.shoot(launch.x, launch.y, launch.z, 2.0F * state.velocityScale, 0.3F);
            world.addFreshEntity(ball);
            world.playSound(null, originBlock, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.7F, 1.5F);
            return SprayProfiles.stage(CANNON, potion, 0).drainMb();
        }
    },

    /**
     * Charges for 60 ticks, then fires a spread of pellets whose count comes from the stage
     * profile.
     */
    SCATTER {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            Vec3 muzzle = origin;
            ColorParticleOption particleOption = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color);
            world.sendParticles(particleOption, muzzle.x, muzzle.y, muzzle.z, 2, 0.1, 0.1, 0.1, 0);
            if (!charge(state, world.getGameTime(), 60)) return 0;
            ItemStack bottled = bottle(mix);
            if (bottled == null) return 0;
            // Ensures at least one pellet when the profile count is zero or negative.
            int pellets = Math.max(1, SprayProfiles.stage(SCATTER, potion, 0).count());
            RandomSource rng = world.getRandom();
            for (int i = 0; i < pellets; i++) {
                MixedPotionProjectile pellet = new MixedPotionProjectile(world, muzzle.x, muzzle.y, muzzle.z);
                pellet.setItem(bottled);
                pellet.setSpray(SCATTER, potion, 0);
                // Randomizes each pellet's direction independently. The horizontal offsets are in
                // [-0.5, 0.5), and the vertical offset is in [-0.25, 0.55) because of the +0.15
                // bias, so the spread leans upward.
                Vec3 launch = dir.add((rng.nextDouble() - 0.5) * 1.0, (rng.nextDouble() - 0.5) * 0.8 + 0.15, (rng.nextDouble() - 0.5) * 1.0);
                pellet.shoot(launch.x, launch.y, launch.z, 1.4F * state.velocityScale, 2.5F);
                world.addFreshEntity(pellet);
            }
            // The larger burst is sent only after a successful volley; the small puff above plays
            // while the weapon is charging.
            world.sendParticles(particleOption, muzzle.x, muzzle.y, muzzle.z, 30, 0.3, 0.3, 0.3, 0.25);
            world.playSound(null, originBlock, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.8F, 0.7F);
            return SprayProfiles.stage(SCATTER, potion, 0).drainMb();
        }
    },

    /**
     * Leaves all spawning and gating to SprayImpact.atomizerArea and returns the stage drain on
     * every call; this method applies no cadence or charge of its own.
     */
    ATOMIZER {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            SprayStage stage0 = SprayProfiles.stage(ATOMIZER, potion, 0);
            SprayImpact.atomizerArea(world, origin, dir, originBlock, mix, color, stage0, state);
            return stage0.drainMb();
        }
    },

    /**
     * All three cluster variants share launchCluster with gravity 0.045 and an upward bias of
     * 0.20. The constant is passed along so the projectile records which variant it is.
     */
    CLUSTER_DOWN {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            return launchCluster(world, origin, dir, originBlock, mix, potion, color, state, CLUSTER_DOWN, 0.045, 0.20, 2.9F);
        }
    },

    CLUSTER_FORWARD {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            return launchCluster(world, origin, dir, originBlock, mix, potion, color, state, CLUSTER_FORWARD, 0.045, 0.20, 2.9F);
        }
    },

    /**
     * Identical to the other cluster variants except for a launch speed of 4.35 instead of 2.9.
     */
    CLUSTER_SPHERE {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            return launchCluster(world, origin, dir, originBlock, mix, potion, color, state, CLUSTER_SPHERE, 0.045, 0.20, 4.35F);
        }
    },

    /**
     * Needs a 90-tick charge and launches with a strong 0.35 upward bias, high speed and very
     * little inaccuracy.
     */
    ARTILLERY {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            Vec3 muzzle = origin;
            world.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color),
                    muzzle.x, muzzle.y, muzzle.z, 4, 0.12, 0.12, 0.12, 0);
            if (!charge(state, world.getGameTime(), 90)) return 0;
            ItemStack bottled = bottle(mix);
            if (bottled == null) return 0;
            MixedPotionProjectile shell = new MixedPotionProjectile(world, muzzle.x, muzzle.y, muzzle.z);
            shell.setItem(bottled);
            // Sets a gravity value for this projectile before launch, together with the upward
            // bias below, to produce a high arc.
            shell.setGravity(0.05); // higher arc
            shell.setSpray(ARTILLERY, potion, 0);
            Vec3 launch = dir.add(0, 0.35, 0);
            shell.shoot(launch.x, launch.y, launch.z, 3.2F * state.velocityScale, 0.05F);
            world.addFreshEntity(shell);
            world.playSound(null, originBlock, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 1.0F, 0.7F);
            return SprayProfiles.stage(ARTILLERY, potion, 0).drainMb();
        }
    },

    /**
     * Works like STREAM but on a 3-tick drain cadence.
     */
    FIREHOSE {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            StreamSpray.fire(world, origin, dir, this, mix, potion, color, state);
            long now = world.getGameTime();
            if (now < state.lastShotTick + 3) return 0;
            state.lastShotTick = now;
            return SprayProfiles.stage(FIREHOSE, potion, 0).drainMb();
        }
    },

    /**
     * Needs the longest projectile charge apart from ROCKET, at 120 ticks, and fires straight
     * along dir with low gravity and almost no inaccuracy.
     */
    SLUG {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            Vec3 muzzle = origin;
            world.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color),
                    muzzle.x, muzzle.y, muzzle.z, 3, 0.1, 0.1, 0.1, 0);
            if (!charge(state, world.getGameTime(), 120)) return 0;
            ItemStack bottled = bottle(mix);
            if (bottled == null) return 0;
            MixedPotionProjectile slug = new MixedPotionProjectile(world, muzzle.x, muzzle.y, muzzle.z);
            slug.setItem(bottled);
            slug.setGravity(0.02);
            slug.setSpray(SLUG, potion, 0);
            slug.shoot(dir.x, dir.y, dir.z, 3.3F * state.velocityScale, 0.02F);
            world.addFreshEntity(slug);
            world.playSound(null, originBlock, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 1.0F, 0.5F);
            return SprayProfiles.stage(SLUG, potion, 0).drainMb();
        }
    },

    /**
     * Needs no charge and fires at most once per 10 ticks. The cadence check comes before
     * bottling, so a failed bottling still consumes the slot.
     */
    AUTOCANNON {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            long now = world.getGameTime();
            if (now < state.lastShotTick + 10) return 0; // rapid, steady fire
            state.lastShotTick = now;
            ItemStack bottled = bottle(mix);
            if (bottled == null) return 0;
            Vec3 muzzle = origin;
            MixedPotionProjectile round = new MixedPotionProjectile(world, muzzle.x, muzzle.y, muzzle.z);
            round.setItem(bottled);
            round.setGravity(0.03);
            round.setSpray(AUTOCANNON, potion, 0);
            round.shoot(dir.x, dir.y, dir.z, 2.8F * state.velocityScale, 3.5F);
            world.addFreshEntity(round);
            world.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color),
                    muzzle.x, muzzle.y, muzzle.z, 6, 0.05, 0.05, 0.05, 0.1);
            world.playSound(null, originBlock, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.5F, 1.6F);
            return SprayProfiles.stage(AUTOCANNON, potion, 0).drainMb();
        }
    },

    /**
     * Has the longest charge at 160 ticks and fires a slow projectile with near-zero gravity.
     */
    ROCKET {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            Vec3 muzzle = origin;
            world.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color),
                    muzzle.x, muzzle.y, muzzle.z, 3, 0.12, 0.12, 0.12, 0);
            if (!charge(state, world.getGameTime(), 160)) return 0;
            ItemStack bottled = bottle(mix);
            if (bottled == null) return 0;
            MixedPotionProjectile rocket = new MixedPotionProjectile(world, muzzle.x, muzzle.y, muzzle.z);
            rocket.setItem(bottled);
            rocket.setGravity(0.01);
            rocket.setSpray(ROCKET, potion, 0);
            rocket.shoot(dir.x, dir.y, dir.z, 1.5F * state.velocityScale, 0.1F);
            world.addFreshEntity(rocket);
            world.playSound(null, originBlock, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 1.2F, 0.6F);
            return SprayProfiles.stage(ROCKET, potion, 0).drainMb();
        }
    },

    /**
     * Fires two volleys from one charge: the first when the 50-tick charge completes, and the
     * second on the first call at or after 4 ticks later. Only the first volley reports drain.
     */
    BUCKSHOT {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            long now = world.getGameTime();
            // Long.MIN_VALUE marks that no second volley is pending. This branch runs before
            // charge, so the follow-up volley does not advance or reset the charge state.
            if (state.secondBurstTick != Long.MIN_VALUE && now >= state.secondBurstTick) {
                fireBuckshotVolley(world, origin, dir, originBlock, mix, potion, color, state.velocityScale);
                state.secondBurstTick = Long.MIN_VALUE;
                return 0;
            }
            Vec3 muzzle = origin;
            world.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color),
                    muzzle.x, muzzle.y, muzzle.z, 2, 0.1, 0.1, 0.1, 0);
            if (!charge(state, now, 50)) return 0; // shorter charge per barrel
            fireBuckshotVolley(world, origin, dir, originBlock, mix, potion, color, state.velocityScale);
            // Example: the charge completes at tick 200, so secondBurstTick becomes 204. A call at
            // 204 fires again, returns 0 and clears the marker. Calls at 201 to 203 only continue
            // charging.
            state.secondBurstTick = now + 4L; // schedule the second barrel
            return SprayProfiles.stage(BUCKSHOT, potion, 0).drainMb();
        }
    },

    /**
     * Charges for 60 ticks, then fires four projectiles along the same upward-biased line with
     * increasing fuses, so they break at staggered distances.
     */
    CLUSTER_CARPET {
        @Override
        int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state) {
            Vec3 muzzle = origin;
            world.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color),
                    muzzle.x, muzzle.y, muzzle.z, 3, 0.12, 0.12, 0.12, 0);
            if (!charge(state, world.getGameTime(), 60)) return 0;
            ItemStack bottled = bottle(mix);
            if (bottled == null) return 0;
            Vec3 launch = dir.add(0, 0.2, 0);
            for (int i = 0; i < 4; i++) {
                MixedPotionProjectile round = new MixedPotionProjectile(world, muzzle.x, muzzle.y, muzzle.z);
                round.setItem(bottled);
                round.setGravity(0.045);
                round.setSpray(CLUSTER_CARPET, potion, 0);
                // Fuse values are 20, 34, 48 and 62 for i = 0 to 3.
                round.setFuse(20 + i * 14);
                round.shoot(launch.x, launch.y, launch.z, 2.9F * state.velocityScale, 0.4F);
                world.addFreshEntity(round);
            }
            world.playSound(null, originBlock, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.7F, 1.5F);
            return SprayProfiles.stage(CLUSTER_CARPET, potion, 0).drainMb();
        }
    };

    /**
     * The velocity scale range produced by velocityScaleFor: 0.5 at or below the minimum flow, and
     * 1.25 at or above the maximum flow.
     */
    static final float MIN_VELOCITY_SCALE = 0.5F;
    static final float MAX_VELOCITY_SCALE = 1.25F;

    /**
     * The state carries tick bookkeeping across calls. The return value is the mB to drain on this
     * call, or 0 when nothing is due.
     */
    abstract int emit(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock, MixedPotionComposition mix, BottleType potion, int color, SprayState state);

    /** Flow, in mB per tick, at which the velocity scale is at its minimum. */
    public int minFlowMbPerTick() {
        // The switch expression has no default, so adding a constant without a case here fails to
        // compile.
        return switch (this) {
            case STREAM, CANNON, SCATTER, BUCKSHOT -> 4;
            case DRIP -> 1;
            case ATOMIZER -> 2;
            case CLUSTER_DOWN, CLUSTER_FORWARD, CLUSTER_SPHERE, AUTOCANNON, CLUSTER_CARPET -> 5;
            case ARTILLERY, SLUG -> 6;
            case FIREHOSE, ROCKET -> 8;
        };
    }

    /** Flow, in mB per tick, at which the velocity scale reaches its maximum. */
    public int maxFlowMbPerTick() {
        // Each maximum is ten times the matching minimum, which gives every mode a flow range to
        // interpolate over.
        return switch (this) {
            case STREAM, CANNON, SCATTER, BUCKSHOT -> 40;
            case DRIP -> 10;
            case ATOMIZER -> 20;
            case CLUSTER_DOWN, CLUSTER_FORWARD, CLUSTER_SPHERE, AUTOCANNON, CLUSTER_CARPET -> 50;
            case ARTILLERY, SLUG -> 60;
            case FIREHOSE, ROCKET -> 80;
        };
    }

    /**
     * Linearly maps flow to a speed factor. Example for STREAM: a flow of 22 gives t = (22 - 4) /
     * 36 = 0.5, so the scale is 0.5 + 0.5 × 0.75 = 0.875. Flows below 4 clamp to 0.5, and flows
     * above 40 clamp to 1.25.
     */
    public float velocityScaleFor(float flowMbPerTick) {
        float min = minFlowMbPerTick();
        float max = maxFlowMbPerTick();
        // Math.max(1, max - min) keeps the divisor at least 1, so equal bounds cannot divide by
        // zero.
        float t = Mth.clamp((flowMbPerTick - min) / Math.max(1.0F, max - min), 0.0F, 1.0F);
        return MIN_VELOCITY_SCALE + t * (MAX_VELOCITY_SCALE - MIN_VELOCITY_SCALE);
    }

    boolean isCluster() {
        // CLUSTER_CARPET counts as a cluster here even though it spawns its own rounds instead of
        // calling launchCluster.
        return this == CLUSTER_DOWN || this == CLUSTER_FORWARD
                || this == CLUSTER_SPHERE || this == CLUSTER_CARPET;
    }

    /**
     * Shared by the cluster variants: a fixed 45-tick charge, one carrier projectile, and drain
     * taken from the variant's stage. The caller sets the gravity, upward bias and speed.
     */
    static int launchCluster(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock,
                             MixedPotionComposition mix, BottleType potion, int color, SprayState state,
                             SprayType type, double gravity, double upBias, float speed) {
        Vec3 muzzle = origin;
        world.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color),
                muzzle.x, muzzle.y, muzzle.z, 3, 0.12, 0.12, 0.12, 0);
        // A fixed 45-tick charge for every caller, regardless of type.
        if (!charge(state, world.getGameTime(), 45)) return 0;
        ItemStack bottled = bottle(mix);
        if (bottled == null) return 0;
        MixedPotionProjectile carrier = new MixedPotionProjectile(world, muzzle.x, muzzle.y, muzzle.z);
        carrier.setItem(bottled);
        carrier.setGravity(gravity);
        carrier.setSpray(type, potion, 0);
        Vec3 launch = dir.add(0, upBias, 0);
        carrier.shoot(launch.x, launch.y, launch.z, speed * state.velocityScale, 0.12F);
        world.addFreshEntity(carrier);
        world.playSound(null, originBlock, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.7F, 1.5F);
        return SprayProfiles.stage(type, potion, 0).drainMb();
    }

    /**
     * Does no charging or timing itself, so the caller decides when to call it and what to drain.
     * Spread comes only from the 3.6 inaccuracy passed to shoot, with no random offsets.
     */
    static void fireBuckshotVolley(ServerLevel world, Vec3 origin, Vec3 dir, BlockPos originBlock,
                                   MixedPotionComposition mix, BottleType potion, int color,
                                   float velocityScale) {
        ItemStack bottled = bottle(mix);
        // If bottling fails, the volley produces nothing, including its particles and sound.
        if (bottled == null) return;
        Vec3 muzzle = origin;
        int pellets = Math.max(1, SprayProfiles.stage(BUCKSHOT, potion, 0).count());
        for (int i = 0; i < pellets; i++) {
            MixedPotionProjectile pellet = new MixedPotionProjectile(world, muzzle.x, muzzle.y, muzzle.z);
            pellet.setItem(bottled);
            pellet.setSpray(BUCKSHOT, potion, 0);
            pellet.shoot(dir.x, dir.y, dir.z, 1.6F * velocityScale, 3.6F);
            world.addFreshEntity(pellet);
        }
        world.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color),
                muzzle.x, muzzle.y, muzzle.z, 20, 0.2, 0.2, 0.2, 0.2);
        world.playSound(null, originBlock, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.8F, 1.3F);
    }

    /**
     * Returns null instead of an empty Optional, so every caller checks for null before spawning.
     */
    static ItemStack bottle(MixedPotionComposition mix) {
        // Always requests a SPLASH bottle with 250 as the amount, whatever the spray type.
        Optional<ItemStack> bottled = MixedPotionBottling.bottle(BottleType.SPLASH, mix, 250);
        return bottled.orElse(null);
    }

    /** Charges while called on consecutive ticks (gaps over 3 ticks restart it); fires once chargeTicks have passed. */
    static boolean charge(SprayState state, long now, int chargeTicks) {
        // Checks for Long.MIN_VALUE first because now - Long.MIN_VALUE would overflow to a
        // negative value and never exceed 3, so charging would never start. Example: calls at 100
        // and then 105 leave a gap of 5, which restarts the charge at 105.
        if (state.lastChargeTick == Long.MIN_VALUE || now - state.lastChargeTick > 3) {
            state.chargeStartTick = now;
        }
        state.lastChargeTick = now;
        // Example with chargeTicks 60: consecutive calls starting at 100 return true at 160, and
        // then next at 220.
        if (now - state.chargeStartTick >= chargeTicks) {
            // Restarting from now makes each later shot need a full charge again, even while calls
            // continue without a gap.
            state.chargeStartTick = now; // reset for the next cycle
            return true;
        }
        return false;
    }
}
