package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The mixing cauldron: a small pool that potions are poured into, drawn from and catalysed in by
 * hand. Every use goes to {@link MixingCauldronBlockEntity#interact}.
 */
public class MixingCauldronBlock extends Block implements IBE<MixingCauldronBlockEntity> {

    public MixingCauldronBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * This runs on both sides with the item in hand. A use the pool takes ends here, so the item's
     * own use does not also fire.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof MixingCauldronBlockEntity pool)) {
            // With no pool entity, the click falls through as on a plain block, with
            // useWithoutItem next.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // On the client interact only predicts whether the item is one the pool reacts to, so an
        // unrelated item still gets its own use.
        return pool.interact(player, hand, held)
                ? ItemInteractionResult.sidedSuccess(level.isClientSide)
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public Class<MixingCauldronBlockEntity> getBlockEntityClass() {
        return MixingCauldronBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends MixingCauldronBlockEntity> getBlockEntityType() {
        return ModBlocks.MIXING_CAULDRON_ENTITY.get();
    }
}
