package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A potion backtank set down as a block. Its fluid moves from the item into the
 * {@link PotionBacktankBlockEntity} on placement and back onto the item when it is broken, so
 * pipes can fill or drain it while it stands.
 */
public class PotionBacktankBlock extends BaseEntityBlock {
    public static final MapCodec<PotionBacktankBlock> CODEC = simpleCodec(PotionBacktankBlock::new);
    /**
     * Horizontal only; the backtank never faces up or down.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public PotionBacktankBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The straps face the player who sets it down.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is applied as a rotation so FACING goes through rotate() above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock hides the model by default; the tank is drawn from its block model.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PotionBacktankBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server syncs the fill level to clients.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlocks.POTION_BACKTANK_ENTITY.get(), PotionBacktankBlockEntity::serverTick);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The tank starts empty, and the placed item's fluid moves in here. Without this step a
        // placed backtank would lose its contents.
        if (level.getBlockEntity(pos) instanceof PotionBacktankBlockEntity tank) {
            tank.setFluid(PotionBacktankItem.fluidOf(stack));
        }
    }

    /**
     * The block has no loot table: whatever breaks it (a player, a blast, a drill) gets the
     * backtank back with its fluid. A creative player gets nothing, as playerDestroy skips them.
     */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // BLOCK_ENTITY is optional. Without it, itemOf gets null and the drop is a plain empty
        // backtank.
        return List.of(itemOf(params.getOptionalParameter(LootContextParams.BLOCK_ENTITY)));
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos,
                                       Player player) {
        // Picking the block copies its current fluid onto the picked item.
        return itemOf(level.getBlockEntity(pos));
    }

    /** The backtank item carrying the entity's fluid. */
    private static ItemStack itemOf(BlockEntity be) {
        ItemStack stack = new ItemStack(ModItems.POTION_BACKTANK.get());
        // An empty tank leaves the item without fluid data, the same as a new one.
        if (be instanceof PotionBacktankBlockEntity tank && !tank.fluid().isEmpty()) {
            // The fluid is copied so the item and the block entity never share one fluid stack.
            PotionBacktankItem.setFluid(stack, tank.fluid().copy());
        }
        return stack;
    }
}
