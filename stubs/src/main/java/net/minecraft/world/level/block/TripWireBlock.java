// Stand-in for Minecraft's TripWireBlock: a tripwire string; powered while an entity is in it, and whether it is hooked at both ends.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;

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

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!level.isClientSide && !state.getValue(POWERED)) checkPressed(level, pos, state);
    }

    /** A powered wire looks again every 10 ticks and unpowers once no entity is in it. */
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(POWERED)) checkPressed(level, pos, state);
    }

    private void checkPressed(Level level, BlockPos pos, BlockState state) {
        // Any entity in the full block space counts; Minecraft tests only the wire's thin shape.
        boolean pressed = !level.getEntities(null, new AABB(pos)).isEmpty();
        // Hooks are not updated, unlike Minecraft.
        if (pressed != state.getValue(POWERED)) level.setBlock(pos, state.setValue(POWERED, pressed), UPDATE_ALL);
        if (pressed) level.scheduleTick(pos, this, 10);
    }
}
