package com.quaberex.createpotionalchemy.neoforge.client;

import java.lang.reflect.Method;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Client-only, reflective access to Sable's sub-level render pose, used to find which way is "up"
 * for a block entity sitting on a tilted sub-level.
 * <p>
 * Fully inert -- every public method returns {@code null} -- when Sable isn't loaded or any
 * reflective lookup fails.
 */
public final class ContraptionFluidLevelAccess {

	private static final Vec3 WORLD_UP = new Vec3(0, 1, 0);

	/** {@code true} resolved, {@code false} failed, {@code null} untried. */
	private static Boolean available;
	private static Object companion;
	private static Method containingClientOfBlockEntity;
	private static Method containingClientOfPos;
	private static Method renderPose;
	private static Method transformNormalInverse;

	private ContraptionFluidLevelAccess() {}

	/**
	 * The sub-level-local direction that points "up" in world space for the sub-level containing
	 * {@code be} at {@code partialTicks}, or {@code null} if not on a sub-level/Sable isn't available.
	 */
	public static Vec3 localGroundUp(BlockEntity be, float partialTicks) {
		if (be == null || !available()) {
			return null;
		}

		try {
			Object subLevel = containingClientOfBlockEntity.invoke(companion, be);
			if (subLevel == null) {
				// Falls back to a lookup by position when the block entity itself is not matched
				// to a sub-level.
				subLevel = containingClientOfPos.invoke(companion, be.getBlockPos());
			}
			if (subLevel == null) {
				return null;
			}

			Object pose = renderPose.invoke(subLevel, partialTicks);
			if (pose == null) {
				return null;
			}

			Vec3 localUp = (Vec3) transformNormalInverse.invoke(pose, WORLD_UP);
			double length = localUp.length();
			// A near-zero vector can't be normalised, so it returns null instead of dividing by
			// almost nothing.
			return length < 1.0E-4 ? null : localUp.scale(1.0 / length);
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			// Any failure during a call turns the class off for the rest of the session, so a
			// broken lookup never throws every frame.
			available = false;
			return null;
		}
	}

	private static boolean available() {
		if (available != null) {
			return available;
		}
		// ModList may be null early in startup; the lookup is tried again only while available
		// stays null.
		if (ModList.get() == null || !ModList.get().isLoaded("sable")) {
			return available = false;
		}
		try {
			Class<?> companionClass = Class.forName("dev.ryanhcode.sable.companion.SableCompanion");
			companion = companionClass.getField("INSTANCE").get(null);
			containingClientOfBlockEntity = companionClass.getMethod("getContainingClient", BlockEntity.class);
			containingClientOfPos = companionClass.getMethod("getContainingClient", Vec3i.class);

			Class<?> subLevelClass = Class.forName("dev.ryanhcode.sable.companion.ClientSubLevelAccess");
			renderPose = subLevelClass.getMethod("renderPose", float.class);

			Class<?> poseClass = Class.forName("dev.ryanhcode.sable.companion.math.Pose3dc");
			transformNormalInverse = poseClass.getMethod("transformNormalInverse", Vec3.class);

			// Methods are resolved once and cached; a null INSTANCE counts as failure.
			return available = companion != null;
		} catch (ReflectiveOperationException | LinkageError e) {
			return available = false;
		}
	}
}
