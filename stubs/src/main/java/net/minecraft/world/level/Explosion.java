// Stand-in for Minecraft's Explosion: hurts and pushes the entities around its centre and breaks the weak blocks in its radius.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import java.util.ArrayList;
import java.util.List;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    /** Finds the positions in reach (a block stays when it resists more than the blast left at its distance) and hurts and pushes the entities within twice the radius. */
    public void explode() {
        Vec3 centre = new Vec3(x, y, z);
        int r = (int) Math.ceil(radius);
        BlockPos origin = BlockPos.containing(x, y, z);
        // Every block whose centre is inside the radius faces the blast left at its distance, and
        // nothing shields it; vanilla casts rays that weaken as they pass through blocks and vary
        // at random.
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-r, -r, -r), origin.offset(r, r, r))) {
            double dist = Vec3.atCenterOf(p).distanceTo(centre);
            if (dist > radius) continue;
            BlockState state = level.getBlockState(p);
            float left = (float) (radius - dist);
            if (state.isAir() || (state.getBlock().getExplosionResistance() + 0.3f) * 0.3f < left) toBlow.add(p.immutable());
        }
        double reach = radius * 2.0;
        for (Entity e : level.getEntities(source, new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1))) {
            double d = Math.sqrt(e.distanceToSqr(centre)) / reach;
            if (d > 1.0) continue;
            double impact = 1.0 - d;
            if (e instanceof LivingEntity living)
                living.hurt(level.damageSources().explosion(source, source), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            Vec3 away = e.position().subtract(centre).normalize();
            e.setDeltaMovement(e.getDeltaMovement().add(away.scale(impact)));
        }
    }

    /** Breaks the blocks found (dropping them unless told to keep blocks) and, for a fiery blast, lights some of the cleared spots. */
    public void finalizeExplosion(boolean spawnParticles) {
        boolean breaks = blockInteraction == BlockInteraction.DESTROY || blockInteraction == BlockInteraction.DESTROY_WITH_DECAY;
        if (breaks) {
            for (BlockPos p : toBlow) {
                BlockState state = level.getBlockState(p);
                if (state.isAir()) continue;
                if (blockInteraction == BlockInteraction.DESTROY || level.random.nextFloat() < 1.0f / radius)
                    Block.dropResources(state, level, p, level.getBlockEntity(p), source, ItemStack.EMPTY);
                level.setBlock(p, level.getFluidState(p).createLegacyBlock(), Block.UPDATE_ALL);
            }
        }
        if (fire) {
            for (BlockPos p : toBlow) {
                if (level.random.nextInt(3) == 0 && level.getBlockState(p).isAir() && level.getBlockState(p.below()).isSolidRender(level, p.below()))
                    level.setBlockAndUpdate(p, BaseFireBlock.getState(level, p));
            }
        }
    }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
    }
}
