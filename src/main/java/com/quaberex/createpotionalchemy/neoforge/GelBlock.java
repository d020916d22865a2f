package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

/**
 * A block of compacted gel. The gel data of the item it was placed from lives in its
 * {@link GelBlockEntity}, which tints the block and goes back onto the item when it is broken.
 */
public class GelBlock extends Block implements EntityBlock {
    /**
     * Built from properties alone. The gel data lives in the block entity, not the block state.
     */
    public static final MapCodec<GelBlock> CODEC = simpleCodec(GelBlock::new);

    public GelBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GelBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Read from the placed stack. The block entity gets it only when present.
        GelData data = stack.get(ModDataComponents.GEL_DATA.get());
        // A stack without gel data places a plain block; the entity then keeps null data.
        if (data != null && level.getBlockEntity(pos) instanceof GelBlockEntity gel) {
            gel.setData(data);
        }
    }

    /**
     * The block has no loot table: a player breaking it gets the block back with its gel data.
     * Other breakers drop nothing from here, so a saw, which drops condensed gel for it, does not
     * also drop the block.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Runs only on the server, so the drop spawns once. A creative-mode player gets nothing.
        if (!level.isClientSide && !player.isCreative()) {
            // Done before super, while the block entity still exists and its gel data can be read.
            popResource(level, pos, itemOf(level.getBlockEntity(pos)));
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos,
                                       Player player) {
        // Picking the block gives the same item, with gel data when the entity has any.
        return itemOf(level.getBlockEntity(pos));
    }

    /** The gel block item carrying the entity's gel data, or a plain one when it has none. */
    private static ItemStack itemOf(BlockEntity be) {
        ItemStack stack = new ItemStack(ModItems.GEL_BLOCK.get());
        // An entity of another type, or one with null data, yields a plain gel block item.
        if (be instanceof GelBlockEntity gel && gel.data() != null) {
            stack.set(ModDataComponents.GEL_DATA.get(), gel.data());
        }
        return stack;
    }

    public static class Item extends BlockItem {
        public Item(GelBlock block, Properties properties) {
            super(block, properties);
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
            super.inventoryTick(stack, level, entity, slotId, isSelected);
            // Veiled gel gets its random tint once, as loose gel does.
            GelItem.stampVeilIfNeeded(stack, level);
        }

        @Override
        public Component getName(ItemStack stack) {
            GelData data = stack.get(ModDataComponents.GEL_DATA.get());
            // With no gel or an empty entry list the item keeps its default translated name.
            if (data == null || data.entries().isEmpty()) return super.getName(stack);
            // A literal, untranslated name built from the gel's abbreviation.
            return Component.literal(data.abbreviation() + " Gel Block");
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            GelData data = stack.get(ModDataComponents.GEL_DATA.get());
            // Gel lines go above whatever the superclass adds.
            if (data != null) tooltip.addAll(data.tooltip());
            super.appendHoverText(stack, context, tooltip, flag);
        }
    }
}
