/*
 * Turns a set of oil slick positions into damage. Living entities in an area are set burning and
 * hurt, a few explosions go off at random slick cells, fire may be placed when griefing is on, and
 * then slicks nearby are set off in turn. detonateOilTrail gathers a connected trail by
 * breadth-first search, removes its blocks and passes the trail's bounding box to detonate.
 * detonate calls chainNearby, which runs detonateOilTrail again with the depth lowered by one, so
 * a chain ends once the depth reaches 0. oilIgnited is a separate test of whether the oil at a
 * cell is touching a heat source.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;

/**
 * Detonation of oil slicks: burns and hurts entities in the area, sets off explosions,
 * may light fires, and chains into slicks nearby. The chain is bounded by a depth
 * counter so it cannot recurse forever.
 */
public final class VolatileDetonation {
    /**
     * Half-width of the cube searched for more slicks. It is cast to int, so 6, giving a 13x13x13
     * cube around the origin.
     */
    private static final double CHAIN_RADIUS = 6.0;
    /**
     * Starting chain depth. Each chain step passes one less, and detonate stops chaining at 0.
     */
    private static final int CHAIN_DEPTH = 4;

    private VolatileDetonation() {
    }

    public static void detonate(ServerLevel level, List<BlockPos> slickPositions, AABB cloudArea) {
        detonate(level, slickPositions, cloudArea, CHAIN_DEPTH);
    }

