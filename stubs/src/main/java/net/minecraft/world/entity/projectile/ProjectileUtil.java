// Stand-in for Minecraft's ProjectileUtil: finds what a projectile meets along this tick's motion (blocks by their collision boxes, then entities).
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import java.util.function.Predicate;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.position();
        Vec3 to = from.add(projectile.getDeltaMovement());
        Level level = projectile.level();
        HitResult hit = clipBlocks(level, from, to);
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        EntityHitResult entityHit = getEntityHitResult(projectile, from, to,
                projectile.getBoundingBox().expandTowards(projectile.getDeltaMovement()).inflate(1.0), filter);
        return entityHit != null ? entityHit : hit;
    }

    /** The nearest entity (other than the projectile) whose box, grown by 0.3, the segment passes through. */
    public static EntityHitResult getEntityHitResult(Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        EntityHitResult out = null;
        for (Entity e : projectile.level().getEntities(projectile, area, filter)) {
            double[] t = clip(e.getBoundingBox().inflate(0.3), from, to);
            if (t == null) continue;
            Vec3 at = lerp(from, to, t[0]);
            double d = from.distanceToSqr(at);
            if (d < best) {
                best = d;
                out = new EntityHitResult(e, at);
            }
        }
        return out;
    }

    private static HitResult clipBlocks(Level level, Vec3 from, Vec3 to) {
        BlockPos lo = BlockPos.containing(Math.min(from.x, to.x), Math.min(from.y, to.y), Math.min(from.z, to.z));
        BlockPos hi = BlockPos.containing(Math.max(from.x, to.x), Math.max(from.y, to.y), Math.max(from.z, to.z));
        double bestT = Double.MAX_VALUE;
        int bestFace = 0;
        BlockPos bestPos = null;
        for (BlockPos pos : BlockPos.betweenClosed(lo, hi)) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            for (AABB box : state.getCollisionShape(level, pos).toAabbs()) {
                double[] t = clip(box.move(pos), from, to);
                if (t != null && t[0] < bestT) {
                    bestT = t[0];
                    bestFace = (int) t[1];
                    bestPos = pos.immutable();
                }
            }
        }
        if (bestPos == null) {
            // A miss always faces UP here, while Minecraft's block clip gives the direction
            // nearest the reversed motion.
            return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        }
        return new BlockHitResult(lerp(from, to, bestT), Direction.values()[bestFace], bestPos, bestT == 0.0);
    }

    /** Slab test of the segment against the box: {t of entry in [0,1], index of the entry face's Direction}, or null. */
    private static double[] clip(AABB box, Vec3 from, Vec3 to) {
        double[] o = {from.x, from.y, from.z};
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        // Direction indices of the faces entered when moving along -axis / +axis: x: EAST/WEST, y: UP/DOWN, z: SOUTH/NORTH.
        int[][] faces = {{Direction.EAST.ordinal(), Direction.WEST.ordinal()}, {Direction.UP.ordinal(), Direction.DOWN.ordinal()},
                {Direction.SOUTH.ordinal(), Direction.NORTH.ordinal()}};
        double tMin = 0.0, tMax = 1.0;
        int face = Direction.UP.ordinal();
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0e-12) {
                if (o[i] < min[i] || o[i] > max[i]) return null;
                continue;
            }
            double t1 = (min[i] - o[i]) / d[i], t2 = (max[i] - o[i]) / d[i];
            int enterFace = d[i] > 0 ? faces[i][1] : faces[i][0];
            double near = Math.min(t1, t2), far = Math.max(t1, t2);
            if (near > tMin) {
                tMin = near;
                face = enterFace;
            }
            tMax = Math.min(tMax, far);
            if (tMin > tMax) return null;
        }
        return new double[] {tMin, face};
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        return new Vec3(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
    }
}
