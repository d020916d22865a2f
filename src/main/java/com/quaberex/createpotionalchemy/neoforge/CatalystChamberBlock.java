package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The catalyst chamber: a tank that seals a trigger into the potion passing through it, set by
 * the catalyst item in its slot. A held item goes into the slot, an empty hand takes it back.
 * Not final: {@link AstralCatalystChamberBlock} swaps in its own block entity.
 */
public class CatalystChamberBlock extends Block implements IBE<CatalystChamberBlockEntity> {
    /**
     * Set by the block entity while the chamber is armed; the block's light level reads it.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public CatalystChamberBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new chamber starts unlit; the block entity sets LIT once armed.
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Super first, so any state properties the parent declares are kept next to LIT.
        super.createBlockStateDefinition(builder);
        builder.add(LIT);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand falls through to useWithoutItem, which takes the catalyst out.
        if (held.isEmpty() || !(level.getBlockEntity(pos) instanceof CatalystChamberBlockEntity chamber)) {
            // Also passes when no chamber entity is present, leaving the click to the default
            // handling.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only predicts from the slot's item check; the insert runs on the server. An
        // item that does not go in gets its own use, and the catalyst stays in.
        if (level.isClientSide) {
            return chamber.items().isItemValid(CatalystChamberBlockEntity.SLOT_CATALYST, held)
                    ? ItemInteractionResult.SUCCESS
                    : ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        return chamber.tryInsertCatalyst(player, held)
                ? ItemInteractionResult.SUCCESS
                : ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof CatalystChamberBlockEntity chamber)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide) {
            // The client shows success only when the slot holds a catalyst to take. An empty slot
            // passes the click on.
            return chamber.items().getStackInSlot(CatalystChamberBlockEntity.SLOT_CATALYST).isEmpty()
                    ? InteractionResult.PASS
                    : InteractionResult.SUCCESS;
        }
        // The extraction itself runs on the server; a failed take passes the click on.
        return chamber.tryExtractCatalyst(player) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only a real replacement spills the catalyst; the LIT toggle keeps it.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof CatalystChamberBlockEntity chamber) {
            ItemStackHandler items = chamber.items();
            // Every slot of the handler spills, not only the catalyst slot. Copies are dropped.
            for (int slot = 0; slot < items.getSlots(); slot++) {
                ItemStack stack = items.getStackInSlot(slot);
                if (!stack.isEmpty()) popResource(level, pos, stack.copy());
            }
        }
        // Super runs last because it removes the block entity the loop above reads.
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    public Class<CatalystChamberBlockEntity> getBlockEntityClass() {
        return CatalystChamberBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CatalystChamberBlockEntity> getBlockEntityType() {
        // Looked up when called, since the registry entry is filled only after registration.
        return ModBlocks.CATALYST_CHAMBER_ENTITY.get();
    }
}
