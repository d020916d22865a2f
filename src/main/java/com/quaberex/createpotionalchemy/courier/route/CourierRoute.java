package com.quaberex.createpotionalchemy.courier.route;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The authored route for one allay: an ordered list of points, the allay's
 * living state, its cargo, and a per-leg path cache.
 *
 * <p>This is truth about a <em>route</em>, not the allay. Everything except the
 * transient fields round-trips through {@link #save}/{@link #load}.
 */
public class CourierRoute {
    private final UUID allayId;
    @Nullable private UUID ownerId;          // player who assigned the route
    private String species = "minecraft:allay"; // entity type id of this allay
    private String routeName = "";            // player-facing route name ("" = not yet named)
    private final Set<String> aspects = new LinkedHashSet<>();

    /**
     * Keyed by 1-based point number; a TreeMap so iteration, nextPoint and save all walk points in
     * ascending order even when numbers are sparse.
     */
    private final TreeMap<Integer, GlobalPos> points = new TreeMap<>();
    /**
     * Defaults to 1 so a fresh route starts at the first post; 0 is never a valid point number
     * here.
     */
    private int currentPoint = 1;
    /**
     * 0 means no destination chosen yet.
     */
    private int destinationPoint = 0;
    private CourierState state = CourierState.IDLE_AT_POST;

    /** Item cargo in flight. May be empty. */
    private ItemStack cargo = ItemStack.EMPTY;
    /** Fluid cargo in flight, as NBT. Empty compound when none. */
    private CompoundTag fluidCargo = new CompoundTag();
    /** True while the cargo is being carried back. */
    private boolean returningCargo = false;

    /** Ticks elapsed along the current hop path. */
    private int progressTicks = 0;
    /** Total ticks for the current hop. */
    private int hopTotalTicks = 0;
    /** The computed path of the current hop. */
    private List<Vec3> hopPath = new ArrayList<>();
    /** Generic countdown timer. */
    private int timer = 0;
    /** Try-to-depart back-off ticks. Not persisted. */
    private transient int departBlockedCooldown = 0;
    /** Consecutive departure blockages at this leg; reset when the leg cache is cleared. Not persisted. */
    private transient int departBlockedStreak = 0;

    /** Cached hop paths keyed by source point index. */
    private final transient Map<Integer, List<Vec3>> legPathCache = new HashMap<>();

    /** The doors bridging the live hop. Not persisted. */
    private transient List<BlockPos> hopDoors = List.of();
    /** Dimension the hop doors live in. Not persisted. */
    private transient ResourceKey<Level> hopDoorDimension;

    public CourierRoute(UUID allayId) {
        this.allayId = allayId;
    }

    public List<BlockPos> getHopDoors() {
        return hopDoors;
    }

    @Nullable
    public ResourceKey<Level> getHopDoorDimension() {
        return hopDoorDimension;
    }

    public void setHopDoors(ResourceKey<Level> dimension, List<BlockPos> doors) {
        this.hopDoorDimension = dimension;
        this.hopDoors = List.copyOf(doors);
    }

    public void clearHopDoors() {
        this.hopDoors = List.of();
        this.hopDoorDimension = null;
    }

    public UUID getAllayId() {
        return allayId;
    }

    @Nullable
    public UUID getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(@Nullable UUID ownerId) {
        this.ownerId = ownerId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName == null ? "" : routeName;
    }

    public String getSpecies() {
        return species;
    }

    public void setSpecies(String species) {
        this.species = species == null ? "minecraft:allay" : species;
    }

    /** A copy of this route's aspects. */
    public List<String> getAspects() {
        return new ArrayList<>(aspects);
    }

    public void setAspects(@Nullable Collection<String> newAspects) {
        if (newAspects == null || newAspects.isEmpty()) {
            return; // null or empty keeps the current aspects
        }
        aspects.clear();
        aspects.addAll(newAspects);
    }

    // --- points ---------------------------------------------------------

    /** Assign a post at an explicit point; re-numbers nothing, so points may be sparse. */
    public void setPoint(int point, GlobalPos pos) {
        points.put(point, pos);
    }

    /** Remove a post. Caller is responsible for repacking if desired. */
    public void removePoint(int point) {
        points.remove(point);
    }

    /** Remove whichever post sits at this global position; returns the point it was, or 0 if none. */
    public int removePointAt(GlobalPos pos) {
        // Returns straight after the single removal, so mutating the map inside the loop never
        // reaches the next iteration; only the lowest-numbered match is removed.
        for (Map.Entry<Integer, GlobalPos> entry : points.entrySet()) {
            if (entry.getValue().equals(pos)) {
                int point = entry.getKey();
                points.remove(point);
                return point;
            }
        }
        return 0;
    }

    @Nullable
    public GlobalPos getPoint(int point) {
        return points.get(point);
    }

    public int pointCount() {
        return points.size();
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    /** True if points are exactly {1..N} with no gaps. */
    public boolean isContiguousFromOne() {
        int expected = 1;
        for (int point : points.keySet()) {
            if (point != expected) {
                return false;
            }
            expected++;
        }
        // An empty route has nothing to be contiguous, so it reports false rather than true.
        return !points.isEmpty();
    }

    /** True if every point is in the same dimension. */
    public boolean allSameDimension() {
        ResourceKey<Level> dim = null;
        for (GlobalPos pos : points.values()) {
            if (dim == null) {
                dim = pos.dimension();
            } else if (!dim.equals(pos.dimension())) {
                return false;
            }
        }
        // Vacuously true for zero or one point; isStructurallyValid covers those cases with its
        // size check.
        return true;
    }

    /**
     * A runnable route needs at least two posts numbered exactly 1..N in one dimension, e.g.
     * {1,2,3} passes but {1,3} or a single post fails.
     */
    public boolean isStructurallyValid() {
        return points.size() >= 2 && isContiguousFromOne() && allSameDimension();
    }

    /** The point number a post sits at, or 0 if it isn't on this route. */
    public int indexOfPos(GlobalPos pos) {
        for (Map.Entry<Integer, GlobalPos> entry : points.entrySet()) {
            if (entry.getValue().equals(pos)) {
                return entry.getKey();
            }
        }
        return 0;
    }

    /** Swap the posts at two point numbers; returns false (no change) if either is unoccupied or they're equal. */
    public boolean swapPoints(int pointA, int pointB) {
        GlobalPos posA = points.get(pointA);
        GlobalPos posB = points.get(pointB);
        if (posA == null || posB == null || pointA == pointB) {
            return false;
        }
        points.put(pointA, posB);
        points.put(pointB, posA);
        // Only swaps of two existing, distinct points reach this, so a rejected swap leaves the
        // cache intact.
        clearLegPathCache(); // point contents changed — any cached leg is stale
        return true;
    }

    /** Re-number the points 1..N in their current order, closing any gaps, and clear the leg cache. */
    public void repack() {
        // Copied out before clearing because values() is a live view; order follows the old
        // ascending keys, e.g. {2,5,9} becomes {1,2,3}.
        List<GlobalPos> ordered = new ArrayList<>(points.values());
        points.clear();
        int index = 1;
        for (GlobalPos pos : ordered) {
            points.put(index++, pos);
        }
        clearLegPathCache();
    }

    /** Reset live travel state to a fresh start at point 1 (does not touch assignment data). */
    public void resetLiveState() {
        // Does not clear cargo, fluid cargo, the leg cache or hop doors; only travel progress and
        // state restart.
        currentPoint = 1;
        destinationPoint = 0;
        progressTicks = 0;
        hopTotalTicks = 0;
        hopPath = new ArrayList<>();
        timer = 0;
        returningCargo = false;
        // Restarts at CHECK_SENDING_SLOT rather than the field default IDLE_AT_POST.
        state = CourierState.CHECK_SENDING_SLOT;
    }

    // --- navigation -----------------------------------------------------

    /** The next point numerically, wrapping N->1. Returns 0 if there are no points. */
    public int nextPoint(int current) {
        if (points.isEmpty()) {
            return 0;
        }
        // higherKey skips gaps, so with points {1,4,7} the successor of 4 is 7 and of 7 is 1; a
        // current value not on the route still finds the next larger key.
        Integer higher = points.higherKey(current);
        return higher != null ? higher : points.firstKey();
    }

    // --- runtime --------------------------------------------------------

    public int getCurrentPoint() {
        return currentPoint;
    }

    public void setCurrentPoint(int currentPoint) {
        this.currentPoint = currentPoint;
    }

    public int getDestinationPoint() {
        return destinationPoint;
    }

    public void setDestinationPoint(int destinationPoint) {
        this.destinationPoint = destinationPoint;
    }

    public CourierState getState() {
        return state;
    }

    public void setState(CourierState state) {
        this.state = state;
    }

    public ItemStack getCargo() {
        return cargo;
    }

    public void setCargo(ItemStack cargo) {
        this.cargo = cargo == null ? ItemStack.EMPTY : cargo;
    }

    public boolean hasCargo() {
        return !cargo.isEmpty();
    }

    public CompoundTag getFluidCargo() {
        return fluidCargo;
    }

    public void setFluidCargo(CompoundTag fluidCargo) {
        this.fluidCargo = fluidCargo == null ? new CompoundTag() : fluidCargo;
    }

    public boolean isReturningCargo() {
        return returningCargo;
    }

    public void setReturningCargo(boolean returningCargo) {
        this.returningCargo = returningCargo;
    }

    public int getProgressTicks() {
        return progressTicks;
    }

    public void setProgressTicks(int progressTicks) {
        this.progressTicks = progressTicks;
    }

    public int getHopTotalTicks() {
        return hopTotalTicks;
    }

    public void setHopTotalTicks(int hopTotalTicks) {
        this.hopTotalTicks = hopTotalTicks;
    }

    public List<Vec3> getHopPath() {
        // Returns a copy so callers cannot change the stored hop path.
        return new ArrayList<>(hopPath);
    }

    public void setHopPath(List<Vec3> hopPath) {
        // Stores a copy so later changes to the caller's list do not leak in.
        this.hopPath = new ArrayList<>(hopPath);
    }

    @Nullable
    public List<Vec3> cachedLegPath(int sourcePoint) {
        return legPathCache.get(sourcePoint);
    }

    public void cacheLegPath(int sourcePoint, List<Vec3> path) {
        // Stores a copy; the list handed back by cachedLegPath is the cached one itself.
        legPathCache.put(sourcePoint, new ArrayList<>(path));
    }

    public void clearLegPathCache() {
        legPathCache.clear();
        // Clearing the cache also restarts the departure blockage count, since a new leg layout
        // gets a fresh run of attempts.
        departBlockedStreak = 0;
    }

    /** Consecutive departure blockages at this leg (not persisted). */
    public int getDepartBlockedStreak() {
        return departBlockedStreak;
    }

    public void setDepartBlockedStreak(int streak) {
        this.departBlockedStreak = streak;
    }

    public int getDepartBlockedCooldown() {
        return departBlockedCooldown;
    }

    public void setDepartBlockedCooldown(int departBlockedCooldown) {
        this.departBlockedCooldown = departBlockedCooldown;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    /** Fraction in [0,1] of current hop progress made. */
    public float progressFraction() {
        // Guards a zero total to avoid dividing by zero and clamps overshoot, e.g. 30 of 20 ticks
        // gives 1.0 and 5 of 20 gives 0.25.
        return hopTotalTicks <= 0 ? 0f : Math.min(1f, (float) progressTicks / (float) hopTotalTicks);
    }

    // --- persistence ----------------------------------------------------

    public CompoundTag save(HolderLookup.Provider registries) {
        // Transient fields (leg cache, hop doors, departure cooldown and streak) are not written
        // and come back at their defaults after load.
        CompoundTag tag = new CompoundTag();
        tag.putUUID("AllayId", allayId);
        if (ownerId != null) {
            tag.putUUID("OwnerId", ownerId);
        }
        tag.putString("Species", species);
        tag.putString("RouteName", routeName);
        ListTag aspectList = new ListTag();
        for (String aspect : aspects) {
            aspectList.add(StringTag.valueOf(aspect));
        }
        tag.put("Aspects", aspectList);
        ListTag pointList = new ListTag();
        for (Map.Entry<Integer, GlobalPos> entry : points.entrySet()) {
            CompoundTag pointTag = new CompoundTag();
            pointTag.putInt("Point", entry.getKey());
            pointTag.putString("Dim", entry.getValue().dimension().location().toString());
            // Position packed into one long via BlockPos.asLong and unpacked by BlockPos.of in
            // load.
            pointTag.putLong("Pos", entry.getValue().pos().asLong());
            pointList.add(pointTag);
        }
        tag.put("Points", pointList);
        tag.putInt("CurrentPoint", currentPoint);
        tag.putInt("DestinationPoint", destinationPoint);
        tag.putString("State", state.name());
        tag.putInt("ProgressTicks", progressTicks);
        tag.putInt("HopTotalTicks", hopTotalTicks);
        ListTag hopPathTag = new ListTag();
        for (Vec3 point : hopPath) {
            CompoundTag pointTag = new CompoundTag();
            pointTag.putDouble("X", point.x);
            pointTag.putDouble("Y", point.y);
            pointTag.putDouble("Z", point.z);
            hopPathTag.add(pointTag);
        }
        tag.put("HopPath", hopPathTag);
        tag.putInt("Timer", timer);
        // Empty cargo is omitted; load treats a missing key as ItemStack.EMPTY.
        if (!cargo.isEmpty()) {
            tag.put("Cargo", cargo.save(registries));
        }
        tag.putBoolean("ReturningCargo", returningCargo);
        if (!fluidCargo.isEmpty()) {
            tag.put("FluidCargo", fluidCargo);
        }
        return tag;
    }

    public static CourierRoute load(CompoundTag tag, HolderLookup.Provider registries) {
        // Fields are assigned directly rather than through setters, so the setters' null fallbacks
        // and the aspect-keeping rule in setAspects are bypassed.
        CourierRoute route = new CourierRoute(tag.getUUID("AllayId"));
        route.ownerId = tag.hasUUID("OwnerId") ? tag.getUUID("OwnerId") : null;
        // A missing key reads as an empty string here, not the default species.
        route.species = tag.getString("Species");
        route.routeName = tag.getString("RouteName");
        ListTag aspectList = tag.getList("Aspects", Tag.TAG_STRING);
        for (int i = 0; i < aspectList.size(); i++) {
            route.aspects.add(aspectList.getString(i));
        }
        ListTag pointList = tag.getList("Points", Tag.TAG_COMPOUND);
        for (int i = 0; i < pointList.size(); i++) {
            CompoundTag pointTag = pointList.getCompound(i);
            ResourceKey<Level> dim = ResourceKey.create(
                    Registries.DIMENSION, ResourceLocation.parse(pointTag.getString("Dim")));
            GlobalPos pos = GlobalPos.of(dim, BlockPos.of(pointTag.getLong("Pos")));
            route.points.put(pointTag.getInt("Point"), pos);
        }
        // Missing keys read as 0, so an old tag without CurrentPoint loads with currentPoint 0,
        // not the constructor's 1.
        route.currentPoint = tag.getInt("CurrentPoint");
        route.destinationPoint = tag.getInt("DestinationPoint");
        route.state = parseState(tag.getString("State"));
        route.progressTicks = tag.getInt("ProgressTicks");
        route.hopTotalTicks = tag.getInt("HopTotalTicks");
        ListTag hopPathTag = tag.getList("HopPath", Tag.TAG_COMPOUND);
        for (int i = 0; i < hopPathTag.size(); i++) {
            CompoundTag pointTag = hopPathTag.getCompound(i);
            route.hopPath.add(new Vec3(pointTag.getDouble("X"), pointTag.getDouble("Y"), pointTag.getDouble("Z")));
        }
        route.timer = tag.getInt("Timer");
        route.cargo = tag.contains("Cargo") ? ItemStack.parseOptional(registries, tag.getCompound("Cargo")) : ItemStack.EMPTY;
        route.returningCargo = tag.getBoolean("ReturningCargo");
        route.fluidCargo = tag.contains("FluidCargo") ? tag.getCompound("FluidCargo") : new CompoundTag();
        return route;
    }

    /**
     * Unknown or missing state names fall back to IDLE_AT_POST instead of failing the whole load.
     */
    private static CourierState parseState(String name) {
        try {
            return CourierState.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return CourierState.IDLE_AT_POST;
        }
    }
}
