/*
 * Keeps a static map of cloaked Sable sub-level groups, each keyed by the id of the sub-level a
 * lookup first landed on and holding that sub-level plus its connected chain. Cloaked living
 * entities (every RESOLVE_INTERVAL ticks) and markCloaked callers refresh a group's members and
 * reset its ttl. Each server tick then counts ttl down, drops expired groups, flattens the rest
 * into a member-to-group-index map and broadcasts it only when it differs from the last one sent.
 * All Sable access goes through reflection, probed once in companionAvailable, and any failure
 * quietly yields null or false.
 */
package com.quaberex.createpotionalchemy.neoforge.compat.sable;

import com.quaberex.createpotionalchemy.neoforge.CloakSableSync;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;

import dev.ryanhcode.sable.mixinterface.entity.entities_stick_sublevels.EntityStickExtension;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Position;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server-side core of the cloak effect on Sable sub-levels. Tracks which sub-level groups carry a
 * cloaked entity or block entity, counts down each group's lifetime, and syncs the membership map
 * to clients.
 */
public final class SableCloak {

    private SableCloak() {
    }

    /** Cloaked entities resolve their sub-level once every this many ticks. */
    private static final int RESOLVE_INTERVAL = 10;
    /** Ticks a group stays cloaked after its last refresh. */
    private static final int GROUP_TTL = 40;

    /**
     * Two cloaked things on different sub-levels of one chain create two groups with the same
     * members; in the flattened map such a member takes the index of whichever group is iterated
     * last.
     */
    private static final Map<UUID, Group> GROUPS = new HashMap<>();
    /**
     * Immutable snapshot of the last broadcast, also replayed to players who log in; it starts
     * empty, so nothing is sent until a group first appears.
     */
    private static Map<UUID, Integer> lastSent = Map.of();
    /**
     * Null means Sable has not been probed yet; after the probe it caches the result for the rest
     * of the run.
     */
    private static Boolean available;

    private static Object companion;
    private static Method getContaining;
    private static Method getContainingAt;
    private static Method getAllIntersecting;
    private static Constructor<?> boundingBoxCtor;
    private static Method getUniqueId;
    private static Class<?> subLevelClass;
    private static Method getConnectedChain;
    private static Method subLevelUniqueId;

    /** Resolve a block entity to its sub-level (null when not on one). */
    private static Method getContainingBlockEntity;
    /**
     * Set once the block-entity overload cannot be found, so the lookup is not retried on every
     * call.
     */
    private static boolean blockEntityLookupFailed;

    /** Bounding box accessors of a sub-level, resolved lazily. */
    private static Method accessBoundingBox;
    private static Method boxMinX, boxMinY, boxMinZ, boxMaxX, boxMaxY, boxMaxZ;
    /**
     * Set when the bounding-box accessors cannot be resolved, so boundsOf returns null without
     * retrying.
     */
    private static boolean boundsLookupFailed;

    private static final class Group {
        final Set<UUID> members = new LinkedHashSet<>();
        int ttl;
    }

