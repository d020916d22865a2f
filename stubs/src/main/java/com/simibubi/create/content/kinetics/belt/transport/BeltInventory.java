// Stand-in for Create's BeltInventory: the items riding one belt, each at its place along it.
package com.simibubi.create.content.kinetics.belt.transport;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

import java.util.ArrayList;
import java.util.List;

public class BeltInventory {
    private final List<TransportedItemStack> items = new ArrayList<>();

    public BeltInventory(BeltBlockEntity be) {
    }

    /**
     * This appends unsorted, whereas Create keeps the items ordered by belt position.
     */
    public void addItem(TransportedItemStack newStack) {
        items.add(newStack);
    }

    /** The item on the belt segment at this offset from the belt's start, or null. */
    public TransportedItemStack getStackAtOffset(int offset) {
        for (TransportedItemStack stack : items)
            if ((int) stack.beltPosition == offset)
                return stack;
        return null;
    }
}
