// Stand-in for Create's FluidValveBlock: a pipe valve; ENABLED is true while it lets fluid through.
package com.simibubi.create.content.fluids.pipes.valve;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Only ENABLED is defined here, unlike Create's valve, which also carries its facing and axis
 * properties.
 */
public class FluidValveBlock extends Block {
    public static final BooleanProperty ENABLED = BooleanProperty.create("enabled");

    public FluidValveBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(ENABLED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ENABLED);
    }
}
