// Stand-in for Minecraft's SculkShriekerBlock: a sculk shrieker; whether it can summon a warden.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class SculkShriekerBlock extends Block {
    public static final BooleanProperty CAN_SUMMON = BlockStateProperties.CAN_SUMMON;

    public SculkShriekerBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(CAN_SUMMON, false));
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only CAN_SUMMON; Minecraft's shrieker also has SHRIEKING and WATERLOGGED.
        builder.add(CAN_SUMMON);
    }
}
