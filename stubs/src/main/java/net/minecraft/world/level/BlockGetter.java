// Stand-in for Minecraft's BlockGetter: reads block states, fluids and block entities by position, and walks rays through them.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import java.util.Optional;

public interface BlockGetter extends LevelHeightAccessor {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Walks the blocks along the ray, in order, and returns the first hit of a block (or fluid) shape the context asks for; a miss at the end otherwise. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 delta = to.subtract(from);
        if (from.equals(to)) return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? 1 - (from.x - Math.floor(from.x)) : from.x - Math.floor(from.x));
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? 1 - (from.y - Math.floor(from.y)) : from.y - Math.floor(from.y));
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? 1 - (from.z - Math.floor(from.z)) : from.z - Math.floor(from.z));
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipBlock(context, pos, from, to);
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ) break;
            if (tMaxX > 1 && tMaxY > 1 && tMaxZ > 1) break;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        Direction facing = Direction.getNearest((float) -delta.x, (float) -delta.y, (float) -delta.z);
        return BlockHitResult.miss(to, facing, BlockPos.containing(to));
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        FluidState fluid = getFluidState(pos);
        BlockHitResult best = clipBoxes(context.getBlockShape(state, this, pos).toAabbs(), pos, from, to);
        BlockHitResult fluidHit = clipBoxes(context.getFluidShape(fluid, this, pos).toAabbs(), pos, from, to);
        if (fluidHit != null && (best == null || from.distanceToSqr(fluidHit.getLocation()) < from.distanceToSqr(best.getLocation()))) best = fluidHit;
        return best;
    }

    private static BlockHitResult clipBoxes(java.util.List<AABB> boxes, BlockPos pos, Vec3 from, Vec3 to) {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB local : boxes) {
            AABB box = local.move(pos);
            if (box.contains(from)) return new BlockHitResult(from, Direction.getNearest((float) (from.x - to.x), (float) (from.y - to.y), (float) (from.z - to.z)), pos, true);
            Optional<Vec3> at = box.clip(from, to);
            if (at.isEmpty()) continue;
            double d = from.distanceToSqr(at.get());
            if (d < bestDist) {
                bestDist = d;
                best = new BlockHitResult(at.get(), faceAt(box, at.get()), pos, false);
            }
        }
        return best;
    }

    /** The face of the box that the point lies on. */
    private static Direction faceAt(AABB box, Vec3 p) {
        double[] gaps = {Math.abs(p.y - box.minY), Math.abs(p.y - box.maxY), Math.abs(p.z - box.minZ), Math.abs(p.z - box.maxZ), Math.abs(p.x - box.minX), Math.abs(p.x - box.maxX)};
        int best = 0;
        // Picks the face whose plane lies closest to the point, with ties going to the earliest of
        // DOWN, UP, NORTH, SOUTH, WEST, EAST; vanilla reports the face the ray crossed, so the two
        // can differ at edges and corners.
        for (int i = 1; i < 6; i++) if (gaps[i] < gaps[best]) best = i;
        return Direction.values()[best];
    }
}