    /**
     * Groups only expire and sync through onServerTick, so without these listeners a group added
     * by markCloaked would never count down or reach clients.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(SableCloak::onEntityTick);
        NeoForge.EVENT_BUS.addListener(SableCloak::onServerTick);
        NeoForge.EVENT_BUS.addListener(SableCloak::onLogin);
    }

    private static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living) || living.level().isClientSide) return;
        // With a 10-tick interval and a 40-tick ttl, a cloaked entity refreshes its group about
        // four times per lifetime, so one failed resolve does not drop the cloak.
        if (living.tickCount % RESOLVE_INTERVAL != 0) return;
        if (!living.hasEffect(ModEffects.CLOAK)) return;

        Object access = containing(living);
        if (access == null) return;
        UUID uuid = uniqueIdOf(access);
        if (uuid == null) return;

        // Connected sub-levels cloak together as one group.
        Set<UUID> members = new LinkedHashSet<>();
        members.add(uuid);
        collectChain(access, members);

        // Members are cleared and refilled rather than merged, so sub-levels that have
        // disconnected from the chain leave the group on the next refresh.
        Group group = GROUPS.computeIfAbsent(uuid, id -> new Group());
        group.members.clear();
        group.members.addAll(members);
        group.ttl = GROUP_TTL;
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        // After the last group expires, lastSent is still non-empty, so one more pass runs and
        // broadcasts the empty map before the early return takes over.
        if (GROUPS.isEmpty() && lastSent.isEmpty()) return;
        // Decrementing before removal means a group refreshed to 40 is removed on the 40th server
        // tick with no further refresh.
        GROUPS.values().forEach(g -> g.ttl--);
        GROUPS.values().removeIf(g -> g.ttl <= 0);

        // Maps every member sub-level to the index of its group.
        Map<UUID, Integer> now = new HashMap<>();
        // Indexes follow HashMap iteration order, so they can shift when groups come or go; such a
        // shift alone changes the map and triggers a rebroadcast.
        int index = 0;
        for (Group group : GROUPS.values()) {
            for (UUID member : group.members) now.put(member, index);
            index++;
        }
        // Map equality compares contents, so the broadcast fires only when membership or indexes
        // actually change.
        if (!now.equals(lastSent)) {
            lastSent = Map.copyOf(now);
            CloakSableSync.broadcast(lastSent);
        }
    }

    /** Cloak the sub-level group carrying {@code be}; false when it isn't on a sub-level. */
    public static boolean markCloaked(ServerLevel world, BlockEntity be) {
        // Same grouping as the entity path; callers must call this again within GROUP_TTL ticks to
        // keep the sub-level cloaked.
        Object access = containingBlockEntity(be);
        if (access == null) return false;
        UUID uuid = uniqueIdOf(access);
        if (uuid == null) return false;
        Set<UUID> members = new LinkedHashSet<>();
        members.add(uuid);
        collectChain(access, members);
        Group group = GROUPS.computeIfAbsent(uuid, id -> new Group());
        group.members.clear();
        group.members.addAll(members);
        group.ttl = GROUP_TTL;
        return true;
    }

    /** Opaque sub-level handle for {@code be} (null off a sub-level). */
    public static Object vehicle(BlockEntity be) {
        return containingBlockEntity(be);
    }

    /** Padded world-space bounds of {@code be}'s sub-level, or null. */
    public static net.minecraft.world.phys.AABB vehicleBounds(BlockEntity be) {
        return boundsOf(containingBlockEntity(be));
    }

    /** Opaque sub-level handle for {@code entity} (null off a sub-level). */
    public static Object vehicleOf(Entity entity) {
        return containing(entity);
    }

