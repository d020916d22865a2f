// Stand-in for Create's GenericItemEmptying: takes the fluid out of a potion or any fluid-holding item.
package com.simibubi.create.content.fluids.transfer;

import com.simibubi.create.content.fluids.potion.PotionFluidHandler;
import net.createmod.catnip.data.Pair;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public final class GenericItemEmptying {
    private GenericItemEmptying() {}

    /**
     * Unlike Create, this stub consults no emptying recipes and handles only potions and
     * fluid-holding items.
     */
    public static boolean canItemBeEmptied(Level world, ItemStack stack) {
        if (PotionFluidHandler.isPotionItem(stack))
            return true;
        IFluidHandlerItem capability = Capabilities.FluidHandler.ITEM.getCapability(stack.copyWithCount(1), null);
        if (capability == null)
            return false;
        for (int i = 0; i < capability.getTanks(); i++)
            if (capability.getFluidInTank(i).getAmount() > 0)
                return true;
        return false;
    }

    /** The fluid one of the items gives and what is left of that item; with simulate the stack stays as it is. */
    public static Pair<FluidStack, ItemStack> emptyItem(Level world, ItemStack stack, boolean simulate) {
        if (PotionFluidHandler.isPotionItem(stack))
            return PotionFluidHandler.emptyPotion(stack, simulate);
        ItemStack split = stack.copyWithCount(1);
        IFluidHandlerItem capability = Capabilities.FluidHandler.ITEM.getCapability(split, null);
        if (capability == null)
            return Pair.of(FluidStack.EMPTY, ItemStack.EMPTY);
        FluidStack resultingFluid = capability.drain(1000, IFluidHandler.FluidAction.EXECUTE);
        ItemStack resultingItem = capability.getContainer().copy();
        if (!simulate)
            stack.shrink(1);
        return Pair.of(resultingFluid, resultingItem);
    }
}
