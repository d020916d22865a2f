// Stand-in for Create's SmartInventory: a block entity's item slots, with insertion and extraction switches and a stack size cap.
package com.simibubi.create.foundation.item;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class SmartInventory implements IItemHandlerModifiable {
    protected final ItemStack[] stacks;
    protected final SmartBlockEntity blockEntity;
    protected boolean insertionAllowed = true;
    protected boolean extractionAllowed = true;
    /**
     * The slot limit here is always 64, while Create's SmartInventory lets each inventory set its
     * own maximum stack size.
     */
    protected final int stackSize = 64;

    public SmartInventory(int slots, SmartBlockEntity be) {
        this.stacks = new ItemStack[slots];
        java.util.Arrays.fill(stacks, ItemStack.EMPTY);
        this.blockEntity = be;
    }

    public SmartInventory allowInsertion() {
        insertionAllowed = true;
        return this;
    }

    public SmartInventory forbidInsertion() {
        insertionAllowed = false;
        return this;
    }

    @Override
    public int getSlots() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
        blockEntity.notifyUpdate();
    }

    public int getSlotLimit(int slot) {
        return stackSize;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (!insertionAllowed || stack.isEmpty() || !isItemValid(slot, stack))
            return stack;
        ItemStack existing = stacks[slot];
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack))
            return stack;
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - existing.getCount();
        if (limit <= 0)
            return stack;
        int moved = Math.min(limit, stack.getCount());
        if (!simulate) {
            stacks[slot] = stack.copyWithCount(existing.getCount() + moved);
            blockEntity.notifyUpdate();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = stacks[slot];
        if (!extractionAllowed || amount <= 0 || existing.isEmpty())
            return ItemStack.EMPTY;
        int taken = Math.min(amount, existing.getCount());
        if (!simulate) {
            stacks[slot] = taken == existing.getCount() ? ItemStack.EMPTY : existing.copyWithCount(existing.getCount() - taken);
            blockEntity.notifyUpdate();
        }
        return existing.copyWithCount(taken);
    }
}
