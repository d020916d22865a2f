// Stand-in for Create's DirectBeltInputBehaviour: lets items be put straight onto a belt, depot or similar from a side.
package com.simibubi.create.content.kinetics.belt.behaviour;

import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

import java.util.function.Predicate;

public class DirectBeltInputBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<DirectBeltInputBehaviour> TYPE = new BehaviourType<>();

    /**
     * With no handler set, this stub takes nothing and hands the whole stack back; Create's
     * default inserts into the block entity's item handler.
     */
    private InsertionCallback tryInsert = (stack, side, simulate) -> stack.stack;
    private Predicate<Direction> canInsert = d -> true;

    public DirectBeltInputBehaviour(SmartBlockEntity be) {
        super(be);
    }

    public DirectBeltInputBehaviour setInsertionHandler(InsertionCallback callback) {
        tryInsert = callback;
        return this;
    }

    public boolean canInsertFromSide(Direction side) {
        return canInsert.test(side);
    }

    /** Offers the stack from a side; returns what was not taken. */
    public ItemStack handleInsertion(ItemStack stack, Direction side, boolean simulate) {
        return tryInsert.apply(new TransportedItemStack(stack), side, simulate);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    @FunctionalInterface
    public interface InsertionCallback {
        ItemStack apply(TransportedItemStack stack, Direction side, boolean simulate);
    }
}
