package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.compat.sable.SableCloak;
import com.quaberex.createpotionalchemy.neoforge.compat.sable.SableManifoldForces;
import com.quaberex.createpotionalchemy.neoforge.compat.sable.SableVehicleScale;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.quaberex.createpotionalchemy.potion.MixedPotionTooltip;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.utility.CreateLang;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * The vehicle infusion manifold.
 *
 * <p>Mixed potions go into its tank through a {@linkplain BlendingFluidHandler blending handler}.
 * While the block is enabled, it resolves the held blend once per pulse and works two tiers. Crew
 * effects (the {@link #POLICY} entries marked as crew-shared) are held on every potion-affected
 * entity inside the vehicle's bounds, draining 5 mB per entity. Effects mapped to a {@link Row}
 * drive a vehicle-wide behaviour, each draining its row's cost. The crew layer draws first, then
 * the rows in declaration order while fluid remains.
 */
public class InfusionManifoldBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    /** Tank capacity in mB. */
    public static final int CAPACITY = 8000;
    /** Ticks between pulses. */
    private static final int PULSE_INTERVAL = 20;
    /** Amount of fluid resolved into a composition each pulse. */
    private static final int DOSE_MB = 250;
    /** Duration the crew effects are held for on each pulse. */
    private static final int REFRESH_TICKS = 80;
    /** Crew-layer drain per affected entity per pulse. */
    private static final int DRAIN_PER_ENTITY_MB = 5;
    /** Radius around the block used when there is no vehicle. */
    private static final double FALLBACK_RANGE = 8.0;
    /** mB returned to the tank per pulse while photosynthesis is active. */
    private static final int PHOTOSYNTHESIS_GAIN_MB = 2;
    /** Magic damage dealt to monsters inside the bounds per shock pulse. */
    private static final float SHOCK_DAMAGE = 1.5f;
    /** How far beyond the bounds loose items are pulled in. */
    private static final double MAGNET_RANGE = 8.0;
    /** Minimum speed of the bounds, in blocks per tick, for the ram to hit. */
    private static final double RAM_MIN_SPEED = 0.2;
    /** Per-entity delay before the ram can hit the same entity again. */
    private static final int RAM_COOLDOWN_TICKS = 40;
    /** Ram damage per block/tick of speed, capped at {@link #RAM_MAX_DAMAGE}. */
    private static final double RAM_DAMAGE_PER_SPEED = 20.0;
    private static final float RAM_MAX_DAMAGE = 16.0f;

    /** A vehicle-wide behaviour with its per-pulse drain. */
    enum Row {
        CLOAK(20, true),
        HOVER(10, true),
        MOON_GRAVITY(10, true),
        CLIMB(10, true),
        HEAVY(10, true),
        BUOYANCY(10, true),
        SCALE(15, true),
        TIME_DILATION(10, false),
        DEFLECTION(10, false),
        SHOCK(10, false),
        RAM(10, false),
        MAGNET(10, false),
        PHOTOSYNTHESIS(0, false);

        final int drainMb;
        /** Whether this row only applies when the block sits on a Sable vehicle. */
        final boolean needsVehicle;

        Row(int drainMb, boolean needsVehicle) {
            this.drainMb = drainMb;
            this.needsVehicle = needsVehicle;
        }
    }

    /** Which row an ingredient drives (null = none), and whether it is applied through the crew layer. */
    private record Policy(@Nullable Row row, boolean crewShare) {}

    /**
     * Effect id → policy. Ids missing from this map are ignored by both the crew layer and the rows.
     */
    private static final Map<String, Policy> POLICY = buildPolicy();

    private static Map<String, Policy> buildPolicy() {
        Map<String, Policy> m = new HashMap<>();
        // Vehicle-wide rows.
        m.put(id("cloak"), new Policy(Row.CLOAK, false));
        m.put(id("weightless"), new Policy(Row.HOVER, false));
        m.put(id("antigravity"), new Policy(Row.HOVER, false));
        m.put(id("moon_gravity"), new Policy(Row.MOON_GRAVITY, false));
        m.put("minecraft:levitation", new Policy(Row.CLIMB, false));
        m.put(id("heavy"), new Policy(Row.HEAVY, false));
        m.put(id("buoyancy"), new Policy(Row.BUOYANCY, false));
        m.put(id("time_dilation"), new Policy(Row.TIME_DILATION, false));
        m.put(id("deflection"), new Policy(Row.DEFLECTION, false));
        m.put(id("static"), new Policy(Row.SHOCK, false));
        m.put(id("backlash"), new Policy(Row.SHOCK, false));
        m.put(id("titanic"), new Policy(Row.RAM, false));
        m.put(id("trample"), new Policy(Row.RAM, false));
        m.put(id("magnetized"), new Policy(Row.MAGNET, false));
        m.put(id("photosynthesis"), new Policy(Row.PHOTOSYNTHESIS, false));
        // Scale: one row at a time, also shared with the crew.
        for (String size : List.of("grow", "giant", "shrink", "tiny"))
            m.put(id(size), new Policy(Row.SCALE, true));
        // Crew-only effects — never the hull.
        for (String crew : List.of("echolocation", "vein_sense", "treasure_sense", "sculk_sense", "warmth",
                "acclimated", "gills", "soaked", "cave_sense"))
            m.put(id(crew), new Policy(null, true));
        // Map.copyOf returns an immutable map. Duplicate keys would already have been overwritten
        // by put, with the later entry winning.
        return Map.copyOf(m);
    }

    /** Scale ids → vehicle scale multiplier. */
    private static final Map<String, Double> SCALE_BY_EFFECT = Map.of(
            id("grow"), 1.5,
            id("giant"), 2.0,
            id("shrink"), 0.6,
            id("tiny"), 0.3);

    private SmartFluidTankBehaviour tank;
    private IFluidHandler exposed;

    private static String id(String path) {
        return "create_potioneering:" + path;
    }

    /** Rows granted by the last pulse; the per-tick layer acts on these. */
    private EnumSet<Row> activeRows = EnumSet.noneOf(Row.class);
    /** Effect ids driving {@link #activeRows}, in the same order; synced to the client for the tooltip. */
    private List<String> rowEffectIds = List.of();
    /** Projectile slow factor from the time-dilation entry. */
    private double dilationSlow = 0.15;
    /** Bounds from the last per-tick pass, used to release dilated projectiles on deactivation. */
    private AABB lastBounds;
    /** Center of the bounds last tick — the ram's speed is its per-tick displacement. */
    private Vec3 lastBoxCenter;
    /** Entities inside the bounds last tick — the ram only hits newly entered ones. */
    private Set<Integer> insideLastTick = new HashSet<>();
    /** The ram arms after its first sweep, so entities already inside are not hit. */
    private boolean ramPrimed;
    /** Per-entity game time until which the ram will not hit that entity again. */
    private final Map<Integer, Long> ramCooldowns = new HashMap<>();

    public InfusionManifoldBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.INFUSION_MANIFOLD_ENTITY.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        this.tank = SmartFluidTankBehaviour.single(this, CAPACITY).whenFluidUpdates(this::setChanged);
        behaviours.add(tank);
    }

    public IFluidHandler fluidHandler() {
        // The blending wrapper is created lazily because the tank exists only after addBehaviours
        // has run.
        if (exposed == null) exposed = new BlendingFluidHandler(tank.getPrimaryHandler());
        return exposed;
    }

    public FluidStack storedFluid() {
        return tank == null ? FluidStack.EMPTY : tank.getPrimaryHandler().getFluid();
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing runs client-side, and nothing runs before behaviours attach the tank.
        if (!(level instanceof ServerLevel server) || tank == null) return;
        BlockState state = getBlockState();
        boolean enabled = state.hasProperty(InfusionManifoldBlock.ENABLED) && state.getValue(InfusionManifoldBlock.ENABLED);
        if (!enabled) { deactivate(server); return; }
        if (!activeRows.isEmpty()) runPerTick(server);
        // The pulse fires on game time modulo 20, so every manifold pulses on the same tick, not
        // 20 ticks after it is placed.
        if (level.getGameTime() % PULSE_INTERVAL == 0L) runPulse(server);
    }

    /** Clears every active row and the vehicle forces and scale this block applied. */
    private void deactivate(ServerLevel server) {
        // This returns early when no rows are active, so calling it every tick while disabled
        // stays cheap and does not resend data.
        if (activeRows.isEmpty()) return;
        if (activeRows.contains(Row.TIME_DILATION) && lastBounds != null)
            CustomEffectTicks.releaseDilatedIn(server, lastBounds.inflate(8));
        if (ModList.get().isLoaded("sable")) {
            SableManifoldForces.clear(server, worldPosition);
            SableVehicleScale.clear(server, worldPosition);
        }
        insideLastTick.clear();
        ramCooldowns.clear();
        ramPrimed = false;
        lastBoxCenter = null;
        activeRows = EnumSet.noneOf(Row.class);
        rowEffectIds = List.of();
        sendData();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Only the server clears the forces and scale. The client copy holds no vehicle state.
        if (level instanceof ServerLevel server) deactivate(server);
    }

    /** The vehicle's bounds, or a box around the block when there is no vehicle. */
    private AABB currentBounds() {
        AABB box = ModList.get().isLoaded("sable") ? SableCloak.vehicleBounds(this) : null;
        return box != null ? box : new AABB(getBlockPos()).inflate(FALLBACK_RANGE);
    }

    /**
     * The per-tick layer for rows that act on projectiles, entities and items between pulses.
     */
    private void runPerTick(ServerLevel server) {
        // The magnet only pulls every second tick.
        boolean magnetGrab = activeRows.contains(Row.MAGNET) && level.getGameTime() % 2L == 0L;
        // This skips computing bounds on ticks when no per-tick row has work. Skipping also leaves
        // lastBoxCenter untouched, so the ram's speed measurement is not reset by those ticks.
        if (!activeRows.contains(Row.TIME_DILATION) && !activeRows.contains(Row.DEFLECTION)
                && !activeRows.contains(Row.RAM) && !magnetGrab) return;
        AABB bounds = currentBounds();
        lastBounds = bounds;
        Vec3 center = bounds.getCenter();
        // Speed is the per-tick displacement of the box center. The first tick after activation or
        // reset reads 0, so the ram cannot fire on a stale previous position.
        double boxSpeed = lastBoxCenter == null ? 0.0 : center.distanceTo(lastBoxCenter);
        lastBoxCenter = center;
        if (activeRows.contains(Row.TIME_DILATION))
            CustomEffectTicks.dilateProjectilesIn(server, bounds, dilationSlow, null);
        if (activeRows.contains(Row.DEFLECTION)) deflectProjectiles(server, bounds, center);
        if (activeRows.contains(Row.RAM)) ramSweep(server, bounds, center, boxSpeed);
        if (magnetGrab) magnetPull(server, bounds, center);
    }

    /**
     * Reflects projectiles near the bounds that are moving toward the center: the velocity is mirrored
     * about the direction from the center. Projectiles whose owner is inside the bounds are never touched.
     */
    private void deflectProjectiles(ServerLevel server, AABB bounds, Vec3 center) {
        for (var shot : server.getEntitiesOfClass(Projectile.class, bounds.inflate(1.0))) {
            var owner = shot.getOwner();
            // Projectiles fired from inside the vehicle are skipped so the crew can still shoot
            // out.
            if (owner != null && bounds.contains(owner.position())) continue;
            // Mirror about the radial direction from the center.
            Vec3 outward = shot.position().subtract(center);
            if (outward.lengthSqr() < 1.0E-4) continue; // dead center — leave it be
            outward = outward.normalize();
            Vec3 vel = shot.getDeltaMovement();
            double into = vel.dot(outward);
            if (into >= 0) continue; // moving away already
            // This reflects the velocity about the plane normal to the radial direction, v -
            // 2(v·n)n. The inward component flips sign and the tangential part stays. For example,
            // velocity (-1,0,0) at a point due east of the center becomes (1,0,0).
            shot.setDeltaMovement(vel.subtract(outward.scale(2.0 * into)));
            shot.hurtMarked = true;
        }
    }

    /**
     * Ram: a living entity that newly enters the bounds while they move fast enough takes damage that
     * scales with the speed and is knocked away from the center, behind a per-entity cooldown.
     */
    private void ramSweep(ServerLevel server, AABB bounds, Vec3 center, double boxSpeed) {
        Set<Integer> nowInside = new HashSet<>();
        long now = server.getGameTime();
        for (var living : server.getEntitiesOfClass(LivingEntity.class, bounds, LivingEntity::isAlive)) {
            int eid = living.getId();
            nowInside.add(eid);
            // Entities already inside when the ram arms, or before the bounds reach 0.2 blocks per
            // tick, are still recorded in nowInside, so they count as inside and are never hit for
            // simply staying put. Only an entity absent last tick and present now can take a hit.
            if (!ramPrimed || boxSpeed < RAM_MIN_SPEED || insideLastTick.contains(eid)) continue;
            Long gate = ramCooldowns.get(eid);
            if (gate != null && gate > now) continue;
            ramCooldowns.put(eid, now + RAM_COOLDOWN_TICKS);
            // Damage is speed times 20, capped at 16. For example, 0.2 blocks per tick gives 4,
            // 0.5 gives 10, and anything from 0.8 upward gives the cap of 16.
            float damage = (float) Math.min(RAM_MAX_DAMAGE, boxSpeed * RAM_DAMAGE_PER_SPEED);
            living.hurt(server.damageSources().generic(), damage);
            // Knock the entity horizontally away from the center.
            Vec3 away = new Vec3(
                    living.getX() - center.x, 0.0, living.getZ() - center.z);
            // An entity standing on the vertical axis through the center has no horizontal
            // direction, so it is pushed along +X instead of normalizing a near-zero vector.
            away = away.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : away.normalize();
            // The horizontal push grows with hull speed. At 0.3 blocks per tick it is 1.1, plus a
            // fixed 0.4 upward.
            double punch = 0.8 + boxSpeed;
            living.setDeltaMovement(living.getDeltaMovement().add(away.x * punch, 0.4, away.z * punch));
            living.hurtMarked = true;
        }
        // This replaces the set instead of merging into it, so an entity that leaves and comes
        // back counts as newly entered and can be hit again once its cooldown expires.
        insideLastTick = nowInside;
        ramPrimed = true;
    }

    /**
     * Magnet: loose item entities outside the bounds but within {@link #MAGNET_RANGE} are pulled
     * toward the center.
     */
    private void magnetPull(ServerLevel server, AABB bounds, Vec3 center) {
        for (var item : server.getEntitiesOfClass(ItemEntity.class, bounds.inflate(MAGNET_RANGE))) {
            if (bounds.contains(item.position())) continue; // inside — it's cargo now
            Vec3 pull = center.subtract(item.position());
            if (pull.lengthSqr() < 0.16) continue; // already at the center
            item.setDeltaMovement(item.getDeltaMovement().scale(0.55).add(pull.normalize().scale(0.3)));
            item.hasImpulse = true;
        }
    }

    /**
     * Shock: deals magic damage to every living monster inside the bounds, once per pulse.
     */
    private void shockPulse(ServerLevel server, AABB bounds) {
        for (var foe : server.getEntitiesOfClass(Monster.class, bounds, LivingEntity::isAlive))
            foe.hurt(server.damageSources().magic(), SHOCK_DAMAGE);
    }

    /** Whether water touches the bottom two layers of the bounds, sampled on a coarse grid. */
    private static boolean hullTouchesWater(ServerLevel server, AABB bounds) {
        int x0 = Mth.floor(bounds.minX), x1 = Mth.floor(bounds.maxX);
        int z0 = Mth.floor(bounds.minZ), z1 = Mth.floor(bounds.maxZ);
        int by = Mth.floor(bounds.minY);
        // The grid step is a span of at least one block divided by 8, so roughly 9 columns are
        // sampled per axis however large the hull is. For example, a 40-block span steps every 5
        // blocks.
        int sx = Math.max(1, (x1 - x0) / 8), sz = Math.max(1, (z1 - z0) / 8);
        var pos = new BlockPos.MutableBlockPos();
        // Water lying between sample columns on a large hull can be missed.
        for (int x = x0; x <= x1; x += sx) for (int z = z0; z <= z1; z += sz)
            for (int y = by; y <= by + 1; y++)
                if (server.getFluidState(pos.set(x, y, z)).is(FluidTags.WATER)) return true;
        return false;
    }

    private void runPulse(ServerLevel server) {
        FluidStack held = tank.getPrimaryHandler().getFluid();
        if (held.isEmpty()) { deactivate(server); return; }
        Optional<MixedPotionProcessor.Resolved> resolved = CreatePotionFluidAccess.resolve(held, DOSE_MB);
        List<MixedPotionComposition.Entry> entries = resolved.isEmpty() ? List.of() : resolved.get().composition().entries();
        // An empty or unresolvable blend turns everything off, the same as an empty tank.
        if (entries.isEmpty()) { deactivate(server); return; }

        // The vehicle's bounds when on a Sable vehicle, otherwise a box around the block.
        boolean sableLoaded = ModList.get().isLoaded("sable");
        Object vehicle = sableLoaded ? SableCloak.vehicle(this) : null;
        AABB bounds = sableLoaded ? SableCloak.boundsOf(vehicle) : null;
        if (bounds == null) bounds = new AABB(getBlockPos()).inflate(FALLBACK_RANGE);

        int available = held.getAmount();
        int drain = 0;

        // Crew layer.
        List<MixedPotionComposition.Entry> crewEntries = entries.stream()
                .filter(e -> {
                    Policy p = POLICY.get(e.effectId());
                    return p != null && p.crewShare();
                })
                .toList();
        if (!crewEntries.isEmpty()) {
            for (var living : server.getEntitiesOfClass(LivingEntity.class, bounds,
                    LivingEntity::isAffectedByPotions)) {
                // The crew layer stops at the first entity it can no longer pay for, so with low
                // fluid only some of the entities in the bounds are refreshed, in the order the
                // level returns them. For example, 12 mB pays for 2 entities at 5 mB each.
                if (drain + DRAIN_PER_ENTITY_MB > available) break;
                MixedPotionSprayEffects.applyHeldArea(living, crewEntries, REFRESH_TICKS);
                drain += DRAIN_PER_ENTITY_MB;
            }
        }

        // Row layer — first ingredient per row wins; for SCALE the largest share wins.
        Map<Row, String> requested = new LinkedHashMap<>();
        int bestScaleWeight = -1;
        for (MixedPotionComposition.Entry e : entries) {
            Policy p = POLICY.get(e.effectId());
            if (p == null || p.row() == null) continue;
            // Among scale entries, the one with the strictly largest amountMb wins, and ties keep
            // the earlier entry. Every other row keeps the first entry listed, through
            // putIfAbsent.
            if (p.row() == Row.SCALE) {
                if (e.amountMb() > bestScaleWeight) { bestScaleWeight = e.amountMb(); requested.put(Row.SCALE, e.effectId()); }
            } else {
                // The dilation factor is taken only from the entry that claims the row. It is set
                // even if the row is later dropped for lack of fluid, and it persists in the field
                // until another pulse overwrites it.
                if (requested.putIfAbsent(p.row(), e.effectId()) == null && p.row() == Row.TIME_DILATION)
                    dilationSlow = CustomEffectTicks.dilationFactor(e.amplifier());
            }
        }

        // Rows are granted in declaration order while fluid remains.
        EnumSet<Row> rows = EnumSet.noneOf(Row.class);
        boolean hullInWater = false;
        for (Row row : Row.values()) {
            if (!requested.containsKey(row)) continue;
            // Rows dropped here are removed from requested as well, so requested ends up holding
            // only granted rows. This is what lets rowEffectIds map each granted row to its effect
            // id.
            if (row.needsVehicle && vehicle == null) { requested.remove(row); continue; }
            if (row == Row.BUOYANCY) {
                // hullInWater is computed only when buoyancy is requested. Otherwise it stays
                // false when passed to the force refresh.
                hullInWater = hullTouchesWater(server, bounds);
                // Buoyancy only applies while the hull touches water.
                if (!hullInWater) { requested.remove(row); continue; }
            }
            // Photosynthesis needs daylight and sky access above the block.
            if (row == Row.PHOTOSYNTHESIS) {
                if (!server.isDay() || !server.canSeeSky(worldPosition.above())) { requested.remove(row); continue; }
            }
            // Rows are paid in declaration order after the crew layer has taken its share. A row
            // that does not fit is skipped, but cheaper rows later in the order can still be
            // granted.
            if (drain + row.drainMb > available) { requested.remove(row); continue; }
            // The cloak is granted only if marking succeeds. The drain check comes first, so an
            // unaffordable cloak is never marked.
            if (row == Row.CLOAK && !SableCloak.markCloaked(server, this)) { requested.remove(row); continue; }
            drain += row.drainMb;
            rows.add(row);
        }
        // The drain happens once, after all decisions are made. The total never exceeds the amount
        // held at the start of the pulse.
        if (drain > 0) tank.getPrimaryHandler().drain(drain, IFluidHandler.FluidAction.EXECUTE);
        // Photosynthesis adds a little of the held fluid back to the tank.
        if (rows.contains(Row.PHOTOSYNTHESIS))
            tank.getPrimaryHandler().fill(held.copyWithAmount(PHOTOSYNTHESIS_GAIN_MB), IFluidHandler.FluidAction.EXECUTE);
        if (rows.contains(Row.SHOCK)) shockPulse(server, bounds);

        if (sableLoaded) {
            refreshForces(server, vehicle, rows, hullInWater);
            refreshScale(server, vehicle, rows, requested.get(Row.SCALE));
        }
        // Time dilation dropped: release the projectiles it slowed.
        if (activeRows.contains(Row.TIME_DILATION) && !rows.contains(Row.TIME_DILATION))
            CustomEffectTicks.releaseDilatedIn(server, bounds.inflate(8));
        // Ram dropped: wipe the arming state so a re-add arms fresh.
        if (activeRows.contains(Row.RAM) && !rows.contains(Row.RAM)) {
            insideLastTick.clear();
            ramCooldowns.clear();
            ramPrimed = false;
        }
        // Purge expired cooldowns so the map can't grow without bound.
        long now = server.getGameTime();
        // Cooldowns expire strictly after their stored tick. An entry equal to now is kept one
        // more pulse; it no longer blocks hits, because the check is gate > now.
        ramCooldowns.values().removeIf(t -> t < now);

        // Clients are only synced when the row set changes. rowEffectIds follows Row declaration
        // order because EnumSet iterates that way.
        if (!rows.equals(activeRows)) {
            activeRows = rows;
            rowEffectIds = rows.stream().map(requested::get).toList();
            sendData();
        }
    }

    /**
     * Sends the force rows this block grants to the vehicle as a bit set.
     */
    private void refreshForces(ServerLevel server, Object vehicle, EnumSet<Row> rows, boolean hullInWater) {
        int bits = 0;
        if (rows.contains(Row.HOVER)) bits |= 1;
        if (rows.contains(Row.MOON_GRAVITY)) bits |= 2;
        if (rows.contains(Row.CLIMB)) bits |= 4;
        if (rows.contains(Row.HEAVY)) bits |= 8;
        if (rows.contains(Row.BUOYANCY)) bits |= 16;
        SableManifoldForces.refresh(server, worldPosition, vehicle, bits, hullInWater);
    }

    private void refreshScale(ServerLevel server, Object vehicle, EnumSet<Row> rows, String scaleId) {
        if (rows.contains(Row.SCALE) && scaleId != null)
            SableVehicleScale.refresh(server, worldPosition, vehicle, SCALE_BY_EFFECT.getOrDefault(scaleId, 1.0));
        else
            SableVehicleScale.clear(server, worldPosition);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // The tag is omitted when no rows are active. read treats a missing tag as empty, so the
        // client clears its row list.
        if (!rowEffectIds.isEmpty()) {
            ListTag rows = new ListTag();
            for (String id : rowEffectIds) rows.add(StringTag.valueOf(id));
            tag.put("ActiveRows", rows);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A missing key yields an empty list, which clears any rows from an earlier sync.
        ListTag rows = tag.getList("ActiveRows", Tag.TAG_STRING);
        // Only effect ids are restored. activeRows is rebuilt by the next server pulse.
        rowEffectIds = rows.isEmpty() ? List.of() : rows.stream().map(Tag::getAsString).toList();
    }

    /** Tooltip: the standard tank readout plus the active rows. */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CreateLang.translate("gui.goggles.fluid_container").forGoggles(tooltip);
        FluidStack held = storedFluid();
        if (held.isEmpty()) {
            CreateLang.translate("gui.goggles.fluid_container.capacity").add(CreateLang.text("0"))
                    .style(ChatFormatting.GOLD).forGoggles(tooltip, 1);
        } else {
            CreateLang.fluidName(held).style(ChatFormatting.GRAY).forGoggles(tooltip, 1);
            CreateLang.text(held.getAmount() + "mB").style(ChatFormatting.GOLD).forGoggles(tooltip, 2);
            tooltip.addAll(MixedPotionTooltip.lines(NeoForgeFluidStackAdapter.customData(held), held.getAmount(), false));
        }
        if (!rowEffectIds.isEmpty()) {
            String label = rowEffectIds.stream()
                    .map(id -> Component.translatable("effect." + id.replace(':', '.')).getString())
                    .collect(Collectors.joining(", "));
            CreateLang.translate("gui.create_potioneering.goggles.manifold_rows", label)
                    .style(ChatFormatting.AQUA).forGoggles(tooltip, 1);
        }
        return true;
    }
}
