package com.quaberex.createpotionalchemy.neoforge.compat.sable;

import com.quaberex.createpotionalchemy.neoforge.ScaleSableSync;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3d;

/**
 * Applies synced sub-level scales on the client.
 *
 * <p>After each client tick, the scale synced for a sub-level is written into its logical pose
 * and, for client sub-levels, its render pose, and its bounding box is updated. A sub-level that
 * was scaled last tick but no longer has a synced scale is set back to 1.
 *
 * <p>Sable is reached by reflection: an API mismatch disables the feature instead of crashing.
 */
public final class SableScaleClient {
    private SableScaleClient() {}

    /**
     * UUIDs scaled on the last pass, so that when a scale is removed the sub-level is set back to
     * 1 exactly once.
     */
    private static final Set<UUID> TOUCHED = new HashSet<>();

    private static Boolean ready;
    private static Method getContainer;
    private static Method getAllSubLevels;
    private static Method subUniqueId, logicalPose, renderPose, poseScale, subUpdateBounds;
    private static Class<?> clientSubLevelClass;

    public static void init() {
        NeoForge.EVENT_BUS.addListener(SableScaleClient::onClientTick);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Leaving the world forgets what was scaled; the sub-levels are gone with the level.
            TOUCHED.clear();
            return;
        }
        var scales = ScaleSableSync.clientScales();
        // Work is needed while any scale is synced, or while anything is still to be reset.
        if (scales.isEmpty() && TOUCHED.isEmpty()) return;
        if (!lookupReady()) return;
        try {
            Object container = getContainer.invoke(null, mc.level);
            if (container == null) return;
            var iter = (Iterable<?>) getAllSubLevels.invoke(container);
            Set<UUID> seen = new HashSet<>();
            for (Object subLevel : iter) {
                if (subLevel == null) continue;
                UUID id = (UUID) subUniqueId.invoke(subLevel);
                Float scale = scales.get(id);
                if (scale != null) {
                    writeScale(subLevel, scale);
                    seen.add(id);
                } else if (TOUCHED.contains(id)) {
                    // Not added to seen, so the reset happens once only.
                    writeScale(subLevel, 1f); // no longer scaled: back to normal size
                }
            }
            TOUCHED.clear();
            // Sub-levels not present this tick also drop out, so one that reappears later without
            // a scale is not reset.
            TOUCHED.addAll(seen); // we've just gone through the loop; anything in TOUCHED not in seen is now untouched
        } catch (ReflectiveOperationException | RuntimeException | LinkageError mismatch) {
            ready = false;
        }
    }

    private static void writeScale(Object subLevel, float scale) throws ReflectiveOperationException {
        // The pose's scale vector is changed in place; a scale that is not a Vector3d is left
        // alone.
        if (poseScale.invoke(logicalPose.invoke(subLevel)) instanceof Vector3d f) f.set(scale, scale, scale);
        // Only client sub-levels have a render pose, which is updated as well so drawing matches
        // the logical size.
        if (clientSubLevelClass.isInstance(subLevel) && poseScale.invoke(renderPose.invoke(subLevel)) instanceof Vector3d f) {
            f.set(scale, scale, scale);
        }
        // Bounds are recomputed after the scale changes so they match the new size.
        subUpdateBounds.invoke(subLevel);
    }

    private static boolean lookupReady() {
        if (ready != null) return ready;
        try {
            Class<?> container = Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
            getContainer = container.getMethod("getContainer", Level.class);
            getAllSubLevels = container.getMethod("getAllSubLevels");
            Class<?> subLevel = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
            subUniqueId = subLevel.getMethod("getUniqueId");
            logicalPose = subLevel.getMethod("logicalPose");
            subUpdateBounds = subLevel.getMethod("updateBoundingBox");
            clientSubLevelClass = Class.forName("dev.ryanhcode.sable.sublevel.ClientSubLevel");
            renderPose = clientSubLevelClass.getMethod("renderPose");
            poseScale = Class.forName("dev.ryanhcode.sable.companion.math.Pose3dc").getMethod("scale");
            ready = true;
        } catch (ReflectiveOperationException | LinkageError mismatch) {
            ready = false;
        }
        return ready;
    }
}
