package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The puff of cloud that Cloud Walker lays under its holder through {@link TempBlockManager}.
 * It is solid to stand on; a crouching entity sinks through, the way the holder stops laying
 * clouds while crouching.
 */
public class CloudBlock extends Block {
    public static final MapCodec<CloudBlock> CODEC = simpleCodec(CloudBlock::new);

    public CloudBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // isDescending holds for a crouching entity, which gets no collision and drops through.
        // Everything else stands on a full cube.
        return context.isDescending() ? Shapes.empty() : Shapes.block();
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState adjacent, Direction side) {
        // Neighbouring puffs merge into one cloud, with no inner faces between them.
        return adjacent.is(this) || super.skipRendering(state, adjacent, side);
    }
}
