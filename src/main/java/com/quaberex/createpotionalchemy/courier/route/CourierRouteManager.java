package com.quaberex.createpotionalchemy.courier.route;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of every assigned courier route, stored in the overworld
 * {@link SavedData} so it survives restarts and is shared across dimensions.
 *
 * <p>Routes are keyed by the allay's UUID and live here whether or not the
 * allay is currently loaded.
 */
public class CourierRouteManager extends SavedData {
    /**
     * Key for the file under the overworld's data storage; changing it orphans existing saved
     * routes.
     */
    public static final String DATA_NAME = "create_potioneering_courier_routes";

    /** What a post removal cascaded into, for the caller to consume. */
    public record PostRemoval(@Nullable UUID allayId, @Nullable UUID ownerId, int removedPoint,
                              boolean routeEmptied, ItemStack strandedCargo) {
        public static final PostRemoval NONE = new PostRemoval(null, null, 0, false, ItemStack.EMPTY);

        public boolean removedAnything() { return removedPoint != 0; }
    }

    private final Map<UUID, CourierRoute> routes = new HashMap<>();
    /** Items buffered per post. Persisted. */
    private final Map<GlobalPos, List<ItemStack>> deliveryBuffers = new HashMap<>();
    /** Counter for auto-named posts ("Post N"), shared across the world. */
    private int nextPostNumber = 1;

    public static CourierRouteManager get(MinecraftServer server) {
        // Always the overworld's storage, so every dimension shares one instance.
        return server.overworld().getDataStorage().computeIfAbsent(factory(), DATA_NAME);
    }

    private static SavedData.Factory<CourierRouteManager> factory() {
        return new SavedData.Factory<>(CourierRouteManager::new, CourierRouteManager::load, null);
    }

    @Nullable
    public CourierRoute getRoute(UUID allayId) {
        return routes.get(allayId);
    }

    public Collection<CourierRoute> routes() {
        // A live view of the map; adding or removing routes while iterating it will fail.
        return routes.values();
    }

    /** Assign (or overwrite) the post at a given point on this allay's route. */
    public CourierRoute assignPoint(UUID allayId, @Nullable UUID owner, String species,
                                    @Nullable Collection<String> aspects, int routePoint, GlobalPos pos) {
        // Creates the route on first assignment; later calls overwrite owner and species, but null
        // or empty aspects keep the old set.
        CourierRoute route = routes.computeIfAbsent(allayId, CourierRoute::new);
        route.setOwnerId(owner);
        route.setSpecies(species);
        route.setAspects(aspects);
        route.setPoint(routePoint, pos);
        route.clearLegPathCache(); // topology changed
        setDirty();
        return route;
    }

    /**
     * Drop the point at this position on whichever route holds it, invalidate that
     * route's leg cache, and remove the route entirely if it's now empty (reporting
     * any stranded cargo).
     */
    public PostRemoval removePostAt(GlobalPos pos) {
        // Stops at the first route holding this post, so a position is expected to belong to at
        // most one route.
        for (CourierRoute route : routes.values()) {
            int removed = route.removePointAt(pos);
            if (removed == 0) {
                continue;
            }
            boolean emptied = route.isEmpty();
            if (emptied) {
                // Removing here is done just before returning, so the loop never continues over
                // the changed map.
                routes.remove(route.getAllayId());
            } else {
                route.clearLegPathCache();
            }
            setDirty();
            // Cargo is read from the route even after it has been dropped from the map, so a
            // removed route's items can still be handed back.
            return new PostRemoval(route.getAllayId(), route.getOwnerId(), removed, emptied, route.getCargo());
        }
        return PostRemoval.NONE;
    }

    @Nullable
    public CourierRoute removeRoute(UUID allayId) {
        CourierRoute removed = routes.remove(allayId);
        if (removed != null) {
            setDirty();
        }
        return removed;
    }

    /** Mark the data dirty after a route was mutated in place. */
    public void markDirty() {
        setDirty();
    }

    /** The next globally-unique auto post name ("Post N"), bumping the counter. */
    public String allocatePostName() {
        // The counter only grows; names are never reused, even after a post is removed.
        String name = "Post " + nextPostNumber++;
        setDirty();
        return name;
    }

    /** The lowest auto route name ("Route N") not already taken by a route. */
    public String allocateRouteName() {
        Set<String> used = new HashSet<>();
        for (CourierRoute route : routes.values()) {
            used.add(route.getRouteName());
        }

        int n = 1;
        // Picks the lowest free number, e.g. with "Route 1" and "Route 3" taken it returns "Route
        // 2"; names can be reused after a route is removed.
        while (used.contains("Route " + n)) {
            n++;
        }

        setDirty();
        return "Route " + n;
    }

