package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.client.PotionJetParticle;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.ImpactEffect;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.SprayStage;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * The live, traveling stream. It holds where the stream starts, where it is
 * headed, how far it reaches, and the rolling trail the arc is solved from.
 * Clients draw droplets and splashes from it; the server applies its payload
 * along the arc and flies tracers that mark the surfaces they hit.
 */
public class PotionStreamEntity extends Entity {

    private static EntityDataAccessor<Float> key() {
        return SynchedEntityData.defineId(PotionStreamEntity.class, EntityDataSerializers.FLOAT);
    }

    private static final EntityDataAccessor<Float> DX = key();
    private static final EntityDataAccessor<Float> DY = key();
    private static final EntityDataAccessor<Float> DZ = key();
    private static final EntityDataAccessor<Float> SPEED = key();
    private static final EntityDataAccessor<Float> GRAVITY = key();
    private static final EntityDataAccessor<Float> HALF_WIDTH = key();
    private static final EntityDataAccessor<Integer> STEPS = SynchedEntityData.defineId(PotionStreamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(PotionStreamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> HIT = SynchedEntityData.defineId(PotionStreamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> TAIL_AGE = SynchedEntityData.defineId(PotionStreamEntity.class, EntityDataSerializers.INT);
    /** Entity id of whoever is holding the gun, or -1. Used to anchor the
     *  stream to their hand. */
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(PotionStreamEntity.class, EntityDataSerializers.INT);

    /** Ticks between full tail re-trims as the stream ages. */
    private static final int TAIL_TRIM_INTERVAL = 3;

    private final SprayBeam.AimTrail trail = new SprayBeam.AimTrail(160);

    /** The arc for the current tick -- the one rendering runs every frame. */
    private List<Vec3> arcThisTick;
    private int[] agesThisTick;

    /** What this stream is carrying (server-only -- client rendering never
     *  reads it). Not synced. */
    private List<MixedPotionComposition.Entry> payload = List.of();
    private SprayType sprayType = SprayType.FIREHOSE;
    /** Null means the stream applies nothing on the server. */
    private BottleType bottleType = null;
    private ItemStack bottled = ItemStack.EMPTY;
    private int tint = 0xFF385DC6;
    /** The utility fluid sprayed in place of a potion, or null. */
    private UtilityAmmo plain = null;

    /** Ticks between wetting bodies with a utility fluid. */
    private static final int PLAIN_BEAT = 10;

    /** Utility streams wash at a fixed beat and a fixed cell stride. */
    private static final int WASH_BEAT = 2;
    private static final double WASH_STEP = 0.5;
    /** Hard ceiling on utility cells touched per wash. */
    private static final int WASH_CELLS = 256;

    /** Where the stream comes to rest, and whether it struck a surface. */
    private Vec3 landing;
    private boolean landed;

    /** Washes every cell the solved arc passes through with the utility
     *  fluid, each cell at most once per pass. */
    private void washAlong(ServerLevel server, List<Vec3> water) {
        LongOpenHashSet seen = new LongOpenHashSet();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Both loops stop once WASH_CELLS distinct cells have been washed. This bounds the work on
        // long arcs.
        for (int i = 0; i < water.size() - 1 && seen.size() < WASH_CELLS; i++) {
            Vec3 a = water.get(i);
            Vec3 b = water.get(i + 1);
            double len = a.distanceTo(b);
            // Each segment is sampled at least every WASH_STEP blocks, including both endpoints.
            // For example, a 1.2 block segment gives n = 3, which is four samples at 0, 0.4, 0.8
            // and 1.2.
            int n = Math.max(1, (int) Math.ceil(len / WASH_STEP));
            for (int j = 0; j <= n && seen.size() < WASH_CELLS; j++) {
                Vec3 p = a.lerp(b, (double) j / n);
                at.set(Mth.floor(p.x), Mth.floor(p.y), Mth.floor(p.z));
                // The set is keyed by the packed cell position. Consecutive samples in the same
                // cell therefore wash it only once per pass.
                if (seen.add(at.asLong())) plain.washCell(server, at);
            }
        }
    }

    /** Server-side soak timers passed to {@link StreamSpray#wetBodies}.
     *  Server-local and unsaved. */
    private final Long2LongOpenHashMap soak = new Long2LongOpenHashMap();

    /** Ticks between tracer launches. */
    private static final int TRACER_EVERY = 8;
    /** Ticks a tracer flies before it is dropped. */
    private static final int TRACER_LIFE = 45;
    /** Surfaces a tracer may mark before it is dropped. */
    private static final int TRACER_MARKS = 2;

    public PotionStreamEntity(EntityType<? extends PotionStreamEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
        this.setNoGravity(true);
    }

    public void configure(Vec3 dir, SprayBeam.Params p, int maxSteps, int tint, boolean hitting) {
        // A near-zero direction falls back to +Z, so normalize never divides by zero and the
        // synced direction is always unit length.
        Vec3 d = dir.lengthSqr() < 1e-6 ? new Vec3(0, 0, 1) : dir.normalize();
        getEntityData().set(DX, (float) d.x);
        getEntityData().set(DY, (float) d.y);
        getEntityData().set(DZ, (float) d.z);
        getEntityData().set(SPEED, p.speed());
        getEntityData().set(GRAVITY, p.gravity());
        getEntityData().set(HALF_WIDTH, p.halfWidth());
        getEntityData().set(STEPS, maxSteps);
        getEntityData().set(COLOR, tint);
        getEntityData().set(HIT, hitting);
        getEntityData().set(TAIL_AGE, 0);
        // Ticks before the tail starts closing.
        life = 2;
    }

    /** Attach the payload the stream applies on the server. utility is the
     *  fluid a utility stream sprays instead of a potion, or null. */
    public void carry(List<MixedPotionComposition.Entry> pl, SprayType t, BottleType b,
            ItemStack brewed, int tint, UtilityAmmo utility) {
        this.payload = pl;
        this.sprayType = t;
        this.bottleType = b;
        this.tint = tint;
        this.plain = utility;
        // A null stack leaves the previous bottled stack in place. It does not clear it.
        if (brewed != null) this.bottled = brewed;
    }

    /** Record where and how the stream ends. Server-local, not synced. */
    public void markLanding(Vec3 landingPoint, boolean onSurface) {
        this.landing = landingPoint;
        this.landed = onSurface;
    }

    /** Record who is holding the gun, or -1 for nobody. */
    public void heldBy(Entity holder) {
        int id = holder == null ? -1 : holder.getId();
        // OWNER is only written when it changes, which avoids sending a sync update every tick.
        if (getEntityData().get(OWNER) != id) getEntityData().set(OWNER, id);
    }

    /** The current muzzle position and aim direction: the holder's hand if
     *  they still hold the gun, otherwise the entity's own position and
     *  direction. */
    private Vec3[] spout() {
        Entity e = level().getEntity(getEntityData().get(OWNER));
        // The stream is drawn from the hand only while the main hand holds a PotionGunItem.
        // Otherwise it falls back to the entity's own position and synced direction.
        if (e instanceof Player p && p.getMainHandItem().getItem() instanceof PotionGunItem gun) {
            Vec3 eye = PotionGunItem.sightedEye(p);
            Vec3 look = p.getViewVector(1.0f);
            return new Vec3[] { gun.muzzle(p, InteractionHand.MAIN_HAND, eye, look), look };
        }
        return new Vec3[] { position(), dir() };
    }

    public int tailAge() { return getEntityData().get(TAIL_AGE); }
    public boolean hitting() { return getEntityData().get(HIT); }

    public Vec3 dir() {
        return new Vec3(getEntityData().get(DX), getEntityData().get(DY), getEntityData().get(DZ));
    }
    public float speed() { return getEntityData().get(SPEED); }
    public float gravity() { return getEntityData().get(GRAVITY); }
    public float halfWidth() { return getEntityData().get(HALF_WIDTH); }
    public int steps() { return getEntityData().get(STEPS); }
    public int color() { return getEntityData().get(COLOR); }
    public SprayBeam.AimTrail trail() { return trail; }

    /** Ticks left before the tail starts closing. */
    private int life;

    @Override
    public void tick() {
        super.tick();
        // The arc only changes on the tick, so it is solved at most once per tick.
        arcThisTick = null;
        agesThisTick = null;
        // Once the stream stops being refreshed, the tail closes one step per
        // tick and the entity is discarded when it has fully run out.
        if (!level().isClientSide && --life <= 0) {
            int age = tailAge() + 1;
            if (age > 160) { discard(); return; }
            getEntityData().set(TAIL_AGE, age);
            // A full re-solve with block clipping runs on the first aging tick and then every
            // third tick. On the ticks in between, STEPS is only capped at 160 - age. For example,
            // at age 5 the cap is 155, and the next full trim comes at age 6.
            if (age == 1 || age % TAIL_TRIM_INTERVAL == 0) {
                trimTail();
            } else {
                // The cap only ever lowers STEPS, so a landing point found by the last trim is
                // never pushed back out.
                getEntityData().set(STEPS, Math.min(steps(), 160 - age));
            }
        }
        // The trail only grows while the stream is fed. After that the arc is solved from the
        // frozen history, which is offset by tailAge.
        if ((tailAge() == 0)) {
            trail.push(position(), dir());
        }
        if (level().isClientSide) {
            // Droplets only while the stream is still fed; splashes while it lands.
            if (tailAge() == 0) throwDroplets();
            if (hitting()) splashImpact();
        } else if (bottleType != null && (plain != null || !payload.isEmpty())
                && level() instanceof ServerLevel sl) {
            long now = sl.getGameTime();
            if (plain != null) wetPlain(sl, now);
            else StreamSpray.wetBodies(sl, arc(), ages(), halfWidth(), sprayType, bottleType,
                    payload, trail, soak, now);
            traceWater(sl, now);
        }
    }

    /** One tracer: a droplet thrown from the stream and flown under gravity
     *  until it runs out of life or marks. */
    private static final class Tracer {
        private Vec3 at, moving;
        /** Ticks of flight left. */
        private int left;
        /** Surfaces struck so far. */
        private int marks;
        private Tracer(Vec3 at, Vec3 moving, int left) { this.at = at; this.moving = moving; this.left = left; }
    }

    private final List<Tracer> tracers = new ArrayList<>();

    /** Droplets thrown per block of half-width each tick. */
    private static final float DROPLETS_PER_WIDTH = 32f;

    /** Lifetime handed to each droplet particle. */
    private static final int DROPLET_LIFE = 120;

    private void traceWater(ServerLevel sl, long now) {
        // Tracers run only for a bottled potion or a utility fluid.
        if (bottled.isEmpty() && plain == null) return;
        SprayStage s = SprayProfiles.stage(sprayType, bottleType, 0);
        if (s == null) return;
        traceRest(sl, now, s);
    }

    /** Wets the cells and bodies along the arc with the utility fluid. */
    private void wetPlain(ServerLevel sl, long now) {
        List<Vec3> water = arc();
        if (water.size() < 2) return;
        // Washing runs every WASH_BEAT ticks and wetting bodies every PLAIN_BEAT ticks, both keyed
        // to game time. With beats of 2 and 10, a wetting tick is always also a washing tick.
        if (now % WASH_BEAT == 0L) washAlong(sl, water);
        if (now % PLAIN_BEAT != 0L) return;
        Vec3 first = water.get(0);
        AABB sweep = new AABB(first, first);
        for (Vec3 p : water) sweep = sweep.minmax(new AABB(p, p));
        // The broad search box is inflated by the half-width plus 0.3. The precise per-segment
        // test below uses the body's box inflated by the half-width alone.
        for (LivingEntity body : sl.getEntitiesOfClass(LivingEntity.class, sweep.inflate(halfWidth() + 0.3))) {
            AABB bounds = body.getBoundingBox().inflate(halfWidth());
            for (int i = 0; i < water.size() - 1; i++) {
                if (bounds.clip(water.get(i), water.get(i + 1)).isPresent()) {
                    plain.wet(body);
                    // Each body is wet at most once per beat, however many segments cross it.
                    break;
                }
            }
        }
    }

    /** Launches a tracer on the beat while the stream is fed, then steps
     *  every tracer in flight. */
    private void traceRest(ServerLevel sl, long now, SprayStage s) {
        // Tracers are only launched while the stream is fed and reaches at least one step. Tracers
        // already in flight keep flying after the feed stops.
        if (tailAge() == 0 && now % TRACER_EVERY == 0L && steps() > 0) launchTracer();
        boolean gas = s.effect() == ImpactEffect.GAS;
        Iterator<Tracer> it = tracers.iterator();
        while (it.hasNext()) {
            if (!stepTracer(sl, it.next(), s, gas)) it.remove();
        }
    }

    private void launchTracer() {
        Vec3 d = dir();
        if (d.lengthSqr() < 1e-6) return;
        d = d.normalize();
        var rng = random;
        float hw = halfWidth();
        // A random offset in the plane perpendicular to d.
        Vec3 ref = Math.abs(d.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 a = d.cross(ref).normalize();
        Vec3 b = d.cross(a);
        Vec3 from = position()
                .add(a.scale((rng.nextDouble() - 0.5) * hw))
                .add(b.scale((rng.nextDouble() - 0.5) * hw));
        // Tracers start at the entity position, not at the hand, and move at the synced speed per
        // tick.
        tracers.add(new Tracer(from, d.scale(speed()), TRACER_LIFE));
    }

    private boolean stepTracer(ServerLevel sl, Tracer t, SprayStage s, boolean gas) {
        // The life counter is decremented before it is checked, so a new tracer steps at most
        // TRACER_LIFE - 1 times.
        if (--t.left <= 0) {
            // A gas tracer that runs out in mid-air still releases its cloud.
            if (gas && plain == null) SprayImpact.apply(sl, t.at, bottled,
                    tint, s, GasType.REGULAR, 1.0F);
            return false;
        }
        Vec3 at2 = t.at.add(t.moving);
        BlockHitResult hit = sl.clip(new ClipContext(t.at, at2,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        if (hit.getType() != HitResult.Type.BLOCK) {
            t.at = at2;
            // Gravity is taken off the velocity after the move, so the first step is a straight
            // line.
            t.moving = t.moving.subtract(0, gravity(), 0);
            return true;
        }
        if (plain != null) {
            plain.strike(sl, hit.getLocation(), level().getEntity(getEntityData().get(OWNER)));
        } else SprayImpact.apply(sl, hit.getLocation(), bottled, tint, s, GasType.REGULAR, 1.0F);
        // The tracer is dropped once it has marked TRACER_MARKS surfaces, even with life left.
        if (++t.marks >= TRACER_MARKS) return false;
        // After a bounce, the remaining life is capped at 30 ticks.
        t.left = Math.min(t.left, 30);
        Vec3 normal = Vec3.atLowerCornerOf(hit.getDirection().getNormal());
        t.moving = SprayBeam.sheetOff(t.moving, normal);
        // Settle off the surface so the tracer doesn't embed in it.
        t.at = hit.getLocation().add(normal.scale(0.05));
        // A tracer whose velocity is cancelled by the surface is dropped instead of stalling in
        // place.
        return t.moving.lengthSqr() > 1e-6;
    }

    /** Re-solve the arc from the live trail and cut it off at the first
     *  block it passes through, updating the landing point and step count. */
    private void trimTail() {
        // The step count can never exceed what the aging tail still covers.
        int maxSteps = Math.min(steps(), 160 - tailAge());
        if (maxSteps <= 0) { getEntityData().set(STEPS, 0); return; }
        int[] ages = SprayBeam.sampleAges(maxSteps);
        List<Vec3> arc = SprayBeam.sweptArc(
                trail, speed(), gravity(), ages, tailAge());
        boolean struck = false;
        for (int i = 0; i < arc.size() - 1; i++) {
            BlockHitResult hit = level().clip(new ClipContext(
                    arc.get(i), arc.get(i + 1), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, CollisionContext.empty()));
            if (hit.getType() == HitResult.Type.BLOCK) {
                // The arc is cut at the age of the segment that struck a block. It is not cut at
                // the segment index.
                maxSteps = ages[i];
                landing = hit.getLocation();
                landed = true;
                struck = true;
                break;
            }
        }
        if (!struck) {
            // With no block struck, the stream ends in the air at the last arc point, and HIT is
            // cleared.
            landing = arc.get(arc.size() - 1);
            landed = false;
        }
        getEntityData().set(HIT, landed);
        getEntityData().set(STEPS, maxSteps);
    }

    /** Solved once per tick and shared by rendering, the culling box, splashes
     *  and the server spray. */
    public List<Vec3> arc() {
        // Both caches are reset at the start of each tick. Calling arc or ages after a trim in the
        // same tick returns the arc cached before STEPS changed.
        if (arcThisTick == null) arcThisTick = SprayBeam.sweptArc(trail, speed(), gravity(), ages(), tailAge());
        return arcThisTick;
    }
    public int[] ages() {
        if (agesThisTick == null) agesThisTick = SprayBeam.sampleAges(steps());
        return agesThisTick;
    }

    /** Launch this tick's droplets from the muzzle, spread along one tick of
     *  travel and across the stream's width. */
    private void throwDroplets() {
        float speed = speed();
        if (speed <= 0f || steps() <= 0) return;
        Vec3[] m = spout();
        Vec3 d = m[1];
        if (d.lengthSqr() < 1e-6) return;
        d = d.normalize();
        float hw = halfWidth();
        // At least three droplets are thrown per tick. For example, a half-width of 0.125 gives
        // 0.125 × 32 = 4.
        int droplets = Math.max(3, Math.round(hw * DROPLETS_PER_WIDTH));
        Vec3 origin = m[0];
        // Cross-product basis that stays correct when d nears world up.
        Vec3 ref = Math.abs(d.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 a = d.cross(ref).normalize();
        Vec3 b = d.cross(a);
        ColorParticleOption opt = ColorParticleOption.create((ParticleType) ModParticles.POTION_JET.get(), color());
        for (int i = 0; i < droplets; i++) {
            // Stratified sampling puts one droplet randomly in each equal slice of the tick's
            // travel. This keeps them from clumping.
            double p = (i + random.nextDouble()) / droplets;
            Vec3 pos = origin.add(d.scale(speed * p))
                    .add(a.scale((random.nextDouble() - 0.5) * hw))
                    .add(b.scale((random.nextDouble() - 0.5) * hw));
            Vec3 v = d.scale(speed);
            Particle pk = Minecraft.getInstance().particleEngine.createParticle(opt, pos.x, pos.y, pos.z, v.x, v.y, v.z);
            if (pk instanceof PotionJetParticle jet) {
                jet.shape(DROPLET_LIFE, hw * 0.9f);
            }
        }
    }

    /** Burst of splash particles where the stream lands: a ring spread across
     *  the plane perpendicular to the arc's final direction, pushed slightly
     *  back against the flow and upward. */
    private void splashImpact() {
        int steps = steps();
        if (steps <= 0) return;
        List<Vec3> arc = arc();
        // The splash sits at the final arc point. Its direction is taken from the last segment,
        // falling back to the synced direction when there is only one point.
        Vec3 tail = arc.get(arc.size() - 1);
        Vec3 vel = arc.size() > 1 ? tail.subtract(arc.get(arc.size() - 2)) : dir();
        // A zero-length last segment treats the flow as falling straight down.
        Vec3 n = vel.lengthSqr() > 1e-8 ? vel.normalize() : new Vec3(0, -1, 0);
        Vec3 up = Math.abs(n.y) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 t1 = n.cross(up).normalize();
        Vec3 t2 = n.cross(t1);
        ColorParticleOption opt = ColorParticleOption.create((ParticleType) ModParticles.POTION_SPLASH.get(), color());
        // Wider streams (half-width above 0.2) throw 10 splash particles instead of 6.
        int count = halfWidth() > 0.2f ? 10 : 6;
        for (int i = 0; i < count; i++) {
            double ang = random.nextDouble() * Math.PI * 2.0;
            double g = 0.12 + random.nextDouble() * 0.18;
            Vec3 bx = t1.scale(Math.cos(ang) * g)
                    .add(t2.scale(Math.sin(ang) * g))
                    .add(n.scale(-0.04 - random.nextDouble() * 0.05))
                    .add(0, 0.05, 0);
            level().addParticle(opt, tail.x, tail.y, tail.z, bx.x, bx.y, bx.z);
        }
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(DX, 0f); b.define(DY, 0f); b.define(DZ, 1f);
        b.define(SPEED, 1.1f); b.define(GRAVITY, 0.045f); b.define(HALF_WIDTH, 0.125f);
        b.define(STEPS, 0); b.define(COLOR, 0xFF385DC6); b.define(HIT, false);
        b.define(TAIL_AGE, 0); b.define(OWNER, -1);
    }
    /**
     * Nothing is saved. A reloaded stream keeps only the synced defaults and an empty payload, and
     * it starts closing within two ticks.
     */
    @Override protected void readAdditionalSaveData(CompoundTag t) {}
    @Override protected void addAdditionalSaveData(CompoundTag t) {}
    /**
     * Render distance is 256 blocks, much further than default, so long arcs stay visible.
     */
    @Override public boolean shouldRenderAtSqrDistance(double d) { return d < 256 * 256; }

    @Override public AABB getBoundingBoxForCulling() {
        int steps = steps();
        if (steps <= 0) return super.getBoundingBoxForCulling();
        Vec3 origin = position();
        AABB box = new AABB(origin, origin);
        // The culling box covers the whole solved arc plus the half-width and a margin. This keeps
        // a stream aimed away from its origin from being culled while its arc is on screen.
        for (Vec3 p : arc()) box = box.minmax(new AABB(p, p));
        return box.inflate(halfWidth() + 0.5);
    }
}
