package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A landmine meant to be strung with tripwire. Tripwire links to it like a hook does, and it goes
 * off when a strung wire is tripped or a redstone signal reaches it; stepping on the plate itself
 * does nothing. It shares the {@link LandmineBlockEntity} and everything else with
 * {@link LandmineBlock}.
 */
public class TripmineBlock extends LandmineBlock {
    /**
     * Returned by codec() in place of LandmineBlock's, so decoding builds a TripmineBlock.
     */
    public static final MapCodec<TripmineBlock> CODEC = simpleCodec(TripmineBlock::new);

    public TripmineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends FaceAttachedHorizontalDirectionalBlock> codec() {
        // Must stay this class's codec. Returning the parent's would decode the block as a plain
        // landmine.
        return CODEC;
    }

    /**
     * The wire is the trigger, so walking over the mine is safe.
     */
    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }
}
