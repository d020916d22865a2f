// Stand-in for Create's FluidPipeBlock: a pipe block with one open/closed connection per side.
package com.simibubi.create.content.fluids.pipes;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class FluidPipeBlock extends PipeBlock {
    public FluidPipeBlock(Properties properties) {
        super(4 / 16f, properties);
        BlockState state = defaultBlockState();
        for (Direction direction : Direction.values())
            state = state.setValue(PROPERTY_BY_DIRECTION.get(direction), false);
        registerDefaultState(state);
    }

    /**
     * Only the six side flags are defined, unlike Create's fluid pipe, which also has a
     * waterlogged property.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }

    @Override
    protected MapCodec<? extends PipeBlock> codec() {
        return MapCodec.unit(this);
    }

    public static boolean isOpenAt(BlockState state, Direction direction) {
        return state.getValue(PROPERTY_BY_DIRECTION.get(direction));
    }
}
