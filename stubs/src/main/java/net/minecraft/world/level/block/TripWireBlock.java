// Stand-in for Minecraft's TripWireBlock: a tripwire string; whether something stands on it and whether it is hooked at both ends.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class TripWireBlock extends Block {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty ATTACHED = BlockStateProperties.ATTACHED;

    private final Block hook;

    public TripWireBlock(Block hook, Properties properties) {
        super(properties);
        this.hook = hook;
        registerDefaultState(defaultBlockState().setValue(POWERED, false).setValue(ATTACHED, false));
    }

    /** Whether the wire links toward a block in the direction: a hook facing back along it, or more wire. */
    public boolean shouldConnectTo(BlockState state, net.minecraft.core.Direction direction) {
        return state.is(hook) ? state.getValue(TripWireHookBlock.FACING) == direction.getOpposite() : state.is(this);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED, ATTACHED);
    }
}
