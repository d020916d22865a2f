// Stand-in for Create's ContraptionHandlerClient: the player's view ray and which contraption block it hits.
package com.simibubi.create.content.contraptions;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class ContraptionHandlerClient {
    private static final double STEP = 0.05;

    private ContraptionHandlerClient() {}

    /** The eye position and the point the player's reach ends at along the look direction. */
    public static Couple<Vec3> getRayInputs(Player player) {
        Vec3 origin = player.getEyePosition();
        Vec3 target = origin.add(player.getViewVector(1).scale(player.blockInteractionRange()));
        return Couple.create(origin, target);
    }

    /** The first contraption block along the ray (walked in contraption space), or null when none is hit. */
    public static BlockHitResult rayTraceContraption(Vec3 origin, Vec3 target, AbstractContraptionEntity contraptionEntity) {
        Contraption contraption = contraptionEntity.getContraption();
        if (contraption == null)
            return null;
        Vec3 localOrigin = contraptionEntity.toLocalVector(origin, 1);
        Vec3 localTarget = contraptionEntity.toLocalVector(target, 1);
        Vec3 delta = localTarget.subtract(localOrigin);
        double length = delta.length();
        if (length == 0)
            return null;
        Vec3 dir = delta.scale(1 / length);
        BlockPos last = null;
        // Steps 0.05 blocks at a time and treats every contraption block as a full cube; Create's
        // own trace clips the ray against each block's shape.
        for (double t = 0; t <= length; t += STEP) {
            Vec3 point = localOrigin.add(dir.scale(t));
            BlockPos pos = BlockPos.containing(point);
            if (pos.equals(last))
                continue;
            if (contraption.getBlocks().containsKey(pos)) {
                Direction face = last == null ? Direction.UP : faceBetween(pos, last);
                return new BlockHitResult(contraptionEntity.toGlobalVector(point, 1), face, pos, false);
            }
            last = pos;
        }
        return null;
    }

    private static Direction faceBetween(BlockPos hit, BlockPos from) {
        for (Direction direction : Direction.values())
            if (hit.relative(direction).equals(from))
                return direction;
        return Direction.UP;
    }
}
