/*
 * Defines a tank block whose only state is a horizontal axis (X or Z) and whose block entity joins
 * neighbouring tanks into one multiblock with a controller. Placement copies the axis of an
 * adjacent tank so connected pieces line up, and rotation swaps the axis on quarter turns. Placing
 * a new tank queues a connectivity update on its block entity, and removing one splits the
 * multiblock it belonged to. Item fills and drains, and the comparator reading, go through the
 * block entity, with fluid moves aimed at the controller rather than the clicked piece.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.api.connectivity.ConnectivityHandler;
import com.simibubi.create.content.fluids.transfer.GenericItemEmptying;
import com.simibubi.create.content.fluids.transfer.GenericItemFilling;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.fluid.FluidHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The {@code distillation_tank} block: a horizontal multiblock tank.
 *
 * <p>A right-click with a fillable/emptyable item acts on the tank's
 * controller.
 */
public class DistillationTankBlock extends Block implements IBE<DistillationTankBlockEntity> {

    /**
     * Reuses vanilla's horizontal-axis property, so X and Z are the only legal values.
     */
    public static final EnumProperty<Direction.Axis> HORIZONTAL_AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    public DistillationTankBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
        // Z is the default axis, and getTankAxis falls back to the same value for states that are
        // not tanks.
        registerDefaultState(defaultBlockState().setValue(HORIZONTAL_AXIS, Direction.Axis.Z));
    }

    public static Direction.Axis getTankAxis(final BlockState state) {
        // Checking both the block type and the property lets callers pass any state, including air
        // or another block, and get Z back instead of an exception.
        if (state.getBlock() instanceof DistillationTankBlock && state.hasProperty(HORIZONTAL_AXIS)) {
            return state.getValue(HORIZONTAL_AXIS);
        }
        return Direction.Axis.Z;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> pBuilder) {
        super.createBlockStateDefinition(pBuilder);
        pBuilder.add(HORIZONTAL_AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext pContext) {
        Level level = pContext.getLevel();
        BlockPos pos = pContext.getClickedPos();

        // Direction.values() runs DOWN, UP, NORTH, SOUTH, WEST, EAST, so the first tank found in
        // that order decides the axis; e.g. a tank below on X wins over a tank to the north on Z.
        for (Direction dir : Direction.values()) {
            BlockState adjacentState = level.getBlockState(pos.relative(dir));
            if (adjacentState.getBlock() instanceof DistillationTankBlock && adjacentState.hasProperty(HORIZONTAL_AXIS)) {
                return defaultBlockState()
                        .setValue(HORIZONTAL_AXIS, adjacentState.getValue(HORIZONTAL_AXIS));
            }
        }

        // With no tank next to it, the axis follows the way the player faces: looking north or
        // south gives Z, east or west gives X.
        return defaultBlockState()
                .setValue(HORIZONTAL_AXIS, pContext.getHorizontalDirection()
                        .getAxis());
    }

    /** Fill/empty the tank from items held by the player. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack heldItem = player.getItemInHand(hand);
        if (heldItem.isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // When an item can be both emptied and filled, the emptying branch below wins.
        boolean doEmpty = GenericItemEmptying.canItemBeEmptied(level, heldItem);
        boolean doFill = GenericItemFilling.canItemBeFilled(level, heldItem);
        if (!doEmpty && !doFill) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        BlockEntity be = level.getBlockEntity(pos);
        // Pieces with no controller yet fall through to the default interaction instead of taking
        // the click.
        if (!(be instanceof DistillationTankBlockEntity tank) || tank.getControllerBE() == null) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only reports success; the fluid transfer itself runs on the server below.
        if (level.isClientSide()) {
            return ItemInteractionResult.SUCCESS;
        }
        // Every piece of a formed tank routes its transfers to this same controller block entity.
        DistillationTankBlockEntity controllerBE = tank.getControllerBE();
        if (doEmpty) {
            FluidHelper.tryEmptyItemIntoBE(level, player, hand, heldItem, controllerBE);
        } else {
            FluidHelper.tryFillItemFromBE(level, player, hand, heldItem, controllerBE);
        }
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState adjacentBlockState, Direction side) {
        // Faces between two tanks in exactly the same state, and so on the same axis, are not
        // drawn, which hides the seams inside a multiblock.
        return adjacentBlockState == state || super.skipRendering(state, adjacentBlockState, side);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState pState) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState pBlockState, Level pLevel, BlockPos pPos) {
        // A block entity of another type, or none at all, gives a signal of 0.
        return pLevel.getBlockEntity(pPos) instanceof DistillationTankBlockEntity tank ? tank.comparatorLevel() : 0;
    }

    @Override
    public BlockState rotate(BlockState pState, Rotation pRotation) {
        // Rotating a direction along the tank's axis gives the axis the rotation maps it onto; a
        // quarter turn swaps the axis, while NONE or a half turn keeps it.
        Direction.Axis axis = pRotation.rotate(Direction.fromAxisAndDirection(pState.getValue(HORIZONTAL_AXIS), Direction.AxisDirection.POSITIVE))
                .getAxis();
        // For example, an X tank turned CLOCKWISE_90 maps EAST to SOUTH, whose axis is Z, so the
        // state switches to Z.
        if (axis == pState.getValue(HORIZONTAL_AXIS)) {
            return pState;
        } else {
            return pState.setValue(HORIZONTAL_AXIS,
                    pState.getValue(HORIZONTAL_AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        }
    }

    @Override
    public BlockState mirror(BlockState pState, Mirror pMirror) {
        // Mirroring across either horizontal axis leaves X and Z where they are, so the state is
        // returned unchanged.
        return pState;
    }

    @Override
    public void onPlace(BlockState state, Level world, BlockPos pos, BlockState oldState, boolean isMoving) {
        // Replacing a tank with another state of the same block, such as a new axis, does not
        // queue a fresh connectivity pass.
        if (oldState.getBlock() == state.getBlock())
            return;

        withBlockEntityDo(world, pos, DistillationTankBlockEntity::queueConnectivityUpdate);
    }

    @Override
    public void onRemove(BlockState state, Level world, BlockPos pos, BlockState newState, boolean isMoving) {
        // The split also runs when the block stays the same but the new state has no block entity.
        boolean blockChanged = state.getBlock() != newState.getBlock() || !newState.hasBlockEntity();
        if (state.hasBlockEntity() && blockChanged) {
            BlockEntity blockEntity = world.getBlockEntity(pos);
            if (blockEntity instanceof DistillationTankBlockEntity tank) {
                // The block entity is taken out of the level first and then handed to splitMulti
                // as an object.
                world.removeBlockEntity(pos);
                ConnectivityHandler.splitMulti(tank);
            }
        }
        super.onRemove(state, world, pos, newState, isMoving);
    }

    @Override
    public Class<DistillationTankBlockEntity> getBlockEntityClass() {
        return DistillationTankBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends DistillationTankBlockEntity> getBlockEntityType() {
        return ModBlocks.DISTILLATION_TANK_ENTITY.get();
    }

}
