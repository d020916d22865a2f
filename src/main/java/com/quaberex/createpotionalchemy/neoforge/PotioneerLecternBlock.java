package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.client.PotionDiscoveryScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Potioneer's lectern: a lectern that always holds the Potion Discovery
 * codex. Right-click opens the discovery screen (and scans the player's
 * inventory on the server); Shift+right-click with an empty main hand takes
 * the codex and leaves a plain vanilla lectern behind.
 */
public class PotioneerLecternBlock extends LecternBlock {

    public PotioneerLecternBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Always shows a book.
        registerDefaultState(defaultBlockState().setValue(LecternBlock.HAS_BOOK, true));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState placed = super.getStateForPlacement(context);
        return placed == null ? null : placed.setValue(LecternBlock.HAS_BOOK, true);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PotioneerLecternBlockEntity(pos, state);
    }

    // Always reports a full comparator signal.
    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Maximum comparator signal, as if the book were always open on its last page.
        return 15;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Taking the codex needs sneaking with an empty main hand; any other click opens the
        // screen.
        if (player.isShiftKeyDown() && player.getMainHandItem().isEmpty()) {
            if (!level.isClientSide) {
                // Swap in a vanilla lectern keeping the facing; the codex is a new stack, not one
                // taken from storage.
                level.setBlockAndUpdate(pos, Blocks.LECTERN.defaultBlockState()
                        .setValue(LecternBlock.FACING, state.getValue(LecternBlock.FACING)));
                ItemStack book = new ItemStack(ModItems.POTION_DISCOVERY_BOOK.get());
                // When the inventory is full, the book is dropped at the player instead.
                if (!player.getInventory().add(book)) player.drop(book, false);
                level.playSound(null, pos, SoundEvents.BOOK_PUT, SoundSource.BLOCKS, 1.0F, 0.9F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (level.isClientSide) {
            // The screen opens client side only; the inventory scan runs server side.
            PotionDiscoveryScreen.open();
        } else if (player instanceof ServerPlayer sp) {
            // Reading the lectern scans the player's inventory.
            PotionDiscovery.scanInventory(sp);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
