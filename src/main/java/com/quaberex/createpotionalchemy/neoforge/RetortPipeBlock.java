package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;

/**
 * A glass retort pipe. It joins, on each of its six faces, other retort pipes, fluid pipes,
 * distillation tanks, anything with a fluid handler, and standing bottles and flasks; the joints
 * are the six {@link PipeBlock#PROPERTY_BY_DIRECTION} booleans that {@link RetortNetwork} walks.
 * What flows through it is shown by its {@link RetortPipeBlockEntity}.
 */
public class RetortPipeBlock extends Block implements IBE<RetortPipeBlockEntity> {
    /**
     * The 6x6x6 centre, from 5/16 to 11/16 on each axis. It is present even with no joints.
     */
    private static final VoxelShape CORE = Block.box(5, 5, 5, 11, 11, 11);

    public RetortPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // All six faces start unjoined. Placement and neighbour updates set them.
        BlockState state = defaultBlockState();
        for (BooleanProperty side : PipeBlock.PROPERTY_BY_DIRECTION.values()) {
            state = state.setValue(side, false);
        }
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // These six are the properties PROPERTY_BY_DIRECTION maps each direction to. The
        // constructor and placement set each one, so all six must be declared.
        builder.add(PipeBlock.NORTH, PipeBlock.EAST, PipeBlock.SOUTH, PipeBlock.WEST, PipeBlock.UP, PipeBlock.DOWN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = defaultBlockState();
        // Each face is checked against its neighbour on placement. Later changes arrive through
        // updateShape.
        for (Direction dir : Direction.values()) {
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir), joins(level, pos, dir));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only the face toward the changed neighbour is recomputed. The other five keep their
        // value.
        return state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction), joins(level, pos, direction));
    }

    /** Whether the pipe at {@code pos} joins whatever lies toward {@code dir}. */
    private static boolean joins(LevelAccessor level, BlockPos pos, Direction dir) {
        BlockPos other = pos.relative(dir);
        BlockState state = level.getBlockState(other);
        // These block types join outright, before any capability lookup.
        if (state.getBlock() instanceof RetortPipeBlock || PotionTankHeating.isFluidPipe(state)
                || state.getBlock() instanceof DistillationTankBlock
                || state.getBlock() instanceof PlacedBottlesBlock || state.getBlock() instanceof PlacedFlaskBlock) {
            return true;
        }
        // Capabilities are looked up on a full level only; a bare accessor (worldgen) joins pipes alone.
        return level instanceof Level full
                && full.getCapability(Capabilities.FluidHandler.BLOCK, other, dir.getOpposite()) != null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = CORE;
        // Example: for UP, the added box runs 5..11 in x and z and 5..16 in y.
        for (Direction dir : Direction.values()) {
            if (!state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir))) continue;
            // Each joint extends the 6-wide core to the face it is open toward.
            shape = Shapes.or(shape, Block.box(
                    dir.getStepX() < 0 ? 0 : 5, dir.getStepY() < 0 ? 0 : 5, dir.getStepZ() < 0 ? 0 : 5,
                    dir.getStepX() > 0 ? 16 : 11, dir.getStepY() > 0 ? 16 : 11, dir.getStepZ() > 0 ? 16 : 11));
        }
        return shape;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Lets comparators read the pipe through getAnalogOutputSignal.
        return true;
    }

    /**
     * Full strength while something flows through the pipe, nothing once the flow mark has faded.
     */
    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // A missing block entity reads as 0, the same as no flow.
        return level.getBlockEntity(pos) instanceof RetortPipeBlockEntity pipe && pipe.isFlowActive() ? 15 : 0;
    }

    /**
     * The tick {@link RetortPipeBlockEntity#markFlow} schedules just past the fade window, so
     * comparators also see the flow stop.
     */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only refreshes comparators. They then read the signal again from the block entity.
        level.updateNeighbourForOutputSignal(pos, this);
    }

    /**
     * The block has no loot table; a player breaking it gets the pipe back.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative players get nothing back. The client skips the drop so that only the server
        // spawns it.
        if (!level.isClientSide && !player.isCreative()) {
            popResource(level, pos, new ItemStack(this));
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public Class<RetortPipeBlockEntity> getBlockEntityClass() {
        return RetortPipeBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RetortPipeBlockEntity> getBlockEntityType() {
        return ModBlocks.RETORT_PIPE_ENTITY.get();
    }
}
