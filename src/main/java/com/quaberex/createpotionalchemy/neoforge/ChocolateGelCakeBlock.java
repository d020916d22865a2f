/*
 * Defines a cake block that keeps gel data in a block entity and applies that data's effects to
 * whoever eats a slice, plus an item form that is named and described from the same data. On
 * placement, setPlacedBy copies the stack's GelData into ChocolateGelCakeBlockEntity, or rolls
 * random data on the server if the stack has none. Eating reads the data back from the block
 * entity before the inherited eat logic takes a bite. While the item sits in an inventory, each
 * tick passes its stack to GelItem.stampVeilIfNeeded.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ChocolateGelCakeBlock extends CakeBlock implements EntityBlock {
    /**
     * Codec built from the one-argument Properties constructor; codec() returns it under the
     * parent's CakeBlock type.
     */
    public static final MapCodec<ChocolateGelCakeBlock> CODEC = simpleCodec(ChocolateGelCakeBlock::new);

    public ChocolateGelCakeBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<CakeBlock> codec() {
        // The cast goes through a wildcard because MapCodec<ChocolateGelCakeBlock> cannot be cast
        // straight to MapCodec<CakeBlock>; generics are erased, so the same object is returned.
        return (MapCodec<CakeBlock>) (MapCodec<?>) CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChocolateGelCakeBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // A stack without GEL_DATA gets random data, but only on the server; on the client data
        // stays null and nothing is set here, so clients receive the value through the block
        // entity's update packet.
        GelData data = stack.get(ModDataComponents.GEL_DATA.get());
        if (data == null && !level.isClientSide) data = SlimeImbue.randomGelData(level.getRandom());
        // Data with no entries is skipped too, which leaves the block entity's data null, so the
        // cake renders white and eats like a plain cake.
        if (data != null && !data.entries().isEmpty()
                && level.getBlockEntity(pos) instanceof ChocolateGelCakeBlockEntity cake) {
            cake.setData(data);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Checked before any effect is applied, so a player who cannot eat gets neither the
        // effects nor a bite.
        if (!player.canEat(false)) return InteractionResult.PASS;
        // The effects are applied on the server before eat() runs, so the data is read while the
        // block entity still exists; eat removes the block on its last bite.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ChocolateGelCakeBlockEntity cake
                && cake.data() != null) {
            MixedPotionSprayEffects.applyImpact(player, cake.data().applicationEntries(), null, null);
        }
        return eat(level, pos, state, player);
    }

    /**
     * Item form of the cake; both its name and its tooltip come from the stack's GEL_DATA
     * component.
     */
    public static class Item extends BlockItem {
        public Item(ChocolateGelCakeBlock block, Properties properties) {
            super(block, properties);
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
            super.inventoryTick(stack, level, entity, slotId, isSelected);
            GelItem.stampVeilIfNeeded(stack, level);
        }

        @Override
        public Component getName(ItemStack stack) {
            GelData data = stack.get(ModDataComponents.GEL_DATA.get());
            // With no data, or with data that has no entries, the default name is kept; otherwise
            // the name is built around the abbreviation, so an abbreviation X gives "Chocolate X
            // Cake".
            if (data == null || data.entries().isEmpty()) return super.getName(stack);
            return Component.literal("Chocolate " + data.abbreviation() + " Cake");
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            GelData data = stack.get(ModDataComponents.GEL_DATA.get());
            // Gel lines are added before the parent's lines, so they appear first in the tooltip.
            if (data != null) tooltip.addAll(data.tooltip());
            super.appendHoverText(stack, context, tooltip, flag);
        }
    }
}
