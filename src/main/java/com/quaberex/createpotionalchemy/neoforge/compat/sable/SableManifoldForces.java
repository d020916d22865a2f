package com.quaberex.createpotionalchemy.neoforge.compat.sable;

import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Applies a manifold's capability rows to the Sable sub-level it sits on.
 *
 * <p>Before each physics tick, every held state in the ticking level adds a velocity change to its
 * sub-level's rigid body through {@code addLinearAndAngularVelocity}: gravity is partly or fully
 * cancelled, pushed against, or increased, depending on the rows.
 *
 * <p>A held state is dropped when it has not been refreshed for {@link #STATE_TTL} game ticks, or
 * when its sub-level is gone. The gravity vector is read from Sable's per-dimension physics data
 * with {@code getGravity(level)}.
 */
public final class SableManifoldForces {
    private SableManifoldForces() {}

    /** Capability row bits. */
    public static final int HOVER = 1;
    public static final int MOON = 2;
    public static final int CLIMB = 4;
    public static final int HEAVY = 8;
    public static final int BUOYANT = 16;

    /** A held state that has not been refreshed in this many game ticks is gone. */
    private static final int STATE_TTL = 50;
    /**
     * Given as fractions or multiples of gravity so they follow each dimension's gravity. Speed
     * caps compare against the body's upward velocity.
     */
    private static final double CLIMB_ACCEL_FRACTION = 0.15; // fraction of gravity, upward
    private static final double CLIMB_SPEED_CAP = 1.0;       // climbing stops above this vertical speed
    private static final double BUOYANT_LIFT = 2.0;          // multiples of gravity, pushed upward
    private static final double BUOYANT_SPEED_CAP = 3.0;     // lift stops above this vertical speed
    private static final double HEAVY_EXTRA = 0.5;           // extra fraction of gravity
    private static final double HOVER_DAMPING = 0.4;         // fraction of vertical speed removed per second

    /**
     * One held sub-level. {@code level} matches it against the ticking physics system's level;
     * {@code inWater} enables the buoyancy row.
     */
    private static final class State {
        ServerLevel level;
        Object subLevel;
        int rows;
        boolean inWater;
        long expiresAt;
    }

    /**
     * Keyed by dimension and core position, so one sub-level may have several states from
     * different cores, and their velocity changes add up.
     */
    private static final Map<GlobalPos, State> STATES = new ConcurrentHashMap<>();
    /** Zero angular velocity passed alongside the linear change. */
    private static final Vector3dc ZERO = new Vector3d();

    private static Boolean ready;
    private static Class<?> serverSubLevelType;
    private static Method eventGetSystem, systemGetLevel, systemGetHandle;
    private static Method subIsRemoved;
    private static Method handleGetVelocity, handleAddVelocity, gravityOf;

    public static void init() {
        NeoForge.EVENT_BUS.addListener(SableManifoldForces::onPrePhysicsTick);
    }

    /**
     * Keep, replace, or drop the held state for a core position. {@code rows == 0} or a missing
     * {@code subLevel} drops it; otherwise the state is updated and its expiry pushed back.
     */
    public static void refresh(ServerLevel level, BlockPos core, Object subLevel, int rows, boolean inWater) {
        GlobalPos key = GlobalPos.of(level.dimension(), core);
        if (rows == 0 || subLevel == null) {
            STATES.remove(key);
            return;
        }
        // An existing state is updated in place; computeIfAbsent keeps a single entry per key.
        State state = STATES.computeIfAbsent(key, k -> new State());
        state.level = level;
        state.subLevel = subLevel;
        state.rows = rows;
        state.inWater = inWater;
        // Example: refreshed at tick 1000, the state stays until a pre-physics tick sees a time
        // after 1050.
        state.expiresAt = level.getGameTime() + STATE_TTL;
    }

    /** Drops the held state for a core position. */
    public static void clear(ServerLevel level, BlockPos core) {
        STATES.remove(GlobalPos.of(level.dimension(), core));
    }

    private static void onPrePhysicsTick(ForgeSablePrePhysicsTickEvent event) {
        // Checking for no states first skips the reflective lookup until something has been
        // registered.
        if (STATES.isEmpty() || !lookupReady()) return;
        double dt = event.getTimeStep();
        try {
            Object system = eventGetSystem.invoke(event);
            Object systemLevel = systemGetLevel.invoke(system);
            long now = ((ServerLevel) systemLevel).getGameTime();
            Iterator<State> it = STATES.values().iterator();
            while (it.hasNext()) {
                State d = it.next();
                // Reference comparison: each physics system ticks one level, so other levels'
                // states are skipped and not expired here.
                if (d.level != systemLevel) continue; // another dimension's system; not ours
                // A sub-level that is not a ServerSubLevel cannot be handed to getPhysicsHandle,
                // so it is dropped along with the expired and removed ones.
                if (d.expiresAt < now || !serverSubLevelType.isInstance(d.subLevel)
                        || Boolean.TRUE.equals(subIsRemoved.invoke(d.subLevel))) {
                    it.remove();
                    continue;
                }
                Object handle = systemGetHandle.invoke(system, d.subLevel);
                if (handle == null) continue; // no rigid body yet
                applyRows(d, handle, dt);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError mismatch) {
            // A renamed type or a changed signature costs the feature, never the pre-tick pass.
            ready = false;
        }
    }

    private static void applyRows(State d, Object handle, double dt) throws ReflectiveOperationException {
        Vector3d gravity = new Vector3d((Vector3dc) gravityOf.invoke(null, d.level));
        // The velocity is read into a fresh vector; a return of any other type raises
        // ClassCastException, which is caught by the caller.
        Vector3d vel = (Vector3d) handleGetVelocity.invoke(handle, new Vector3d());
        int rows = d.rows;

        // Gravity cancel: hover and climb cancel it fully, moon most of it.
        double counter = 0;
        if ((rows & (HOVER | CLIMB)) != 0) counter = 1.0;
        else if ((rows & MOON) != 0) counter = 0.8;
        double up = 0;
        if ((rows & BUOYANT) != 0 && d.inWater && vel.y < BUOYANT_SPEED_CAP) {
            up = BUOYANT_LIFT;
        }
        double extraDown = (rows & HEAVY) != 0 ? HEAVY_EXTRA : 0;

        // Gravity points down, so a negative factor pushes up. For example hover plus heavy: (0.5
        // - 1.0) * dt * gravity lifts with half of gravity, and buoyant in water gives 2.0 on its
        // own, a net upward push of one gravity.
        Vector3d dv = new Vector3d(gravity).mul((extraDown - counter - up) * dt);
        if ((rows & CLIMB) != 0 && vel.y < CLIMB_SPEED_CAP) {
            // Upward push sized from the engine's gravity magnitude.
            dv.y += CLIMB_ACCEL_FRACTION * Math.abs(gravity.y) * dt;
        }
        if ((rows & HOVER) != 0) {
            // Hover damps the ship's vertical speed.
            dv.y -= vel.y * Math.min(1.0, HOVER_DAMPING * dt);
        }
        // No call when every row cancels out, for example moon alone never gives zero, but heavy
        // together with buoyant lift out of water and no other rows does not either; only an empty
        // effect is skipped.
        if (dv.lengthSquared() > 0) {
            handleAddVelocity.invoke(handle, dv, ZERO);
        }
    }

    private static boolean lookupReady() {
        if (ready != null) return ready;
        try {
            Class<?> event = Class.forName("dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent");
            eventGetSystem = event.getMethod("getPhysicsSystem");
            Class<?> sys = Class.forName("dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem");
            systemGetLevel = sys.getMethod("getLevel");
            serverSubLevelType = Class.forName("dev.ryanhcode.sable.sublevel.ServerSubLevel");
            systemGetHandle = sys.getMethod("getPhysicsHandle", serverSubLevelType);
            subIsRemoved = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel").getMethod("isRemoved");
            Class<?> handle = Class.forName("dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle");
            handleGetVelocity = handle.getMethod("getLinearVelocity", Vector3d.class);
            handleAddVelocity = handle.getMethod("addLinearAndAngularVelocity", Vector3dc.class, Vector3dc.class);
            gravityOf = Class.forName("dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData")
                    .getMethod("getGravity", Level.class);
            ready = true;
        } catch (ReflectiveOperationException | LinkageError mismatch) {
            ready = false;
        }
        return ready;
    }
}