    /** Padded world-space bounds of {@code access}, or null. */
    public static net.minecraft.world.phys.AABB boundsOf(Object access) {
        // Padding is 0.75 on each horizontal side, 0.5 below and 2.5 above; for example a box
        // spanning y 0 to 4 becomes y -0.5 to 6.5.
        if (access == null || !boundsLookupReady()) return null;
        try {
            Object box = accessBoundingBox.invoke(access);
            if (box == null) return null;
            return new net.minecraft.world.phys.AABB(
                    ((Double) boxMinX.invoke(box)) - 0.75, ((Double) boxMinY.invoke(box)) - 0.5,
                    ((Double) boxMinZ.invoke(box)) - 0.75, ((Double) boxMaxX.invoke(box)) + 0.75,
                    ((Double) boxMaxY.invoke(box)) + 2.5, ((Double) boxMaxZ.invoke(box)) + 0.75);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    private static Object containingBlockEntity(BlockEntity be) {
        // Probing the companion first ensures the companion instance used in the invoke below is
        // set.
        if (be == null || !companionAvailable()) return null;
        if (getContainingBlockEntity == null) {
            if (blockEntityLookupFailed) return null;
            try {
                // This overload is resolved apart from companionAvailable, so its absence only
                // disables block-entity lookups, not the entity path.
                getContainingBlockEntity = Class.forName("dev.ryanhcode.sable.companion.SableCompanion")
                        .getMethod("getContaining", BlockEntity.class);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                blockEntityLookupFailed = true;
                return null;
            }
        }
        try {
            // A failed invocation returns null without setting the failed flag, so the next call
            // tries again.
            return getContainingBlockEntity.invoke(companion, be);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    private static boolean boundsLookupReady() {
        if (accessBoundingBox != null) return true;
        if (boundsLookupFailed) return false;
        try {
            // The accessors are resolved on first use, not in companionAvailable, so a missing
            // bounding-box API does not turn off the rest of the Sable lookups.
            Class<?> access = Class.forName("dev.ryanhcode.sable.companion.SubLevelAccess");
            accessBoundingBox = access.getMethod("boundingBox");
            Class<?> box = Class.forName("dev.ryanhcode.sable.companion.math.BoundingBox3dc");
            boxMinX = box.getMethod("minX");
            boxMinY = box.getMethod("minY");
            boxMinZ = box.getMethod("minZ");
            boxMaxX = box.getMethod("maxX");
            boxMaxY = box.getMethod("maxY");
            boxMaxZ = box.getMethod("maxZ");
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            boundsLookupFailed = true;
            return false;
        }
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Sends the current snapshot so a player joining mid-cloak sees it without waiting for the
        // next change.
        if (event.getEntity() instanceof ServerPlayer player && !lastSent.isEmpty()) {
            CloakSableSync.sendTo(player, lastSent);
        }
    }

    /**
     * Resolve the sub-level for {@code entity}: first via its plot position, then directly, then
     * via the first sub-level intersecting its padded bounding box.
     */
    private static Object containing(Entity entity) {
        if (!companionAvailable()) return null;
        try {
            // The plot position, taken from the mixin interface when the entity has one, is tried
            // first; otherwise the lookup falls back to the entity itself.
            Vec3 plot = plotPositionOf(entity);
            if (plot != null) {
                Object access = getContainingAt.invoke(companion, entity.level(), plot);
                if (access != null) return access;
            }
            Object access = getContaining.invoke(companion, entity);
            if (access != null) return access;
            // The query box is widened 0.75 horizontally and 0.5 vertically, then stretched 2
            // blocks down; an entity with feet at y 10 queries down to y 7.5, catching a sub-level
            // just beneath it.
            Object query = boundingBoxCtor.newInstance(entity.getBoundingBox().inflate(0.75, 0.5, 0.75).expandTowards(0, -2.0, 0));
            Object accesses = getAllIntersecting.invoke(companion, entity.level(), query);
            if (accesses instanceof Iterable<?> iterable) {
                // The first non-null result wins, in whatever order Sable returns the intersecting
                // sub-levels.
                for (Object candidate : iterable) {
                    if (candidate != null) return candidate;
                }
            }
            return null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // Any failure disables the Sable lookups.
            available = false;
            return null;
        }
    }

    private static Vec3 plotPositionOf(Entity entity) {
        if (entity instanceof EntityStickExtension stick) {
            return stick.sable$getPlotPosition();
        }
        return null;
    }

    private static UUID uniqueIdOf(Object access) {
        try {
            // A null id makes both callers give up without touching GROUPS.
            return (UUID) getUniqueId.invoke(access);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    /** Add the ids of every sub-level connected to {@code access}. */
    private static void collectChain(Object access, Set<UUID> out) {
        // Only actual SubLevel instances have a connected chain; any other access keeps just its
        // own id.
        if (subLevelClass == null || !subLevelClass.isInstance(access)) return;
        try {
            Object chain = getConnectedChain.invoke(null, access);
            if (chain instanceof Collection<?> col) {
                for (Object sub : col) {
                    out.add((UUID) subLevelUniqueId.invoke(sub));
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // Chain lookup failed — keep whatever is already in `out`.
        }
    }

    private static boolean companionAvailable() {
        // The cached answer is static, so once false every Sable lookup stays off until restart,
        // including after a failure inside containing.
        if (available != null) return available;
        try {
            Class<?> companionClass = Class.forName("dev.ryanhcode.sable.companion.SableCompanion");
            companion = companionClass.getField("INSTANCE").get(null);
            getContaining = companionClass.getMethod("getContaining", Entity.class);
            getContainingAt = companionClass.getMethod("getContaining", Level.class, Position.class);
            Class<?> boundingBox3dc = Class.forName("dev.ryanhcode.sable.companion.math.BoundingBox3dc");
            getAllIntersecting = companionClass.getMethod("getAllIntersecting", Level.class, boundingBox3dc);
            boundingBoxCtor = Class.forName("dev.ryanhcode.sable.companion.math.BoundingBox3d").getConstructor(AABB.class);
            Class<?> subLevelAccess = Class.forName("dev.ryanhcode.sable.companion.SubLevelAccess");
            getUniqueId = subLevelAccess.getMethod("getUniqueId");
            subLevelClass = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
            Class<?> helper = Class.forName("dev.ryanhcode.sable.api.SubLevelHelper");
            getConnectedChain = helper.getMethod("getConnectedChain", subLevelClass);
            subLevelUniqueId = subLevelClass.getMethod("getUniqueId");
            // Even with every method found, a null INSTANCE counts as unavailable.
            available = companion != null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            available = false;
        }
        return available;
    }
}
