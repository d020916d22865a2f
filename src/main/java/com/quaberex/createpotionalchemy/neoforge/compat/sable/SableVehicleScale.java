package com.quaberex.createpotionalchemy.neoforge.compat.sable;

import com.quaberex.createpotionalchemy.neoforge.ScaleSableSync;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3d;

/**
 * Server side scaling of Sable sub-levels. Sable scales a sub-level through its
 * {@code logicalPose().scale} vector followed by {@code updateBoundingBox()}.
 *
 * <p>Sable is optional, so every Sable type is reached by reflection; when the
 * lookup fails the class stays dormant and every call is a safe no-op.
 */
public final class SableVehicleScale {
    /** Ticks a position-keyed scale stays live without another refresh. */
    private static final int STATE_TTL = 50;

    /** A scale requested for a block position, expiring unless refreshed. */
    private static final class State {
        ServerLevel level;
        Object subLevel;
        double scale;
        long expiresAt;
    }

    /** The last scale the server actually wrote to a {@code SubLevel}. */
    private record Applied(Object subLevel, double scale) {}

    /** A pinned scale for a {@code SubLevel}, keyed by its UUID. */
    private record Pin(Object subLevel, double scale) {}

    private static final Map<GlobalPos, State> STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, Pin> OVERRIDES = new ConcurrentHashMap<>();
    /**
     * Touched only from the server tick thread, so it needs no concurrent map; it remembers what
     * was written so unchanged scales are not rewritten every tick.
     */
    private static final Map<UUID, Applied> APPLIED = new HashMap<>();
    /** UUID → scale last broadcast to clients. */
    private static Map<UUID, Float> lastSent = Map.of();

    /** {@code null} = not yet resolved; flips to {@code TRUE}/{@code FALSE} on first use. */
    private static Boolean ready;
    private static Method logicalPose;   // SubLevel.logicalPose()
    private static Method poseScale;     // Pose3dc.scale()
    private static Method subUniqueId;   // SubLevel.getUniqueId()
    private static Method subIsRemoved;  // SubLevel.isRemoved()
    private static Method subUpdateBounds; // SubLevel.updateBoundingBox()

    private SableVehicleScale() {}

