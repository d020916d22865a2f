// Stand-in for Create's BeltBlock: one segment of a mechanical belt, facing along the belt.
package com.simibubi.create.content.kinetics.belt;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BeltBlock extends Block {
    public BeltBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only facing here; Create's belt also has slope and part properties.
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }
}
