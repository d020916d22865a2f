package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A vial whose display name comes from {@link BottleVariants} when it has one. */
public class VialItem extends Item {

    public VialItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Uses the variant name when there is one; when nameOf gives null, the item's normal name
        // is used.
        Component named = BottleVariants.nameOf(stack, getDescriptionId());
        return named != null ? named : super.getName(stack);
    }
}
