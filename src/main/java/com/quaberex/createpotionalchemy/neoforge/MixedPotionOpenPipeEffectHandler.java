package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * NeoForge entry point for open-pipe mixed effects.
 *
 * <p>Positions are lifted through Sable sub-level space when applicable, and
 * emission is delegated to a {@link SprayType}.
 */
public final class MixedPotionOpenPipeEffectHandler {
	private MixedPotionOpenPipeEffectHandler() {}

	/** Emits with the default spray type that {@link SprayProfiles} picks for the bottle's form. */
	public static int fire(ServerLevel world, BlockPos originBlock, Vec3 originVec, Vec3 dir,
						   MixedPotionComposition mix, int color, BottleType bottleType, SprayState state) {
		return fire(world, originBlock, originVec, dir, mix, color, bottleType, state,
				SprayProfiles.defaultTypeFor(bottleType));
	}

	/** Emits with an explicit spray type, independently of the bottle's form. */
	public static int fire(ServerLevel world, BlockPos originBlock, Vec3 originVec, Vec3 dir,
						   MixedPotionComposition mix, int color, BottleType bottleType, SprayState state,
						   SprayType type) {
		// A null lift means the origin is not in sub-level space, so the world coordinates are
		// used unchanged. Otherwise the position, direction and block are all replaced together so
		// that they stay consistent.
		SableSubLevelSpace.Lift origin = SableSubLevelSpace.lift(world, originBlock, originVec, dir);
		if (origin != null) {
			originVec = origin.position();
			dir = origin.direction();
			originBlock = origin.origin();
		}
		// The return value is whatever the spray type reports, passed through unchanged.
		return type.emit(world, originVec, dir, originBlock, mix, bottleType, color, state);
	}
}
