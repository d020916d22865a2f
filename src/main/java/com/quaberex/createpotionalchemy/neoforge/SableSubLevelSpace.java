/*
 * Maps points and directions from the local space of a Sable sublevel plot into world space, and
 * tests whether a block lies inside a live sublevel. The sublevel and pose methods are looked up
 * once by reflection in available() and cached in static fields, so every public method checks
 * available() before invoking them. If an invocation later fails, availability is switched off for
 * good and both methods fall back to null or false.
 */
package com.quaberex.createpotionalchemy.neoforge;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

public final class SableSubLevelSpace {

    /** A position, direction and optional origin mapped from sublevel space into world space. */
    public record Lift(Vec3 position, Vec3 direction, BlockPos origin) {
    }

    /**
     * Holds three states: null means Sable has not been probed yet, and true or false is the
     * cached result of that probe.
     */
    private static Boolean available;
    private static Method subIsRemoved;
    private static Method subLogicalPose;
    private static Method poseTransformPosition;
    private static Method poseTransformNormal;

    private SableSubLevelSpace() {
    }

    /**
     * Maps a local-space aim vector into world space, or returns null when no
     * live sublevel occupies {@code position} or Sable&rsquo;s classes are
     * unavailable.
     */
    public static Lift lift(Level level, BlockPos origin, Vec3 position, Vec3 direction) {
        if (!available()) {
            return null;
        }
        try {
            return liftUnsafe(level, origin, position, direction);
        } catch (Throwable t) {
            // Any failure, reflective or otherwise, disables every later call to lift and
            // contains.
            available = false;
            return null;
        }
    }

    private static Lift liftUnsafe(Level level, BlockPos origin, Vec3 position, Vec3 direction)
            throws ReflectiveOperationException {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return null;
        }
        BlockPos at = BlockPos.containing(position);
        if (!container.inBounds(at)) {
            return null;
        }
        LevelPlot plot = container.getPlot(new ChunkPos(at));
        Object sub = plot == null ? null : plot.getSubLevel();
        // A sublevel that has been removed is treated as if no sublevel were there.
        if (sub == null || (boolean) subIsRemoved.invoke(sub)) {
            return null;
        }
        Object pose = subLogicalPose.invoke(sub);
        if (pose == null) {
            return null;
        }
        Vec3 worldPosition = (Vec3) poseTransformPosition.invoke(pose, position);
        Vec3 worldDirection = (Vec3) poseTransformNormal.invoke(pose, direction);
        double length = worldDirection.length();
        // This normalises the transformed direction. For example, a length of 2 is scaled by 0.5
        // to give a unit vector. A near-zero vector is left as it is to avoid dividing by a tiny
        // length.
        if (length > 1e-6) {
            worldDirection = worldDirection.scale(1.0 / length);
        }
        // The origin block is mapped through its centre rather than its corner, so that flooring
        // the result lands in the transformed block.
        BlockPos worldOrigin = origin == null ? null
                : BlockPos.containing((Vec3) poseTransformPosition.invoke(pose, Vec3.atCenterOf(origin)));
        return new Lift(worldPosition, worldDirection, worldOrigin);
    }

    /**
     * Whether a live sublevel occupies {@code pos}.
     */
    public static boolean contains(Level level, BlockPos pos) {
        if (!available()) {
            return false;
        }
        try {
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null || !container.inBounds(pos)) {
                return false;
            }
            LevelPlot plot = container.getPlot(new ChunkPos(pos));
            Object sub = plot == null ? null : plot.getSubLevel();
            // This applies the same live-sublevel test that lift uses.
            return sub != null && !(boolean) subIsRemoved.invoke(sub);
        } catch (Throwable t) {
            available = false;
            return false;
        }
    }

    private static boolean available() {
        if (available != null) {
            return available;
        }
        // ModList can be null early in loading. That case is also cached as unavailable and is not
        // probed again.
        if (ModList.get() == null || !ModList.get().isLoaded("sable")) {
            return available = false;
        }
        try {
            Class<?> subLevelClass = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
            subIsRemoved = subLevelClass.getMethod("isRemoved");
            subLogicalPose = subLevelClass.getMethod("logicalPose");
            Class<?> poseClass = Class.forName("dev.ryanhcode.sable.companion.math.Pose3dc");
            poseTransformPosition = poseClass.getMethod("transformPosition", Vec3.class);
            poseTransformNormal = poseClass.getMethod("transformNormal", Vec3.class);
            available = true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            available = false;
        }
        return available;
    }
}
