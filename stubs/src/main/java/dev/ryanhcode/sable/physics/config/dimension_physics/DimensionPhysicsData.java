// Stand-in for Sable's DimensionPhysicsData: per-dimension physics settings (gravity).
package dev.ryanhcode.sable.physics.config.dimension_physics;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.joml.Vector3d;
import org.joml.Vector3dc;

import java.util.HashMap;
import java.util.Map;

public final class DimensionPhysicsData {
    /** Gravity a dimension has when none is set for it, in blocks per second squared. */
    private static final Vector3dc DEFAULT_GRAVITY = new Vector3d(0, -9.81, 0);
    private static final Map<ResourceKey<Level>, Vector3dc> GRAVITY = new HashMap<>();

    private DimensionPhysicsData() {}

    public static Vector3dc getGravity(Level level) {
        return GRAVITY.getOrDefault(level.dimension(), DEFAULT_GRAVITY);
    }
}
