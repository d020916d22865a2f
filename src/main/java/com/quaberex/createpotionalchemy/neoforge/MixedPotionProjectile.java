/*
 * Flies a potion-filled shot and, on impact, applies its contents in whichever way its mode, spray
 * profile or attached payload selects. Launchers set the item, mode, spray type, fuse, lifespan or
 * utility payload through the setters before adding the entity to the world; several of those
 * values are synced so clients render and predict the same shot. Each server tick either holds a
 * stuck round in place and runs its timers, or moves it, probes for contraption hulls, draws a
 * trail and counts down any fuse or lifespan. The vanilla hit detection calls onHit, which picks
 * exactly one impact route and usually discards the entity. Airbursts and shrapnel spawn new
 * instances of this class at stage 1 or in shrapnel mode, so the same code handles their own
 * impacts.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * ThrowableProjectile supplies the per-tick movement, gravity and hit detection that feed onHit.
 * This subclass adds the synced appearance data, the server-only impact settings and the stuck
 * state.
 */
public class MixedPotionProjectile extends ThrowableProjectile {
    /**
     * Replicated to clients so getColor, which reads the stack's potion contents, gives the same
     * tint on both sides.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(
            MixedPotionProjectile.class, EntityDataSerializers.ITEM_STACK);
    /**
     * Holds one of the MODE_ constants; renderModeFor or the setters write it, and both the trail
     * choice in tick and the fallback branches in onHit read it.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.defineId(
            MixedPotionProjectile.class, EntityDataSerializers.INT);
    /**
     * Read each tick through getDefaultGravity; synced so client prediction uses the same fall
     * rate as the server. Defaults to 0.05.
     */
    private static final EntityDataAccessor<Float> DATA_GRAVITY = SynchedEntityData.defineId(
            MixedPotionProjectile.class, EntityDataSerializers.FLOAT);
    /**
     * Ordinal of the SprayType, or -1 when setSpray was never called; the sprayType field itself
     * exists only on the server side.
     */
    private static final EntityDataAccessor<Integer> DATA_SPRAY_TYPE = SynchedEntityData.defineId(
            MixedPotionProjectile.class, EntityDataSerializers.INT);
    /**
     * Render scale, kept at 0.05 or above by setRenderScale.
     */
    private static final EntityDataAccessor<Float> DATA_SCALE = SynchedEntityData.defineId(
            MixedPotionProjectile.class, EntityDataSerializers.FLOAT);
    // Launch velocity, replicated to the client so the interpolator starts from it
    private static final EntityDataAccessor<Vector3f> DATA_LAUNCH = SynchedEntityData.defineId(
            MixedPotionProjectile.class, EntityDataSerializers.VECTOR3);
    /**
     * Fallback tint when the stack has no POTION_CONTENTS; getColor and the custom-stage branch of
     * onHit force its alpha to 0xFF.
     */
    private static final int DEFAULT_COLOR = 0x385DC6;

    /**
     * Starting radius of the cloud that spawnLingeringCloud creates; cannonballBurst raises it to
     * 4 before spawning its cloud.
     */
    public static final float DEFAULT_IMPACT_RADIUS = 3.0F;
    /**
     * Default mode. It is also what renderModeFor returns for any spray type outside the five
     * heavy ones; a shot with no spray type in this mode ends in the splash or lingering branch of
     * onHit.
     */
    public static final int MODE_SPRAY = 0;
    // Lands as a slick (OilSlickBlock)
    public static final int MODE_OIL = 1;
    // Sticks wherever it lands, emits a cloud periodically, then fades
    public static final int MODE_STICKY = 2;
    // Sticks where it lands and detonates on command, or on its own after STUCK_LIFETIME
    public static final int MODE_REMOTE = 3;
    // Solid shot that bursts into a lingering cloud and shrapnel on first contact
    public static final int MODE_CANNONBALL = 4;
    // Fragment that splats on contact
    public static final int MODE_SHRAPNEL = 5;
    // Pellet: leaves a small slick and doses nearby targets
    public static final int MODE_PELLET = 6;
    // Stream ball: light dose around the impact point
    public static final int MODE_STREAM = 7;
    // Dart: splashes on impact like SPRAY
    public static final int MODE_DART = 8;

    /**
     * Read only by spawnLingeringCloud as the cloud's starting radius; setImpactRadius applies no
     * bounds.
     */
    private float impactRadius = DEFAULT_IMPACT_RADIUS;
    /**
     * Radius of the oil disc in blocks. With 3, placeOilSlick keeps the offsets where x*x + z*z <=
     * 9, which is 29 columns: 7 at x=0, 5 each at x=±1 and ±2, and 1 each at x=±3.
     */
    private static final int SLICK_RADIUS = 3;
    /**
     * Pellet disc radius; with 1 only the centre and its four neighbours pass the x*x + z*z <= 1
     * test, so 5 columns.
     */
    private static final int PELLET_SLICK_RADIUS = 1;
    /**
     * Sticky rounds emit a final cloud and vanish at this count of stuck server ticks; remote
     * rounds detonate.
     */
    private static final int STUCK_LIFETIME = 200; // ticks (~10s)
    /**
     * While true, tick skips the vanilla flight step and onHit ignores hits, so a stuck round
     * neither moves nor collides.
     */
    private boolean stuck;
    /**
     * Counts server ticks since the round stuck; onHit resets it to 0 each time the round sticks.
     */
    private int stuckTimer;
    /**
     * Entity id the round rides; -1 means it sits where it landed. Only sticky rounds that hit an
     * entity set it.
     */
    private int stuckEntityId = -1;

    // Custom impact stage (null = standard behaviour)
    private com.quaberex.createpotionalchemy.potion.SprayStage customStage;
    /**
     * Passed only to the custom-stage impact; the standard spray path never reads it.
     */
    private com.quaberex.createpotionalchemy.potion.GasType gasCharacter =
            com.quaberex.createpotionalchemy.potion.GasType.REGULAR;

    /**
     * Replaces the standard impact with the given stage, applied with the
     * projectile's stack.
     */
    public void setCustomImpact(com.quaberex.createpotionalchemy.potion.SprayStage stage) {
        // A set stage takes precedence over spray and mode handling in onHit, though a utility
        // payload still wins over it.
        this.customStage = stage;
    }

    public void setGasCharacter(
            com.quaberex.createpotionalchemy.potion.GasType gas) {
        // A null argument becomes REGULAR, so the custom impact never receives null from this
        // field.
        this.gasCharacter = gas == null
                ? com.quaberex.createpotionalchemy.potion.GasType.REGULAR : gas;
    }

    /**
     * Server-side spray family; null sends onHit into the mode-based branches and makes
     * tryHitContraption a no-op.
     */
    private SprayType sprayType;
    /**
     * Bottle variant passed with sprayType and sprayStage to SprayProfiles.stage to pick the
     * numbers for radius, count, pierce, knockback and duration.
     */
    private com.quaberex.createpotionalchemy.potion.BottleType potionType =
            com.quaberex.createpotionalchemy.potion.BottleType.REGULAR;
    /**
     * Submunitions from airburstSplit and spawnShrapnel get stage 1, so they neither arm fuses nor
     * split again, and handleSprayImpact bursts no shrapnel for them.
     */
    private int sprayStage;   // 0 = launcher shot, 1 = impact submunition
    /**
     * Server ticks counted after the vanilla flight step; the fuse and lifespan both count it, but
     * only one of them advances it, since an armed fuse takes precedence.
     */
    private int flightAge;
    /**
     * Armed by setSpray for a cluster carrier at stage 0 or by setFuse, both with a minimum of 1;
     * while armed, lifespan is never checked.
     */
    private int fuseTicks = -1;       // >=0: airburst when this many stage-0 ticks elapse
    /**
     * Each living entity pierced decrements it. With pierce 2, the first two distinct living hits
     * pass through, and the third hit takes the normal terminal impact.
     */
    private int pierceRemaining;      // slug: entities it can still pierce
    /**
     * Set to 1 when a slug launches and cleared on its first block hit, whether or not the wall
     * gives way.
     */
    private int blockPierceRemaining; // slug: one soft wall it may still punch through
    // Self-discard timer in ticks; -1 = none
    private int lifespan = -1;

