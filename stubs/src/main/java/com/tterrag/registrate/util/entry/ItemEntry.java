// Stand-in for Registrate's ItemEntry: a registered item, with a stack of it.
package com.tterrag.registrate.util.entry;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemEntry<T extends Item> extends RegistryEntry<T> {
    public ItemEntry(T item) {
        super(item);
    }

    public ItemStack asStack() {
        return new ItemStack(get());
    }
}
