package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.SableSubLevelSpace;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Client-side counterpart of {@link SableSubLevelSpace}: maps positions and directions
 * inside a Sable sub-level to world space using the sub-level's render pose. Sable is
 * reached by reflection through {@code SableCompanion}, so it stays optional; when it is
 * absent or any reflective call fails, the lookups are disabled.
 */
public final class SableClientSubLevelSpace {

    private static Boolean available;
    private static Object companion;
    private static Method containingClientOfPos;
    private static Method renderPose;
    private static Method transformPosition;
    private static Method transformNormal;

    private SableClientSubLevelSpace() {
    }

    /**
     * The world-space position and normalized direction for a position and direction
     * given inside a client sub-level, posed at {@code partialTicks}, or null when the
     * position isn't in a sub-level or Sable is unavailable.
     */
    public static SableSubLevelSpace.Lift lift(Vec3 position, Vec3 direction, float partialTicks) {
        if (!available()) {
            return null;
        }
        try {
            // Looks the position up by the block containing it, so a position exactly on a block
            // edge resolves to that block.
            Object subLevel = containingClientOfPos.invoke(companion, BlockPos.containing(position));
            if (subLevel == null) {
                return null;
            }
            Object pose = renderPose.invoke(subLevel, partialTicks);
            if (pose == null) {
                return null;
            }
            Vec3 worldPosition = (Vec3) transformPosition.invoke(pose, position);
            Vec3 worldDirection = (Vec3) transformNormal.invoke(pose, direction);
            double length = worldDirection.length();
            // Near-zero vectors are returned unscaled, which avoids dividing by almost nothing.
            if (length > 1.0e-6) {
                worldDirection = worldDirection.scale(1.0 / length);
            }
            return new SableSubLevelSpace.Lift(worldPosition, worldDirection, null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            available = false;
            return null;
        }
    }

    /**
     * Whether pos lies in a client sub-level; false when Sable is unavailable or the
     * lookup fails.
     */
    public static boolean contains(BlockPos pos) {
        if (!available()) {
            return false;
        }
        try {
            return containingClientOfPos.invoke(companion, pos) != null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            available = false;
            return false;
        }
    }

    /** Resolves Sable's companion API once and caches whether it can be used. */
    private static boolean available() {
        // A cached result of true or false short-circuits every later call, including the false
        // set by a failed lookup.
        if (available != null) {
            return available;
        }
        // ModList can be null early in loading; the check makes Sable's classes load only when the
        // mod is present.
        if (ModList.get() == null || !ModList.get().isLoaded("sable")) {
            available = false;
            return false;
        }
        try {
            Class<?> sableCompanion = Class.forName("dev.ryanhcode.sable.companion.SableCompanion");
            companion = sableCompanion.getField("INSTANCE").get(null);
            containingClientOfPos = sableCompanion.getMethod("getContainingClient", Vec3i.class);
            Class<?> clientSubLevelAccess = Class.forName("dev.ryanhcode.sable.companion.ClientSubLevelAccess");
            renderPose = clientSubLevelAccess.getMethod("renderPose", float.class);
            Class<?> pose3dc = Class.forName("dev.ryanhcode.sable.companion.math.Pose3dc");
            transformPosition = pose3dc.getMethod("transformPosition", Vec3.class);
            transformNormal = pose3dc.getMethod("transformNormal", Vec3.class);
            // Usable only when every class and method resolved and the INSTANCE field was
            // non-null.
            available = companion != null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            available = false;
        }
        return available;
    }
}