    public void setRenderScale(float s) {
        // Values below 0.05, including zero and negatives, are raised to 0.05.
        this.getEntityData().set(DATA_SCALE, Math.max(0.05F, s));
    }

    public float getRenderScale() {
        return this.getEntityData().get(DATA_SCALE);
    }

    public void setLifespan(int ticks) {
        // At least 1, so a request of 0 or less still removes the shot on its first counted server
        // tick.
        this.lifespan = Math.max(1, ticks);
    }
    /**
     * Set by setGlowMarker; tick then removes the marker when no player is near.
     */
    private boolean glowMarker;

    /**
     * Turns the entity into a hovering glowing marker: zero velocity and no gravity hold it still.
     * The tick count is stored unclamped, so 0 removes it on the first counted tick, and a
     * negative value leaves only the player-distance check to remove it.
     */
    public void setGlowMarker(int ticks) {
        this.lifespan = ticks;
        this.glowMarker = true;
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
        this.setGlowingTag(true);
    }

    // Slug: ids of entities already penetrated this flight — no double dipping
    private java.util.Set<Integer> piercedIds;
    // Slug: stopped by a wall, so it bursts no shrapnel
    private boolean slugWallBlocked;

    // Utility payload — when set, lands as a strike + cosmetic burst via UtilityAmmo
    private UtilityAmmo utility;
    // Spark variant of the utility payload
    private boolean spark;

    /** Turns this shot into a utility strike carrying the given payload. */
    public void setUtility(UtilityAmmo utility) {
        this.utility = utility;
    }

    /** Spark variant: strikes via the payload's spark instead of its regular strike. */
    public void setSpark(boolean spark) {
        this.spark = spark;
    }

    // Multiplier passed to the utility strike and burst
    private float utilityScale = 1.0f;
    // Knockback strength on impact (0 = none)
    private double heftKnockback;
    /**
     * Added on each side of the projectile's bounding box, so the reach is a box, not a sphere.
     */
    private static final double HEFT_RADIUS = 1.5;

    /** Scales the utility strike (minimum 0.1). */
    public void setUtilityScale(float scale) {
        // Values below 0.1, including zero and negatives, become 0.1.
        this.utilityScale = Math.max(0.1f, scale);
    }

    /** The push this shot carries on impact. */
    public void setImpactKnockback(double strength) {
        // Negative strengths clamp to 0, which makes applyHeft return at once.
        this.heftKnockback = Math.max(0.0, strength);
    }