    public static void detonate(ServerLevel level, List<BlockPos> slickPositions, AABB cloudArea, int chainDepth) {
        // An empty list returns here; the random pick below needs at least one cell.
        if (slickPositions.isEmpty()) return;
        boolean grief = CreatePotionAlchemyConfig.potionGriefing();
        // Larger trails hit harder.
        float scale = Mth.clamp(1.0f + slickPositions.size() / 300.0f, 1.0f, 2.5f);
        // scale is 1 plus one per 300 slicks, capped at 2.5. For example, 150 slicks gives 1.5, so
        // each entity here takes 4.5 fire damage and explosions have power 2.7; the cap is reached
        // at 450 slicks. Entities within one block of cloudArea burn for 160 ticks.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, cloudArea.inflate(1.0))) {
            entity.setRemainingFireTicks(160);
            entity.hurt(level.damageSources().inFire(), 3.0f * scale);
        }
        // One blast per 50 slicks, at least 1 and at most 8. For example, 30 slicks gives 1, 120
        // gives 2, and 500 gives 10, clamped to 8.
        int blasts = Mth.clamp(slickPositions.size() / 50, 1, 8);
        // Explosions break blocks only when potion griefing is enabled.
        Level.ExplosionInteraction interaction = grief
                ? Level.ExplosionInteraction.BLOCK
                : Level.ExplosionInteraction.NONE;
        for (int i = 0; i < blasts; i++) {
            // Cells are picked independently, so one cell can be chosen more than once.
            BlockPos at = slickPositions.get(level.random.nextInt(slickPositions.size()));
            // There is no source entity. The blast is centred in the block, and the true flag
            // makes the explosion start fires.
            level.explode(null, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5,
                    1.8f * scale, true, interaction);
        }
        if (grief) {
            for (BlockPos cell : slickPositions) {
                // Each cell has a 40% chance of fire. It must be air and stand on a block with a
                // sturdy top face. Cells coming from detonateOilTrail have already had their slick
                // removed, so they can pass the air test.
                if (level.random.nextFloat() < 0.4f
                        && level.getBlockState(cell).isAir()
                        && level.getBlockState(cell.below()).isFaceSturdy(level, cell.below(), Direction.UP)) {
                    // BaseFireBlock.getState chooses the kind of fire that suits this position.
                    level.setBlock(cell, BaseFireBlock.getState(level, cell), Block.UPDATE_ALL_IMMEDIATE);
                }
            }
        }
        // Chain into slicks around the centre of the blast area.
        if (chainDepth > 0) {
            // The chain search is centred on the middle of the blast area, one depth level lower.
            chainNearby(level, BlockPos.containing(cloudArea.getCenter()), chainDepth - 1);
        }
    }

    private static void chainNearby(ServerLevel level, BlockPos origin, int depth) {
        int radius = (int) CHAIN_RADIUS;
        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-radius, -radius, -radius),
                origin.offset(radius, radius, radius))) {
            // Only oil slick blocks matter; every other block in the cube is skipped.
            if (!level.getBlockState(pos).is(ModBlocks.OIL_SLICK.get())) continue;
            // Highly flammable slicks are handed to their own ignite instead of starting a new
            // trail from here.
            if (level.getBlockEntity(pos) instanceof OilSlickBlockEntity slick
                    && slick.isHighlyFlammable()) {
                slick.ignite(level);
            } else {
                // The whole connected trail goes up.
                detonateOilTrail(level, pos.immutable(), depth);
            }
        }
    }

    /**
     * Whether the oil sits in or next to fire or lava, or touches a burning entity.
     */
    public static boolean oilIgnited(ServerLevel level, BlockPos pos) {
        // The oil cell itself holding fire counts as lit.
        if (level.getBlockState(pos).getBlock() instanceof BaseFireBlock) return true;
        // Checks the six face neighbours for fire blocks or lava.
        for (Direction dir : Direction.values()) {
            BlockPos neighbour = pos.relative(dir);
            if (level.getBlockState(neighbour).getBlock() instanceof BaseFireBlock
                    || level.getFluidState(neighbour).getType() == Fluids.LAVA) {
                return true;
            }
        }
        // Lastly, any burning entity whose box meets the cell grown by 0.1 counts.
        return !level.getEntitiesOfClass(Entity.class,
                new AABB(pos).inflate(0.1), Entity::isOnFire).isEmpty();
    }

    /**
     * Detonates the trail of slicks connected to {@code start}, including diagonal
     * neighbours, up to 128 slicks.
     */
    public static void detonateOilTrail(ServerLevel level, BlockPos start) {
        // Starts a fresh chain at full depth.
        detonateOilTrail(level, start, CHAIN_DEPTH);
    }

    public static void detonateOilTrail(ServerLevel level, BlockPos start, int chainDepth) {
        List<BlockPos> trail = new ArrayList<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        // seen holds positions packed into longs. The start is marked up front so it is never
        // queued again.
        HashSet<Long> seen = new HashSet<>();
        seen.add(start.asLong());
        // The search stops once 128 cells are in the trail; anything still queued is left
        // untouched.
        while (!queue.isEmpty() && trail.size() < 128) {
            BlockPos pos = queue.poll();
            // A queued cell that is no longer a slick is skipped. If the start is not a slick, the
            // trail stays empty and nothing happens.
            if (!level.getBlockState(pos).is(ModBlocks.OIL_SLICK.get())) continue;
            trail.add(pos);
            // Visits the 26 surrounding cells, including diagonals; the zero offset is already in
            // seen.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        BlockPos next = pos.offset(dx, dy, dz);
                        // seen.add returns false for a repeat, so each cell is examined at most
                        // once per search, slick or not.
                        if (!seen.add(next.asLong())) continue;
                        if (!level.getBlockState(next).is(ModBlocks.OIL_SLICK.get())) continue;
                        // Highly flammable slicks ignite on their own instead of joining the trail.
                        if (level.getBlockEntity(next) instanceof OilSlickBlockEntity slick
                                && slick.isHighlyFlammable()) {
                            // Such slicks join neither the trail nor the removal below.
                            slick.ignite(level);
                        } else {
                            queue.add(next);
                        }
                    }
                }
            }
        }
        if (trail.isEmpty()) return;
        // The area starts as the start cell grown by one block and is widened to cover every trail
        // cell. For example, a start at x=0 and a slick at x=5 give x from -1 to 6.
        AABB area = new AABB(start).inflate(1.0);
        for (BlockPos pos : trail) area = area.minmax(new AABB(pos));
        // Blocks are removed before detonate so that fire can be placed in the air left behind,
        // and so the chain search does not find these same slicks again. The recheck skips cells
        // that are no longer slicks.
        for (BlockPos pos : trail) {
            if (level.getBlockState(pos).is(ModBlocks.OIL_SLICK.get())) {
                level.removeBlock(pos, false);
            }
        }
        // chainDepth is passed unchanged; detonate lowers it when it chains.
        detonate(level, trail, area, chainDepth);
    }
}
