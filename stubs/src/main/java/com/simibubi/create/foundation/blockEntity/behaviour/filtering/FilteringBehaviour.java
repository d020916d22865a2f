// Stand-in for Create's FilteringBehaviour: a block entity's filter slot; an empty filter lets everything through.
package com.simibubi.create.foundation.blockEntity.behaviour.filtering;

import com.simibubi.create.content.fluids.transfer.GenericItemEmptying;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public class FilteringBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<FilteringBehaviour> TYPE = new BehaviourType<>();

    /**
     * Nothing here sets the filter, so test always passes, unlike Create's player-set filter.
     */
    private ItemStack filter = ItemStack.EMPTY;

    public FilteringBehaviour(SmartBlockEntity be) {
        super(be);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    public ItemStack getFilter() {
        return filter.copy();
    }

    /** A fluid passes an item filter when it is the fluid that emptying the filter item would give. */
    public boolean test(FluidStack stack) {
        if (filter.isEmpty())
            return true;
        FluidStack filterFluid = GenericItemEmptying.emptyItem(getWorld(), filter.copy(), true).getFirst();
        return FluidStack.isSameFluidSameComponents(filterFluid, stack);
    }
}