    /**
     * Pushes every LivingEntity whose box meets the grown area, the shooter included if inside it.
     * The direction is the normalised travel vector; when the shot is nearly still, it is the
     * outward line from the projectile to each target. For example, heft 2 travelling straight
     * down gives push (0, -2*0.3 + 0.15, 0) = (0, -0.45, 0), while heft 1 along +x gives (1, 0.15,
     * 0).
     */
    private void applyHeft(net.minecraft.server.level.ServerLevel server) {
        if (heftKnockback <= 0) {
            return;
        }
        net.minecraft.world.phys.Vec3 dir = getDeltaMovement();
        // The 1e-4 bound is on squared length, so it means a speed of 0.01 blocks per tick.
        net.minecraft.world.phys.Vec3 push = dir.lengthSqr() > 1.0e-4
                ? dir.normalize() : null;
        for (net.minecraft.world.entity.LivingEntity e : server.getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class,
                getBoundingBox().inflate(HEFT_RADIUS))) {
            var p = push != null ? push : e.position().subtract(position()).normalize();
            // Shove along travel plus a little lift; hurtMarked syncs the new velocity
            e.push(p.x * heftKnockback,
                    p.y * heftKnockback * 0.3 + 0.15,
                    p.z * heftKnockback);
            e.hurtMarked = true;
        }
    }

    /**
     * Constructor the registered entity type uses, for example when a client builds the entity
     * from a spawn packet.
     */
    public MixedPotionProjectile(EntityType<? extends MixedPotionProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * Positions a new shot with the registered type; airburstSplit, spawnShrapnel and
     * cannonballBurst create their submunitions through it.
     */
    public MixedPotionProjectile(Level level, double x, double y, double z) {
        super(ModEntities.MIXED_POTION_PROJECTILE.get(), x, y, z, level);
    }

    /**
     * The zero launch vector defined here counts as no synced launch, because both hasSyncedLaunch
     * and onSyncedDataUpdated ignore squared lengths up to 1e-6.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
        builder.define(DATA_MODE, MODE_SPRAY);
        builder.define(DATA_GRAVITY, 0.05F);
        builder.define(DATA_SPRAY_TYPE, -1);
        builder.define(DATA_LAUNCH, new Vector3f());
        builder.define(DATA_SCALE, 1.0F);
    }

    /**
     * super.shoot normalises the direction, adds random inaccuracy and scales by velocity, and the
     * server then records the resulting vector. Shots given velocity through setDeltaMovement,
     * such as bomblets and forward-fanning shards, never write DATA_LAUNCH, so their clients keep
     * the standard motion updates.
     */
    @Override
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        // Replicate the launch velocity so the client doesn't estimate it from
        // position deltas.
        super.shoot(x, y, z, velocity, inaccuracy);
        // Synced data is written on the server only; a client-side shoot leaves DATA_LAUNCH at
        // zero.
        if (!this.level().isClientSide) {
            Vec3 v = this.getDeltaMovement();
            this.getEntityData().set(DATA_LAUNCH, new Vector3f((float) v.x, (float) v.y, (float) v.z));
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Applies the server's exact launch vector once it arrives on the client; the length test
        // stops the zero default from freezing the shot.
        if (DATA_LAUNCH.equals(key) && this.level().isClientSide) {
            Vector3f v = this.getEntityData().get(DATA_LAUNCH);
            if (v.lengthSquared() > 1.0e-6F) {
                this.setDeltaMovement(v.x(), v.y(), v.z());
            }
        }
    }

    /**
     * True once the server has recorded a launch faster than about 0.001 blocks per tick.
     */
    private boolean hasSyncedLaunch() {
        return this.getEntityData().get(DATA_LAUNCH).lengthSquared() > 1.0e-6F;
    }

    /**
     * After a launch is synced, motion updates handed to lerpMotion on the client are dropped, so
     * the client's velocity then changes only through its own tick physics.
     */
    @Override
    public void lerpMotion(double x, double y, double z) {
        // On the client, trust the synced launch velocity over the interpolator's
        // position-delta estimate.
        if (this.level().isClientSide && hasSyncedLaunch()) {
            return;
        }
        super.lerpMotion(x, y, z);
    }

    /**
     * -1 when setSpray was never called.
     */
    public int getSprayTypeOrdinal() {
        return this.getEntityData().get(DATA_SPRAY_TYPE);
    }

    /**
     * The base flight step pulls by this amount each tick, read from synced data so both sides
     * agree.
     */
    @Override
    protected double getDefaultGravity() {
        return this.getEntityData().get(DATA_GRAVITY);
    }

    /**
     * Narrowed to float for the synced slot.
     */
    public void setGravity(double gravity) {
        this.getEntityData().set(DATA_GRAVITY, (float) gravity);
    }

    /**
     * Values below 1 become 1; once set, tick ignores any lifespan for this shot.
     */
    public void setFuse(int ticks) {
        this.fuseTicks = Math.max(1, ticks);
    }

    /**
     * The argument is a squared distance, so the limit is 65536.
     */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Render out to 256 blocks
        return distance < 256.0 * 256.0;
    }

    /** Nudges a rocket's heading with a small wobble perpendicular to travel. */
    private void rocketWobble() {
        // The heading is changed while speed is kept: the velocity is split into a unit direction
        // and a magnitude, tilted sideways and then rebuilt at the same magnitude.
        Vec3 dir = getDeltaMovement();
        double speed = dir.length();
        if (speed < 1e-4) {
            return;
        }
        dir = dir.scale(1.0 / speed);
        // The id term offsets the phase so rockets fired on the same tick don't wobble in step; id
        // 100 adds 100 % 63 = 37 radians.
        double angle = tickCount * 0.45 + getId() % 63;
        // Build the perpendicular basis of the velocity direction
        Vec3 up = Math.abs(dir.y) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 side1 = dir.cross(up).normalize();
        // dir and side1 are unit and perpendicular, so their cross product is already unit length
        // and needs no normalise.
        Vec3 side2 = dir.cross(side1);
        // Each sideways term is at most 0.05, so the combined tilt is at most sqrt(0.05² + 0.05²)
        // ≈ 0.071, which turns the heading by about 4 degrees per tick at most.
        double strength = 0.05;
        Vec3 wobbled = dir.add(side1.scale(Math.sin(angle) * strength))
                .add(side2.scale(Math.cos(angle * 1.3) * strength));
        setDeltaMovement(wobbled.normalize().scale(speed));
    }

    public void setImpactRadius(float radius) {
        // No bounds are applied; the value is used as-is as the lingering cloud's starting radius.
        this.impactRadius = radius;
    }

    public void setItem(ItemStack stack) {
        // Stores a copy, so later edits to the caller's stack don't change the shot's contents.
        this.getEntityData().set(DATA_ITEM, stack.copy());
    }

    public void setOil(boolean oil) {
        // Passing false sets spray mode, overwriting whatever mode was set before.
        setMode(oil ? MODE_OIL : MODE_SPRAY);
    }

    public void setMode(int mode) {
        // No validation: a value outside the MODE_ constants falls through in onHit to the oil,
        // lingering or splash branch when no spray type is set.
        this.getEntityData().set(DATA_MODE, mode);
    }

    public void setSpray(SprayType type,
            com.quaberex.createpotionalchemy.potion.BottleType potion, int stage) {
        // Order matters: a later setMode or setDart replaces the render mode chosen here. onHit
        // still takes the spray path for any shot with a spray type, whatever its mode.
        this.sprayType = type;
        this.potionType = potion;
        this.sprayStage = stage;
        setMode(renderModeFor(type, stage));
        this.getEntityData().set(DATA_SPRAY_TYPE, type.ordinal());
        // Client-side instances never arm fuses, pierce counts or lifespans, because only the
        // server counts them down in tick.
        if (this.level() instanceof net.minecraft.server.level.ServerLevel) {
            // Cluster: stage 0 flies on as a projectile and arms an airburst fuse;
            // stage 1 submunitions impact like normal.
            if (type.isCluster() && stage == 0) {
                // A profile duration of 0 or less still arms a 1-tick fuse.
                this.fuseTicks = Math.max(1,
                        SprayProfiles.stage(type, potion, 0)
                                .durationTicks());
            }
            // Slug: stage 0 penetrates up to pierce+1 entities in a line
            if (type == SprayType.SLUG && stage == 0) {
                // A negative profile pierce is treated as 0, so the first entity hit ends the
                // slug's flight.
                this.pierceRemaining = Math.max(0,
                        SprayProfiles.stage(type, potion, 0)
                                .pierce());
                this.blockPierceRemaining = 1;
            }
            // Cluster sphere: stage-1 bomblets expire after 20 ticks
            if (type == SprayType.CLUSTER_SPHERE && stage == 1) {
                // A bomblet that hits nothing within 20 ticks is removed through the lifespan
                // check in tick, with no impact effect.
                this.lifespan = 20;
            }
        }
    }

    /** Render mode per firing flight — same projectile class, different mesh. */
    private static int renderModeFor(SprayType type, int stage) {
        // Cannon, any cluster type, slug, artillery and rocket all map stage 0 to the cannonball
        // mesh and every other stage to the shrapnel mesh; any other type renders as a spray. For
        // shots with a spray type, the mode set here affects only rendering and the trail choice
        // in tick, because onHit handles them before it checks the mode.
        if (type == SprayType.CANNON) {
            return stage == 0 ? MODE_CANNONBALL : MODE_SHRAPNEL; // ball, then its burst
        }
        if (type.isCluster()) {
            return stage == 0 ? MODE_CANNONBALL : MODE_SHRAPNEL; // carrier, then bomblets
        }
        if (type == SprayType.SLUG) {
            return stage == 0 ? MODE_CANNONBALL : MODE_SHRAPNEL; // slug, then splinters
        }
        if (type == SprayType.ARTILLERY) {
            return stage == 0 ? MODE_CANNONBALL : MODE_SHRAPNEL; // shell, then fragments
        }
        if (type == SprayType.ROCKET) {
            return stage == 0 ? MODE_CANNONBALL : MODE_SHRAPNEL; // rocket, then debris
        }
        return MODE_SPRAY;
    }

    /** Marks the entity as a dart. */
    public void setDart() {
        // Sets only the mode, so setSpray called afterwards replaces it with its render mode.
        setMode(MODE_DART);
    }

    public int getMode() {
        return this.getEntityData().get(DATA_MODE);
    }

    public boolean isRemote() {
        return getMode() == MODE_REMOTE;
    }

    public ItemStack getItem() {
        return this.getEntityData().get(DATA_ITEM);
    }

    public int getColor() {
        // The utility tint is returned as given, without the alpha forcing used for potion
        // colours.
        if (utility != null) {
            return utility.tint();
        }
        PotionContents contents = getItem().get(DataComponents.POTION_CONTENTS);
        // The low 24 bits are kept and alpha is forced to opaque: a contents colour of 0x12345678
        // becomes 0xFF345678, and a stack without contents yields 0xFF385DC6.
        int rgb = contents != null ? contents.getColor() : DEFAULT_COLOR;
        return 0xFF000000 | (rgb & 0xFFFFFF);
    }

    @Override
    public void tick() {
        // The stuck branch runs on both sides for pinning, but its timers only on the server, and
        // it returns before the vanilla flight step, so a stuck round has no movement, gravity or
        // hit detection.
        if (stuck) {
            // Keep pinned to the entity we stuck to; fall off if it dies/unloads
            if (stuckEntityId >= 0) {
                Entity host = level().getEntity(stuckEntityId);
                if (host != null && host.isAlive()) {
                    setPos(host.getX(), host.getY() + host.getBbHeight() * 0.5, host.getZ());
                } else {
                    stuckEntityId = -1;
                    setNoGravity(false);
                    stuck = false;
                }
            }
            if (level() instanceof ServerLevel serverLevel) {
                // Sticky rounds emit at timer values 10, 20 and so on up to 200. At 200 both the
                // periodic and the final emission run, which makes 21 clouds in all before
                // discard.
                stuckTimer++;
                if (getMode() == MODE_STICKY) {
                    if (stuckTimer % 10 == 0) {
                        emitStuckCloud(serverLevel);
                    }
                    if (stuckTimer >= STUCK_LIFETIME) {
                        emitStuckCloud(serverLevel);
                        discard();
                    }
                } else if (getMode() == MODE_REMOTE) {
                    // Idle marker so players can see where the round is sitting
                    if (stuckTimer % 6 == 0) {
                        net.minecraft.core.particles.ColorParticleOption dot =
                                net.minecraft.core.particles.ColorParticleOption.create(
                                net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, getColor());
                        serverLevel.sendParticles(dot, getX(), getY() + 0.1,
                                getZ(), 2, 0.15, 0.05, 0.15, 0);
                    }
                    if (stuckTimer >= STUCK_LIFETIME) {
                        detonate();
                    }
                }
            }
            return;
        }
        // Nudged before the vanilla flight step so this tick's move already uses the wobbled
        // heading.
        if (sprayType == SprayType.ROCKET) {
            rocketWobble();
        }
        super.tick();
        if (level() instanceof ServerLevel serverLevel) {
            // Projectiles don't collide with contraption blocks on their own; probe for them
            if (tryHitContraption(serverLevel)) {
                return;
            }
            // Rockets leave a denser, wider trail
            int trailParticles = sprayType == SprayType.ROCKET ? 6 : 2;
            double trailSpread = sprayType == SprayType.ROCKET ? 0.08 : 0.05;
            // Utility payloads draw their own trail
            if (utility != null) {
                trailPlain(serverLevel, trailParticles, trailSpread);
            } else {
                net.minecraft.core.particles.ColorParticleOption trail =
                        net.minecraft.core.particles.ColorParticleOption.create(
                        net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, getColor());
                if (getMode() == MODE_CANNONBALL || getMode() == MODE_DART) {
                    // long-range trail for cannonballs and darts
                    SprayCosmetics.far(serverLevel, trail,
                            getX(), getY(), getZ(), trailParticles, trailSpread, trailSpread,
                            trailSpread, 0.0);
                } else {
                    serverLevel.sendParticles(trail, getX(), getY(), getZ(),
                            trailParticles, trailSpread, trailSpread, trailSpread, 0.0);
                }
            }
            // Airburst carrier: split into the stage-1 payload when the fuse runs out
            if (fuseTicks >= 0) {
                flightAge++;
                if (flightAge >= fuseTicks) {
                    airburstSplit(serverLevel);
                    discard();
                    return;
                }
            } else if (lifespan >= 0) {
                flightAge++;
                if (flightAge >= lifespan) {
                    discard();
                    return;
                }
            }
            // Glow markers discard themselves once no player is within 16 blocks,
            // checked every 5 ticks
            if (glowMarker && tickCount % 5 == 0) {
                if (serverLevel.getNearestPlayer(getX(), getY(), getZ(), 16.0, false) == null) {
                    discard();
                    return;
                }
            }
        }
    }

    /** Utility flight trail: lava streams flame and smoke, other payloads a tinted splash. */
    private void trailPlain(net.minecraft.server.level.ServerLevel serverLevel,
            int trailParticles, double trailSpread) {
        // A lava payload sends trailParticles + 2 flame particles each tick, so 4 for a
        // non-rocket.
        if (utility == UtilityAmmo.LAVA) {
            SprayCosmetics.far(serverLevel,
                    net.minecraft.core.particles.ParticleTypes.FLAME, getX(), getY(), getZ(),
                    trailParticles + 2, trailSpread, trailSpread, trailSpread, 0.01);
            // Smoke every other tick
            if (tickCount % 2 == 0) {
                SprayCosmetics.far(serverLevel,
                        net.minecraft.core.particles.ParticleTypes.SMOKE, getX(), getY(), getZ(),
                        1, trailSpread, trailSpread, trailSpread, 0.0);
            }
            return;
        }
        // Other payloads draw a splash tinted with the payload's colour, one particle more than
        // the potion trail.
        SprayCosmetics.far(serverLevel,
                net.minecraft.core.particles.ColorParticleOption.create(
                        ModParticles.POTION_SPLASH.get(),
                        utility.tint()),
                getX(), getY(), getZ(), trailParticles + 1, trailSpread, trailSpread, trailSpread, 0.0);
    }

    @Override
    protected void onHit(HitResult result) {
        // Only the server runs impact logic, and stuck rounds ignore further hits.
        super.onHit(result);
        if (level() instanceof ServerLevel serverLevel && !stuck) {
            // Moves to the contact point first, so every effect below, the heft push included, is
            // centred where the shot actually struck.
            moveToContact(result);
            // The heft push runs before the branch choice, so it applies to utility, custom,
            // spray, mode-based and sticky impacts alike.
            applyHeft(serverLevel);
            if (utility != null) {
                // The spark route ignores utilityScale; only the regular strike and burst are
                // scaled.
                if (spark) {
                    utility.spark(serverLevel, position(), getOwner());
                    utility.sparkBurst(serverLevel, position());
                } else {
                    utility.strike(serverLevel, position(), getOwner(), utilityScale);
                    utility.burst(serverLevel, position(), utilityScale);
                }
                discard();
                return;
            }
            // A directly struck living entity gets applyDirect on top of the area impact, which
            // receives gasCharacter.
            if (customStage != null) {
                PotionContents contents = getItem().get(DataComponents.POTION_CONTENTS);
                int color = 0xFF000000 | ((contents != null ? contents.getColor() : DEFAULT_COLOR) & 0xFFFFFF);
                if (result instanceof EntityHitResult entityResult
                        && entityResult.getEntity() instanceof LivingEntity struck) {
                    SprayImpact.applyDirect(struck, getItem());
                }
                SprayImpact.apply(serverLevel, position(), getItem(), color, customStage, gasCharacter);
                discard();
                return;
            }
            int mode = getMode();
            // Sticky and remote rounds skip every branch in this block and fall through to the
            // sticking code below.
            if (mode != MODE_STICKY && mode != MODE_REMOTE) {
                // Every route inside this block ends in return, so mode-based branches below serve
                // only shots without a spray type.
                if (sprayType != null) {
                    boolean entityHit = result.getType() == HitResult.Type.ENTITY;
                    // Block face normal, else the reverse travel direction
                    Vec3 normal = !entityHit && result instanceof BlockHitResult blockResult
                            ? Vec3.atLowerCornerOf(blockResult.getDirection().getNormal())
                            : getDeltaMovement().lengthSqr() > 1.0e-6
                                    ? getDeltaMovement().scale(-1.0).normalize()
                                    : new Vec3(0, 1, 0);
                    // true means the slug passed through or was otherwise handled and must not be
                    // discarded; false falls through to the normal terminal impact.
                    if (sprayType == SprayType.SLUG && sprayStage == 0 && penetrate(serverLevel, result)) {
                        return;
                    }
                    // A cluster carrier that hits something before its fuse runs out splits at the
                    // contact point.
                    if (sprayType.isCluster() && sprayStage == 0) {
                        airburstSplit(serverLevel);
                        discard();
                        return;
                    }
                    // Order of the spray impact: the effects, then the push, then the cosmetics,
                    // then removal.
                    handleSprayImpact(serverLevel);
                    applyImpactKnockback(serverLevel);
                    SprayCosmetics.onImpact(serverLevel, sprayType, sprayStage, entityHit, position(),
                            normal, getColor());
                    discard();
                    return;
                }
                // These mode branches reach only shots without a spray type, such as the shards
                // cannonballBurst spawns with setMode(MODE_SHRAPNEL).
                if (mode == MODE_CANNONBALL) {
                    cannonballBurst(serverLevel);
                    discard();
                    return;
                }
                if (mode == MODE_SHRAPNEL) {
                    shrapnelSplat(serverLevel);
                    discard();
                    return;
                }
                if (mode == MODE_PELLET) {
                    pelletSplat(serverLevel);
                    discard();
                    return;
                }
                if (mode == MODE_STREAM) {
                    streamSplat(serverLevel);
                    discard();
                    return;
                }
                // Spray, dart, oil and unknown modes end here. Whether the impact is lingering
                // depends on the item, not the mode, so a lingering potion fired as a dart still
                // leaves a cloud.
                ItemStack item = getItem();
                if (mode == MODE_OIL) {
                    placeOilSlick(serverLevel, item);
                } else if (item.is(Items.LINGERING_POTION)) {
                    spawnLingeringCloud(serverLevel, item);
                } else {
                    applySplash(serverLevel, item);
                }
                ColorParticleOption splat = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, getColor());
                serverLevel.sendParticles(splat, getX(), getY(), getZ(), 40, 0.3, 0.25, 0.3, 0.0);
                serverLevel.playSound(null, blockPosition(), SoundEvents.GENERIC_SPLASH,
                        SoundSource.NEUTRAL, 0.25F, 1.3F);
                discard();
                return;
            }
            // Sticky and remote rounds stay where they land; sticky ones ride a struck entity
            stuck = true;
            stuckTimer = 0;
            // Zero velocity with gravity off holds it in place; the stuck flag keeps tick from
            // running the flight step again.
            setDeltaMovement(0.0, 0.0, 0.0);
            setNoGravity(true);
            // A remote round that hits an entity stays at the contact point and doesn't follow the
            // entity.
            if (mode == MODE_STICKY && result.getType() == HitResult.Type.ENTITY) {
                stuckEntityId = ((EntityHitResult) result).getEntity().getId();
            }
            serverLevel.playSound(null, blockPosition(), SoundEvents.SLIME_BLOCK_PLACE,
                    SoundSource.NEUTRAL, 0.6F, 1.4F);
        }
    }

    /** Moves to the hit point, backed off slightly from a block face. */
    private void moveToContact(HitResult result) {
        // For a shot moving +x into a block face at x = 10.0, the contact x of 10.0 floors into
        // the block's own cell. Backing off 0.05 to 9.95 puts blockPosition in cell 9, in front of
        // the face, where the slick, disc and cloud helpers then centre.
        Vec3 contact = result.getLocation();
        Vec3 travel = getDeltaMovement();
        if (result.getType() == HitResult.Type.BLOCK && travel.lengthSqr() > 1.0e-6) {
            contact = contact.subtract(travel.normalize().scale(0.05));
        }
        setPos(contact.x, contact.y, contact.z);
    }

    /**
     * Checks whether this shot has run into the blocks of a nearby contraption;
     * impacts and returns true if so.
     */
    private boolean tryHitContraption(ServerLevel serverLevel) {
        // Shots without a spray type, a disabled config option or no contraption reported nearby
        // skip the costly entity search.
        if (sprayType == null || !CreatePotionAlchemyConfig.projectilesHitContraptions()
                || !ContraptionPresence.near(serverLevel, blockPosition())) {
            return false;
        }
        java.util.List<com.simibubi.create.content.contraptions.AbstractContraptionEntity> near =
                serverLevel.getEntitiesOfClass(
                com.simibubi.create.content.contraptions.AbstractContraptionEntity.class,
                getBoundingBox().inflate(1.0));
        if (near.isEmpty()) {
            return false;
        }
        net.minecraft.world.phys.Vec3 now = position();
        net.minecraft.world.phys.Vec3 step = getDeltaMovement();
        for (var ce : near) {
            // Sample back along the last tick's travel so fast shots don't skip the hull
            for (double f = 0.0; f <= 1.001; f += 0.34) {
                net.minecraft.world.phys.Vec3 sample = now.subtract(step.scale(f));
                // Each sample is mapped into the contraption's local frame and floored to a block
                // cell to look up its stored block.
                net.minecraft.core.BlockPos local = net.minecraft.core.BlockPos.containing(
                        ce.toLocalVector(sample, 1.0f));
                StructureTemplate.StructureBlockInfo info =
                        ce.getContraption().getBlocks().get(local);
                // A missing entry or a stored air block counts as open space, so the shot flies
                // on.
                if (info == null || info.state().isAir()) {
                    continue;
                }
                // Moves to the sample that lies inside the hull, so the impact effects centre
                // there.
                setPos(sample.x, sample.y, sample.z);
                // No exact hull normal; use the reverse travel direction
                net.minecraft.world.phys.Vec3 normal = step.lengthSqr() > 1.0e-6
                        ? step.scale(-1.0).normalize()
                        : new net.minecraft.world.phys.Vec3(0, 1, 0);
                onContraptionImpact(serverLevel, normal);
                return true;
            }
        }
        return false;
    }

    /** Contraption hit: impacts like a block hit, then removes the projectile. */
    private void onContraptionImpact(ServerLevel serverLevel, net.minecraft.world.phys.Vec3 hullNormal) {
        // Unlike onHit, no heft push or slug penetration runs here, and the impact is reported to
        // the cosmetics as a non-entity hit.
        if (sprayType.isCluster() && sprayStage == 0) {
            airburstSplit(serverLevel); // bomblets handle their own impacts
        } else {
            handleSprayImpact(serverLevel);
            applyImpactKnockback(serverLevel);
            SprayCosmetics.onImpact(serverLevel,
                    sprayType, sprayStage, false, position(), hullNormal, getColor());
        }
        discard();
    }

    private void handleSprayImpact(ServerLevel serverLevel) {
        // Applies the stage profile at the current position. A slug exiting a wall also ends here
        // through penetrate, which clears nothing, so its exit gets the full effect and shrapnel.
        SprayImpact.apply(serverLevel, position(),
                getItem(), getColor(),
                SprayProfiles.stage(sprayType, potionType,
                        sprayStage));
        // Rockets add a firework burst
        if (sprayType == SprayType.ROCKET && sprayStage == 0) {
            SprayImpact.fireworkBurst(serverLevel, position(),
                    getColor(),
                    SprayProfiles.stage(sprayType, potionType, 0)
                            .radius());
        }
        // A slug stopped by a wall bursts no shrapnel
        boolean slugRefused = sprayType == SprayType.SLUG && slugWallBlocked;
        // Only stage-0 cannon, artillery, rocket and slug shots burst shrapnel; cluster types rely
        // on airburstSplit instead. Slug shrapnel fans forward, while the others scatter all
        // around.
        if (sprayStage == 0
                && (sprayType == SprayType.CANNON
                        || sprayType == SprayType.ARTILLERY
                        || sprayType == SprayType.ROCKET
                        || (sprayType == SprayType.SLUG && !slugRefused))) {
            var shrapnel = SprayProfiles.stage(sprayType,
                    potionType, 1);
            // A negative profile count is treated as 0, so no shards are spawned.
            spawnShrapnel(serverLevel, position(), Math.max(0, shrapnel.count()),
                    sprayType == SprayType.SLUG);
        }
    }

    /** Cluster carrier split: scatters the stage-1 bomblets with a burst. */
    private void airburstSplit(ServerLevel serverLevel) {
        // Spawns at least one bomblet even when the profile count is 0 or less.
        var bomblet = SprayProfiles.stage(sprayType,
                potionType, 1);
        int count = Math.max(1, bomblet.count());
        net.minecraft.world.phys.Vec3 fwd = getDeltaMovement();
        // A carrier that is nearly still uses straight down as its forward direction.
        if (fwd.lengthSqr() < 1.0e-4) {
            fwd = new net.minecraft.world.phys.Vec3(0, -1, 0);
        }
        fwd = fwd.normalize();
        for (int i = 0; i < count; i++) {
            MixedPotionProjectile sub = new MixedPotionProjectile(serverLevel,
                    getX(), getY(), getZ());
            sub.setItem(getItem());
            // Stage 1 arms no fuse, so bomblets can't split again; sphere bomblets also get their
            // 20-tick lifespan here.
            sub.setSpray(sprayType, potionType, 1);
            if (getOwner() != null) {
                sub.setOwner(getOwner());
            }
            // Set directly rather than through shoot, so bomblets carry no synced launch vector.
            sub.setDeltaMovement(clusterVelocity(fwd));
            serverLevel.addFreshEntity(sub);
        }
        net.minecraft.core.particles.ColorParticleOption burst =
                net.minecraft.core.particles.ColorParticleOption.create(
                net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, getColor());
        SprayCosmetics.far(serverLevel, burst,
                getX(), getY(), getZ(), 40, 0.4, 0.4, 0.4, 0.05);
        SprayCosmetics.onAirburst(serverLevel,
                position(), getColor());
        // Only a sound is played; no explosion is created here.
        serverLevel.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.7f, 1.6f);
    }

    /**
     * Bomblet velocity per cluster family: sphere scatters in every direction,
     * forward and carpet cone along travel, the rest drop downwards.
     */
    private net.minecraft.world.phys.Vec3 clusterVelocity(net.minecraft.world.phys.Vec3 forward) {
        // Sphere bomblets take any direction, because a half-angle of PI covers the whole sphere,
        // at speeds from 1.3 to 1.8.
        if (sprayType == SprayType.CLUSTER_SPHERE) {
            // full sphere of directions
            return coneDir(new net.minecraft.world.phys.Vec3(0, 1, 0), Math.PI, random)
                    .scale(1.3 + random.nextDouble() * 0.5);
        }
        if (sprayType == SprayType.CLUSTER_FORWARD || sprayType == SprayType.CLUSTER_CARPET) {
            // The vertical part of the forward direction is cut to 40% before the cone is drawn.
            // For example, forward (0.6, -0.8, 0) becomes the axis (0.6, -0.32, 0), which coneDir
            // normalises, at speeds from 0.6 to 1.1 inside a 32-degree cone.
            net.minecraft.world.phys.Vec3 f = new net.minecraft.world.phys.Vec3(forward.x,
                    forward.y * 0.4, forward.z);
            return coneDir(f, Math.toRadians(32), random).scale(0.6 + random.nextDouble() * 0.5);
        }
        // other clusters: drop in a downward cone
        return coneDir(new net.minecraft.world.phys.Vec3(0, -1, 0), Math.toRadians(50), random)
                .scale(0.55);
    }

    /** Uniform random direction within a cone of half-angle `half` around `axis`. */
    private static net.minecraft.world.phys.Vec3 coneDir(
            net.minecraft.world.phys.Vec3 axis, double half, RandomSource rng) {
        // A near-zero axis falls back to straight up, so the result is always a unit vector.
        net.minecraft.world.phys.Vec3 w = axis.lengthSqr() < 1.0e-8
                ? new net.minecraft.world.phys.Vec3(0, 1, 0) : axis.normalize();
        double minCos = Math.cos(half);
        // Drawing the cosine uniformly between cos(half) and 1 spreads directions evenly over the
        // cap. At 32 degrees, cos lies in [0.848, 1]; at PI it lies in [-1, 1], which covers the
        // full sphere.
        double cos = 1.0 - rng.nextDouble() * (1.0 - minCos);
        // Rounding can push cos slightly past ±1, so the clamp keeps sqrt from returning NaN.
        double sin = Math.sqrt(Math.max(0.0, 1.0 - cos * cos));
        double phi = rng.nextDouble() * Math.PI * 2.0;
        // Same reference-axis choice as rocketWobble, for the same reason: it avoids a zero cross
        // product near vertical.
        net.minecraft.world.phys.Vec3 tmp = Math.abs(w.y) < 0.99
                ? new net.minecraft.world.phys.Vec3(0, 1, 0)
                : new net.minecraft.world.phys.Vec3(1, 0, 0);
        net.minecraft.world.phys.Vec3 u = w.cross(tmp).normalize();
        net.minecraft.world.phys.Vec3 v = w.cross(u);
        return w.scale(cos).add(u.scale(sin * Math.cos(phi))).add(v.scale(sin * Math.sin(phi)));
    }

    private void spawnShrapnel(ServerLevel serverLevel, Vec3 at, int count, boolean penetrating) {
        RandomSource random = serverLevel.getRandom();
        Vec3 fwd = getDeltaMovement();
        // Unlike airburstSplit, a nearly still shot uses straight up as its forward direction
        // here.
        if (fwd.lengthSqr() < 1.0e-4) {
            fwd = new Vec3(0, 1, 0);
        }
        fwd = fwd.normalize();
        for (int i = 0; i < count; i++) {
            MixedPotionProjectile shard = new MixedPotionProjectile(serverLevel,
                    at.x, at.y + 0.2, at.z);
            shard.setItem(getItem());
            shard.setSpray(sprayType, potionType, 1);
            if (getOwner() != null) {
                shard.setOwner(getOwner());
            }
            // Penetrating shots fan forward along travel; others scatter upward all around
            if (penetrating) {
                // Penetrating shards spread within 55 degrees of the travel direction, at speeds
                // from 0.4 to 0.8 blocks per tick.
                shard.setDeltaMovement(coneDir(fwd, Math.toRadians(55), random)
                        .scale(0.4 + random.nextDouble() * 0.4));
            } else {
                double angle = random.nextDouble() * Math.PI * 2.0;
                double spread = 0.35 + random.nextDouble() * 0.35;
                double lift = 0.25 + random.nextDouble() * 0.35;
                // shoot normalises its direction and scales it by 0.6, so spread and lift set only
                // the angle. For example, spread 0.5 with lift 0.5 launches at 45 degrees, always
                // at speed 0.6 plus the random inaccuracy.
                shard.shoot(Math.cos(angle) * spread, lift, Math.sin(angle) * spread, 0.6f, 1.5f);
            }
            serverLevel.addFreshEntity(shard);
        }
    }

    /** Pushes nearby entities along travel (or away from the impact when still), scaled by the stage's knockback. */
    private void applyImpactKnockback(ServerLevel serverLevel) {
        // A stage knockback of 0 or less returns at once. The radius is at least 1 and is a box
        // inflation around the projectile, like HEFT_RADIUS.
        var s = SprayProfiles.stage(sprayType, potionType,
                sprayStage);
        double power = s.knockback();
        if (power <= 0) {
            return;
        }
        double radius = Math.max(1.0, s.radius());
        net.minecraft.world.phys.Vec3 dir = getDeltaMovement();
        net.minecraft.world.phys.Vec3 push = dir.lengthSqr() > 1.0e-4
                ? dir.normalize() : null;
        for (net.minecraft.world.entity.LivingEntity e : serverLevel.getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class, getBoundingBox().inflate(radius))) {
            var p = push != null ? push : e.position().subtract(position()).normalize();
            // Same formula as applyHeft. Power 0.8 travelling along +z gives a push of (0, 0.15,
            // 0.8).
            e.push(p.x * power, p.y * power * 0.3 + 0.15, p.z * power);
            e.hurtMarked = true;
        }
    }

    /** Slug stage 0: hurt each new entity in the line, punch through one soft wall, keep flying. */
    private boolean penetrate(ServerLevel serverLevel, HitResult result) {
        // Returns true to make onHit return without the normal impact. Nothing here slows or
        // removes a pierced slug, so it carries on along its velocity.
        if (result.getType() == HitResult.Type.ENTITY) {
            if (pierceRemaining <= 0) {
                return false; // no pierce left — normal terminal impact
            }
            Entity hit = ((EntityHitResult) result).getEntity();
            if (hit instanceof net.minecraft.world.entity.LivingEntity living) {
                if (piercedIds == null) {
                    piercedIds = new java.util.HashSet<>();
                }
                if (!piercedIds.add(living.getId())) {
                    // A target already in the set gets no second dose, push or shrapnel, and its
                    // pierce count stays unchanged.
                    return true; // already penetrated — ignore, fly on
                }
                java.util.List<com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry> slugEntries =
                        com.quaberex.createpotionalchemy.potion.MixedPotionBottleData.read(getItem());
                // The dose is skipped for an empty composition or a target immune to potions, but
                // the push, pierce count and shrapnel still apply.
                if (!slugEntries.isEmpty() && living.isAffectedByPotions()) {
                    MixedPotionSprayEffects.applyImpact(living, slugEntries);
                }
                double kb = SprayProfiles.stage(
                        SprayType.SLUG,
                        potionType, 0).knockback();
                // The push is horizontal with a fixed 0.1 lift. With knockback 1.0 heading (0.6,
                // 0, 0.8), the target gets (0.6, 0.1, 0.8).
                net.minecraft.world.phys.Vec3 dir = getDeltaMovement().normalize();
                living.push(dir.x * kb, 0.1, dir.z * kb);
                living.hurtMarked = true;
                pierceRemaining--;
                // Each pierced entity releases 3 forward-fanning shards, whatever the stage-1
                // count in the profile.
                spawnShrapnel(serverLevel, position(), 3, true);
                SprayCosmetics.onImpact(serverLevel,
                        SprayType.SLUG, 0, true,
                        position(), dir.scale(-1), getColor());
                return true;
            }
            return false; // non-living (boats etc.) — treat as terminal
        }
        // Block hit with punch left: environment effects at the entry, then try
        // to punch through a soft wall
        if (result.getType() == HitResult.Type.BLOCK && blockPierceRemaining > 0
                && result instanceof net.minecraft.world.phys.BlockHitResult bhit) {
            // Cleared before any outcome, so this branch runs at most once per slug.
            blockPierceRemaining = 0;
            // The entry block gets the environment effects whether or not the wall stops the
            // round.
            SprayImpact.applyEnvironment(serverLevel,
                    position(), getItem(),
                    SprayProfiles.stage(
                            SprayType.SLUG, potionType, 0));
            net.minecraft.core.BlockPos entry = bhit.getBlockPos();
            // Returning false sends onHit to the normal impact, where slugWallBlocked suppresses
            // the shrapnel burst.
            if (!slugPenetrable(serverLevel, entry, serverLevel.getBlockState(entry))) {
                slugWallBlocked = true;
                return false; // hard cover — the round stops in the wall
            }
            // Look for open space beyond the wall; none within reach means it stays buried
            Vec3 exit = findExit(serverLevel);
            if (exit == null) {
                slugWallBlocked = true;
                return false;
            }
            // The slug jumps to the exit cell's centre, impacts there with shrapnel and is
            // removed, so it doesn't fly on past the wall.
            setPos(exit.x, exit.y, exit.z);
            handleSprayImpact(serverLevel);
            applyImpactKnockback(serverLevel);
            // Blowout puff at the exit
            net.minecraft.core.particles.ColorParticleOption frag =
                    net.minecraft.core.particles.ColorParticleOption.create(
                    net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, getColor());
            serverLevel.sendParticles(frag, exit.x, exit.y, exit.z, 12, 0.2, 0.2, 0.2, 0);
            // If the slug is nearly still, +z is used as the facing for the exit cosmetics.
            net.minecraft.world.phys.Vec3 out = getDeltaMovement().lengthSqr() > 1.0e-6
                    ? getDeltaMovement().normalize()
                    : new net.minecraft.world.phys.Vec3(0, 0, 1);
            // Exit cosmetics, facing along travel
            SprayCosmetics.onImpact(serverLevel,
                    SprayType.SLUG, 0, false,
                    exit, out, getColor());
            discard();
            return true;
        }
        return false; // nothing left to pierce
    }

    // Upper destroy-speed bound for blocks a slug can punch through
    private static final float SLUG_PENETRABLE_HARDNESS = 2.0f;

    /**
     * Terrain a slug may punch through: destroy speed between 0 and
     * SLUG_PENETRABLE_HARDNESS (unbreakable blocks report a negative value),
     * never a pickaxe block.
     */
    public static boolean slugPenetrable(net.minecraft.world.level.BlockGetter level,
            net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state) {
        // A destroy speed of 0.5 on a block that isn't mineable with a pickaxe passes. A speed of
        // 1.5 on a pickaxe block fails, and so does -1 for an unbreakable block.
        float ds = state.getDestroySpeed(level, pos);
        return ds >= 0f && ds <= SLUG_PENETRABLE_HARDNESS
                && !state.is(net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE);
    }

    /** First open cell along travel within 3 blocks, or null if a hard block or no open cell is found. */
    private Vec3 findExit(ServerLevel serverLevel) {
        // Returns null at once for a slug moving slower than 0.01 blocks per tick.
        Vec3 dir = getDeltaMovement();
        if (dir.lengthSqr() < 1.0e-4) {
            return null;
        }
        dir = dir.normalize();
        // The probes sit at 1.5, 2.5 and 3.5 blocks along travel. For a head-on hit on the face at
        // x = 10 from x = 9.95, they land in cells 11, 12 and 13, so the entry block itself is
        // never probed and up to two soft cells behind it can be crossed.
        for (int step = 1; step <= 3; step++) {
            Vec3 probe = position().add(dir.scale(step + 0.5));
            net.minecraft.core.BlockPos bp = net.minecraft.core.BlockPos.containing(probe);
            net.minecraft.world.level.block.state.BlockState st = serverLevel.getBlockState(bp);
            // Any block without a collision shape counts as open, not just air.
            if (st.isAir() || st.getCollisionShape(serverLevel, bp).isEmpty()) {
                return Vec3.atCenterOf(bp);
            }
            // A soft solid cell lets the search go one block further; a hard one ends it.
            if (!slugPenetrable(serverLevel, bp, st)) {
                return null; // hard block — the round stays in the wall
            }
        }
        return null;
    }

    private void emitStuckCloud(ServerLevel serverLevel) {
        ItemStack item = getItem();
        java.util.List<com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry> entries =
                com.quaberex.createpotionalchemy.potion.MixedPotionBottleData.read(item);
        // An empty composition skips the dosing and block effects, but the particles are still
        // sent.
        if (!entries.isEmpty()) {
            // Dose living targets within 3 blocks
            for (LivingEntity living : serverLevel.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(2.0))) {
                // Both tests must pass: the target's box must meet the projectile's box grown by
                // 2, and its position must be less than 3 blocks from the projectile's.
                if (living.isAffectedByPotions() && distanceToSqr(living) < 9.0) {
                    MixedPotionSprayEffects.applyImpact(living, entries);
                }
            }
            // Half-strength contact effects on nearby surfaces
            BlockContactEffects.applyNearSurface(
                    serverLevel, blockPosition(), entries, serverLevel.getRandom(), 0.5f);
        }
        net.minecraft.core.particles.ColorParticleOption goo =
                net.minecraft.core.particles.ColorParticleOption.create(
                        net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, getColor());
        serverLevel.sendParticles(goo, getX(), getY(), getZ(), 6, 0.3, 0.3, 0.3, 0);
    }

    /** Splashes, leaves a lingering cloud and removes the round. */
    public void detonate() {
        // Server side: splash, lingering cloud, particles and a sound, then removal; on a client
        // it only discards. It works for a round in flight as well as a stuck one.
        if (level() instanceof ServerLevel serverLevel) {
            ItemStack item = getItem();
            applySplash(serverLevel, item);
            spawnLingeringCloud(serverLevel, item);
            net.minecraft.core.particles.ColorParticleOption splat =
                    net.minecraft.core.particles.ColorParticleOption.create(
                            net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, getColor());
            serverLevel.sendParticles(splat, getX(), getY(), getZ(), 60, 0.5, 0.4, 0.5, 0);
            serverLevel.playSound(null, blockPosition(),
                    net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                    net.minecraft.sounds.SoundSource.NEUTRAL, 0.8f, 1.2f);
            discard();
            return;
        }
        discard();
    }

    /**
     * Reached only by shots in cannonball mode without a spray type. The ground disc has radius 3
     * at full strength.
     */
    private void cannonballBurst(ServerLevel serverLevel) {
        ItemStack item = getItem();
        // Contact effects on the ground around the impact
        var ca = com.quaberex.createpotionalchemy.potion.MixedPotionBottleData.read(item);
        if (!ca.isEmpty()) {
            BlockContactEffects.applyDisc(serverLevel,
                    blockPosition(), 3,
                    ca, serverLevel.getRandom(), 1.0F);
        }
        // Raised just before spawnLingeringCloud reads it; the entity is discarded right after
        // this burst.
        setImpactRadius(4.0F); // the cannonball throws a heavier cloud than a splash
        spawnLingeringCloud(serverLevel, item);
        RandomSource random = serverLevel.getRandom();
        for (int i = 0; i < 10; i++) {
            MixedPotionProjectile shard = new MixedPotionProjectile(serverLevel,
                    getX(), getY() + 0.2, getZ());
            shard.setItem(item);
            // The shards get only a mode and no spray type, so onHit sends them to shrapnelSplat.
            shard.setMode(MODE_SHRAPNEL);
            if (getOwner() != null) {
                shard.setOwner(getOwner());
            }
            double angle = random.nextDouble() * Math.PI * 2.0;
            double spread = 0.35 + random.nextDouble() * 0.4;
            double lift = 0.3 + random.nextDouble() * 0.5;
            shard.shoot(Math.cos(angle) * spread, lift, Math.sin(angle) * spread,
                    (float) (0.5 + random.nextDouble() * 0.4), 1.5f);
            serverLevel.addFreshEntity(shard);
        }
        net.minecraft.core.particles.ColorParticleOption splat =
                net.minecraft.core.particles.ColorParticleOption.create(
                        net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, getColor());
        serverLevel.sendParticles(splat, getX(), getY(), getZ(), 80, 0.6, 0.4, 0.6, 0.1);
        serverLevel.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.SLIME_BLOCK_BREAK,
                net.minecraft.sounds.SoundSource.NEUTRAL, 1.0F, 0.8F);
    }

    /**
     * Affects a ground disc of radius 1 and living targets less than 2 blocks away inside a box
     * grown by 1.5; with an empty composition, only particles are sent.
     */
    private void shrapnelSplat(ServerLevel serverLevel) {
        ItemStack item = getItem();
        java.util.List<com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry> entries =
                com.quaberex.createpotionalchemy.potion.MixedPotionBottleData.read(item);
        if (!entries.isEmpty()) {
            BlockContactEffects.applyDisc(serverLevel,
                    blockPosition(), 1,
                    entries, serverLevel.getRandom(), 1.0F);
            for (LivingEntity living : serverLevel.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(1.5))) {
                if (living.isAffectedByPotions() && distanceToSqr(living) < 4.0) {
                    MixedPotionSprayEffects.applyImpact(living, entries);
                }
            }
        }
        net.minecraft.core.particles.ColorParticleOption splat =
                net.minecraft.core.particles.ColorParticleOption.create(
                        net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, getColor());
        serverLevel.sendParticles(splat, getX(), getY(), getZ(), 12, 0.2, 0.2, 0.2, 0);
    }

    private void pelletSplat(ServerLevel serverLevel) {
        ItemStack item = getItem();
        // Places the slick before dosing, whatever the composition, so even an empty one leaves a
        // 5-column slick.
        placeOilSlick(serverLevel, item, PELLET_SLICK_RADIUS);
        java.util.List<com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry> entries =
                com.quaberex.createpotionalchemy.potion.MixedPotionBottleData.read(item);
        if (!entries.isEmpty()) {
            for (LivingEntity living : serverLevel.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(2.0))) {
                // A squared distance of 6 means targets less than about 2.45 blocks away.
                if (living.isAffectedByPotions() && distanceToSqr(living) < 6.0) {
                    MixedPotionSprayEffects.applyImpact(living, entries);
                }
            }
        }
        net.minecraft.core.particles.ColorParticleOption goo =
                net.minecraft.core.particles.ColorParticleOption.create(
                        net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, getColor());
        serverLevel.sendParticles(goo, getX(), getY(), getZ(), 10, 0.2, 0.2, 0.2, 0);
        serverLevel.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.SLIME_BLOCK_PLACE,
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.4F, 1.3F);
    }

    /** Stream ball: light dose to targets within 2 blocks. */
    private void streamSplat(ServerLevel serverLevel) {
        // Unlike shrapnelSplat, no block contact effects run; only targets under 2 blocks away
        // inside the 1.5 box are dosed.
        java.util.List<com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry> entries =
                com.quaberex.createpotionalchemy.potion.MixedPotionBottleData.read(getItem());
        if (!entries.isEmpty()) {
            for (LivingEntity living : serverLevel.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(1.5))) {
                if (living.isAffectedByPotions() && distanceToSqr(living) < 4.0) {
                    MixedPotionSprayEffects.applyImpact(living, entries);
                }
            }
        }
        net.minecraft.core.particles.ColorParticleOption splat =
                net.minecraft.core.particles.ColorParticleOption.create(
                        net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, getColor());
        serverLevel.sendParticles(splat, getX(), getY(), getZ(), 8, 0.15, 0.15, 0.15, 0);
    }

    private void applySplash(ServerLevel serverLevel, ItemStack item) {
        java.util.List<com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry> entries =
                com.quaberex.createpotionalchemy.potion.MixedPotionBottleData.read(item);
        // An empty composition returns before the block disc too, so nothing on the ground
        // changes.
        if (entries.isEmpty()) {
            return;
        }
        // The box reaches 4 blocks past the hitbox horizontally and 2 vertically. The distance
        // test below then keeps targets less than 4 blocks away, so a target 3 blocks overhead is
        // excluded by the box.
        AABB area = getBoundingBox().inflate(4.0, 2.0, 4.0);
        for (LivingEntity living : serverLevel.getEntitiesOfClass(LivingEntity.class, area)) {
            if (!living.isAffectedByPotions() || distanceToSqr(living) >= 16.0) {
                continue;
            }
            MixedPotionSprayEffects.applyImpact(living, entries);
        }
        // Full-strength contact effects on the ground around the splash
        BlockContactEffects.applyDisc(serverLevel,
                blockPosition(), 2, entries, serverLevel.getRandom(),
                1.0F);
    }

    private void placeOilSlick(ServerLevel serverLevel, ItemStack item) {
        // Uses the full oil radius, which covers 29 columns.
        placeOilSlick(serverLevel, item, SLICK_RADIUS);
    }

    private void placeOilSlick(ServerLevel serverLevel, ItemStack item, int radius) {
        BlockPos center = blockPosition();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // Keeps a disc rather than the full square: with radius 3, the corner (2, 3) has
                // 13 > 9 and is skipped.
                if (x * x + z * z > radius * radius) {
                    continue;
                }
                // Each column targets the cell one above the offset from the projectile's block;
                // OilSlickBlock.film decides what actually happens there.
                OilSlickBlock.film(serverLevel, center.offset(x, 1, z), item);
            }
        }
    }

    private void spawnLingeringCloud(ServerLevel serverLevel, ItemStack item) {
        PotionContents contents = item.get(DataComponents.POTION_CONTENTS);
        AreaEffectCloud cloud = new AreaEffectCloud(serverLevel, getX(), getY(), getZ());
        // A cloud gets an owner only when the shooter is a LivingEntity.
        if (getOwner() instanceof LivingEntity owner) {
            cloud.setOwner(owner);
        }
        cloud.setRadius(impactRadius);
        // Each time the cloud applies its effect, its radius shrinks by 0.5.
        cloud.setRadiusOnUse(-0.5F);
        cloud.setWaitTime(10);
        // Uses the cloud's current duration, which isn't set here, so the radius reaches zero as
        // the duration ends. For example, a radius of 3 over 600 ticks gives -0.005 per tick.
        cloud.setRadiusPerTick(-cloud.getRadius() / cloud.getDuration());
        // Without potion contents on the stack, the cloud keeps its default contents.
        if (contents != null) {
            cloud.setPotionContents(contents);
        }
        // When the cloud implements CustomInstantEffectCarrier, it also gets the instant effects
        // and block entries read from the stack; otherwise only the vanilla potion contents apply.
        if (cloud instanceof CustomInstantEffectCarrier carrier) {
            carrier.createPotionAlchemy$setInstantEffects(MixedPotionInstantEffects.read(item));
            carrier.createPotionAlchemy$setBlockEntries(MixedPotionBottleData.read(item));
        }
        serverLevel.addFreshEntity(cloud);
    }
}
