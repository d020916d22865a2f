// Stand-in for Create's TransportedItemStack: an item riding a belt or sitting on a depot, with its place along the belt.
package com.simibubi.create.content.kinetics.belt.transport;

import net.minecraft.world.item.ItemStack;

public class TransportedItemStack {
    public ItemStack stack;
    public float beltPosition;

    public TransportedItemStack(ItemStack stack) {
        this.stack = stack;
    }
}
