// Stand-in for Create's BasinInventory: a basin's item slots; one slot per kind of item.
package com.simibubi.create.content.processing.basin;

import com.simibubi.create.foundation.item.SmartInventory;
import net.minecraft.world.item.ItemStack;

public class BasinInventory extends SmartInventory {
    public BasinInventory(int slots, BasinBlockEntity be) {
        super(slots, be);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // A kind of item already held in another slot goes only there.
        for (int i = 0; i < getSlots(); i++)
            if (i != slot && ItemStack.isSameItemSameComponents(getStackInSlot(i), stack))
                return stack;
        return super.insertItem(slot, stack, simulate);
    }
}
