package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The glass blower: a kiln that burns fuel to blow glass into vessels. The work and the menu are
 * the {@link GlassBlowerBlockEntity}'s; this block only opens it, lights up while it burns and
 * spills its slots when broken.
 */
public class GlassBlowerBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone, because the block has no other
     * fields to encode.
     */
    public static final MapCodec<GlassBlowerBlock> CODEC = simpleCodec(GlassBlowerBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Set by the block entity while fuel burns; the block's light level reads it.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public GlassBlowerBlock(Properties properties) {
        super(properties);
        // Blocks start facing north and unlit. Placement then turns the block toward the player,
        // and the block entity switches LIT.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The mouth faces the player, as a furnace does.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation that carries the current facing onto its mirror
        // image, so FACING is the only property that changes.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock draws nothing by default. MODEL is needed for the block model to render.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GlassBlowerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The kiln ticks only on the server. Clients see the burning state only through LIT in the
        // block state.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlocks.GLASS_BLOWER_ENTITY.get(), GlassBlowerBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The menu opens on the server; the client only reports success so the hand swings.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof GlassBlowerBlockEntity kiln) {
            // The block entity is the menu provider, so the open menu is bound to this kiln's
            // slots.
            player.openMenu(kiln);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only a real replacement spills the slots; the LIT toggle is a state change of this same
        // block and keeps them.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof GlassBlowerBlockEntity kiln) {
            Containers.dropContents(level, pos, kiln);
            // Comparators beside the kiln re-read their signal now that the slots are empty.
            level.updateNeighbourForOutputSignal(pos, this);
        }
        // super removes the block entity on a real replacement, so the slots must be spilled
        // before this call.
        super.onRemove(state, level, pos, newState, moved);
    }
}