    /** Registers the server tick and login listeners. */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(SableVehicleScale::onServerTick);
        NeoForge.EVENT_BUS.addListener(SableVehicleScale::onLogin);
    }

    /**
     * Stores or refreshes the scale requested at {@code pos}; a {@code null} sub-level or a scale of
     * 1 removes it instead.
     */
    public static void refresh(ServerLevel level, BlockPos pos, Object subLevel, double scale) {
        GlobalPos key = GlobalPos.of(level.dimension(), pos);
        if (subLevel == null || scale == 1.0) { STATES.remove(key); return; }
        State state = STATES.computeIfAbsent(key, k -> new State());
        state.level = level;
        state.subLevel = subLevel;
        state.scale = scale;
        state.expiresAt = level.getGameTime() + STATE_TTL;
    }

    /** Drops the scale requested at {@code pos}. */
    public static void clear(ServerLevel level, BlockPos pos) {
        STATES.remove(GlobalPos.of(level.dimension(), pos));
    }

    /** Pins a scale for a sub-level; returns its UUID, or {@code null} if it can't be identified. */
    public static UUID setOverride(Object subLevel, double scale) {
        UUID id = idOf(subLevel);
        if (id == null) return null;
        OVERRIDES.put(id, new Pin(subLevel, scale));
        return id;
    }

    /**
     * Unpins the sub-level's scale; returns its UUID, or null if it cannot be identified. Any
     * position-keyed scale for it takes over on the next tick.
     */
    public static UUID clearOverride(Object subLevel) {
        UUID id = idOf(subLevel);
        if (id == null) return null;
        OVERRIDES.remove(id);
        return id;
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        // Skips reflection entirely while there is nothing to apply, revert or broadcast.
        if (STATES.isEmpty() && OVERRIDES.isEmpty() && APPLIED.isEmpty() && lastSent.isEmpty()) return;
        if (!lookupReady()) return;

        // Pins take precedence over position-keyed scales for the same sub-level.
        Map<UUID, State> desired = new LinkedHashMap<>();
        for (var it = OVERRIDES.entrySet().iterator(); it.hasNext();) {
            Map.Entry<UUID, Pin> e = it.next();
            if (isRemoved(e.getValue().subLevel())) { it.remove(); continue; }
            State state = new State();
            state.subLevel = e.getValue().subLevel();
            state.scale = e.getValue().scale();
            desired.put(e.getKey(), state);
        }
        for (var it = STATES.values().iterator(); it.hasNext();) {
            State state = it.next();
            // An entry expires once game time passes expiresAt, i.e. STATE_TTL ticks after its
            // last refresh; a refresh at tick 1000 keeps it live through tick 1050.
            if (state.expiresAt < state.level.getGameTime() || isRemoved(state.subLevel)) { it.remove(); continue; }
            UUID key = idOf(state.subLevel);
            if (key != null) desired.putIfAbsent(key, state);
        }
        // Revert anything scaled before that is no longer desired, then write each changed scale.
        for (var iterator = APPLIED.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<UUID, Applied> e = iterator.next();
            if (desired.containsKey(e.getKey())) continue;
            // Restores the default scale of 1 before forgetting the entry, so a sub-level is never
            // left scaled after its request ends.
            if (!isRemoved(e.getValue().subLevel())) writeScale(e.getValue().subLevel(), 1.0);
            iterator.remove();
        }
        for (Map.Entry<UUID, State> e : desired.entrySet()) {
            Applied prior = APPLIED.get(e.getKey());
            // Exact double comparison is intended: only a scale that differs from the last written
            // one is written again.
            if (prior != null && prior.scale() == e.getValue().scale) continue;
            // A failed write leaves APPLIED untouched, so the next tick tries again unless the
            // failure disabled the class.
            if (!writeScale(e.getValue().subLevel, e.getValue().scale)) continue;
            APPLIED.put(e.getKey(), new Applied(e.getValue().subLevel, e.getValue().scale));
        }

        // Broadcast the desired scales whenever they change.
        Map<UUID, Float> snap = new HashMap<>();
        for (Map.Entry<UUID, State> e : desired.entrySet()) {
            snap.put(e.getKey(), (float) e.getValue().scale);
        }
        // Compared against the last broadcast, so clients get a packet only when a scale is added,
        // removed or changed; an empty table is still sent once after the last entry goes away.
        if (!snap.equals(lastSent)) {
            // Map.copyOf gives an immutable table that onLogin can read and send as is.
            lastSent = Map.copyOf(snap);
            ScaleSableSync.broadcast(lastSent);
        }
    }

    /** Sends the current scale table to a player who just logged in. */
    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !lastSent.isEmpty()) {
            ScaleSableSync.sendTo(player, lastSent);
        }
    }

    /**
     * Sets the pose's scale vector uniformly and recomputes the bounds. Returns {@code true} only if
     * the write landed; a failed reflective call disables the class.
     */
    private static boolean writeScale(Object subLevel, double scale) {
        if (!lookupReady()) return false;
        try {
            Object pose = logicalPose.invoke(subLevel);
            // The scale vector is changed in place, so it only works when the pose hands back its
            // live Vector3d.
            if (!(poseScale.invoke(pose) instanceof Vector3d live)) return false;
            live.set(scale, scale, scale);
            subUpdateBounds.invoke(subLevel);
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // After any reflective failure every later call becomes a no-op, because lookupReady
            // then always returns false.
            ready = false;
            return false;
        }
    }

    private static UUID idOf(Object subLevel) {
        if (subLevel == null || !lookupReady()) return null;
        try {
            // Identity failures only yield null and, unlike writeScale, do not disable the class.
            return (UUID) subUniqueId.invoke(subLevel);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    private static boolean isRemoved(Object subLevel) {
        if (subLevel == null || !lookupReady()) return true;
        try {
            // A sub-level that cannot be queried counts as removed, so its entries get pruned.
            return Boolean.TRUE.equals(subIsRemoved.invoke(subLevel));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return true;
        }
    }

    /** Resolves the Sable methods once; the result is cached. */
    private static boolean lookupReady() {
        // Resolved once; a false result is cached too, so lookups are never retried.
        if (ready != null) return ready;
        try {
            Class<?> subLevel = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
            logicalPose = subLevel.getMethod("logicalPose");
            subUniqueId = subLevel.getMethod("getUniqueId");
            subIsRemoved = subLevel.getMethod("isRemoved");
            subUpdateBounds = subLevel.getMethod("updateBoundingBox");
            Class<?> pose = Class.forName("dev.ryanhcode.sable.companion.math.Pose3dc");
            poseScale = pose.getMethod("scale");
            ready = true;
        } catch (ReflectiveOperationException | LinkageError e) {
            ready = false;
        }
        return ready;
    }
}