    /** True if items are buffered at this post. */
    public boolean hasBuffer(GlobalPos pos) {
        List<ItemStack> items = deliveryBuffers.get(pos);
        return items != null && !items.isEmpty();
    }

    /** True if any post holds buffered items. */
    public boolean hasAnyBuffers() {
        return !deliveryBuffers.isEmpty();
    }

    /** Every post position currently holding buffered items. */
    public java.util.Set<GlobalPos> bufferedPositions() {
        return new java.util.HashSet<>(deliveryBuffers.keySet());
    }

    /** The buffered items at this post. Empty if none. */
    public List<ItemStack> bufferItems(GlobalPos pos) {
        List<ItemStack> items = deliveryBuffers.get(pos);
        // Returns the stored list itself, not a copy; setBufferItems is the way to change it.
        return items == null ? List.of() : items;
    }

    /** Buffer a copy of a delivery at this post; empty stacks are ignored. */
    public void bufferDelivery(GlobalPos pos, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        // Copies the stack so the caller's later changes to it do not alter what is buffered.
        deliveryBuffers.computeIfAbsent(pos, key -> new ArrayList<>()).add(stack.copy());
        setDirty();
    }

    /** Replace a post's buffer with exactly these items, dropping empties; an empty result clears the entry. */
    public void setBufferItems(GlobalPos pos, List<ItemStack> remaining) {
        List<ItemStack> kept = new ArrayList<>();
        for (ItemStack stack : remaining) {
            if (!stack.isEmpty()) {
                // Kept stacks are stored as given, not copied.
                kept.add(stack);
            }
        }
        if (kept.isEmpty()) {
            deliveryBuffers.remove(pos);
        } else {
            deliveryBuffers.put(pos, kept);
        }
        setDirty();
    }

    /** Empty and return a post's buffer. */
    public List<ItemStack> removeBuffer(GlobalPos pos) {
        List<ItemStack> items = deliveryBuffers.remove(pos);
        if (items != null) {
            setDirty();
            return items;
        }
        return List.of();
    }

    public static CourierRouteManager load(CompoundTag tag, HolderLookup.Provider registries) {
        CourierRouteManager manager = new CourierRouteManager();
        // Clamped to at least 1 so a missing key (read as 0) still starts post names at "Post 1".
        manager.nextPostNumber = Math.max(1, tag.getInt("NextPostNumber"));
        ListTag list = tag.getList("Routes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CourierRoute route = CourierRoute.load(list.getCompound(i), registries);
            manager.routes.put(route.getAllayId(), route);
        }
        ListTag buffers = tag.getList("DeliveryBuffers", Tag.TAG_COMPOUND);
        for (int i = 0; i < buffers.size(); i++) {
            CompoundTag entry = buffers.getCompound(i);
            ResourceKey<Level> dim = ResourceKey.create(
                    Registries.DIMENSION, ResourceLocation.parse(entry.getString("Dim")));
            GlobalPos pos = GlobalPos.of(dim, BlockPos.of(entry.getLong("Pos")));
            List<ItemStack> items = new ArrayList<>();
            ListTag itemList = entry.getList("Items", Tag.TAG_COMPOUND);
            for (int j = 0; j < itemList.size(); j++) {
                ItemStack stack = ItemStack.parseOptional(registries, itemList.getCompound(j));
                if (!stack.isEmpty()) {
                    items.add(stack);
                }
            }
            // Posts whose items all failed to parse get no entry, keeping hasAnyBuffers limited to
            // posts that actually hold items.
            if (!items.isEmpty()) {
                manager.deliveryBuffers.put(pos, items);
            }
        }
        return manager;
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("NextPostNumber", nextPostNumber);
        ListTag list = new ListTag();
        for (CourierRoute route : routes.values()) {
            list.add(route.save(registries));
        }
        tag.put("Routes", list);
        ListTag buffers = new ListTag();
        for (Map.Entry<GlobalPos, List<ItemStack>> entry : deliveryBuffers.entrySet()) {
            CompoundTag bufferTag = new CompoundTag();
            bufferTag.putString("Dim", entry.getKey().dimension().location().toString());
            bufferTag.putLong("Pos", entry.getKey().pos().asLong());
            ListTag itemList = new ListTag();
            for (ItemStack stack : entry.getValue()) {
                if (!stack.isEmpty()) {
                    itemList.add(stack.save(registries));
                }
            }
            bufferTag.put("Items", itemList);
            buffers.add(bufferTag);
        }
        tag.put("DeliveryBuffers", buffers);
        return tag;
    }
}
