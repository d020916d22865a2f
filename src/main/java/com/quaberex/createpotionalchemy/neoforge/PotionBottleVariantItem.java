package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BottleItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A glass bottle variant that carries its variant and stained tint into the filled bottle. */
public class PotionBottleVariantItem extends BottleItem {
    public PotionBottleVariantItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemStack turnBottleIntoItem(ItemStack bottle, Player player, ItemStack filled) {
        // Both carries run: a bottle can have a variant and a tint at once.
        BottleVariants.carry(bottle, filled);
        // Both carries run, and before the base call, so the filled stack has the variant data
        // when it is handed back.
        StainedGlass.carry(bottle, filled);
        return super.turnBottleIntoItem(bottle, player, filled);
    }

    @Override
    public Component getName(ItemStack stack) {
        Component named = BottleVariants.nameOf(stack, getDescriptionId());
        // Falls back to the ordinary item name when the stack has no variant name.
        return named != null ? named : super.getName(stack);
    }
}
