// Stand-in for Create's GenericItemFilling: puts fluid into glass bottles or any fluid-holding item.
package com.simibubi.create.content.fluids.transfer;

import com.simibubi.create.content.fluids.potion.PotionFluidHandler;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public final class GenericItemFilling {
    private GenericItemFilling() {}

    /**
     * Unlike Create, this stub consults no filling recipes.
     */
    public static boolean canItemBeFilled(Level world, ItemStack stack) {
        if (stack.is(Items.GLASS_BOTTLE))
            return true;
        IFluidHandlerItem capability = Capabilities.FluidHandler.ITEM.getCapability(stack.copyWithCount(1), null);
        if (capability == null)
            return false;
        for (int i = 0; i < capability.getTanks(); i++)
            if (capability.getFluidInTank(i).getAmount() < capability.getTankCapacity(i))
                return true;
        return false;
    }

    /** How much of this fluid one of the items takes; -1 when it takes none. */
    public static int getRequiredAmountForItem(Level world, ItemStack stack, FluidStack availableFluid) {
        if (stack.is(Items.GLASS_BOTTLE))
            return PotionFluidHandler.isPotionFluid(availableFluid) ? 250 : -1;
        IFluidHandlerItem capability = Capabilities.FluidHandler.ITEM.getCapability(stack.copyWithCount(1), null);
        if (capability == null)
            return -1;
        int filled = capability.fill(availableFluid.copy(), IFluidHandler.FluidAction.SIMULATE);
        return filled > 0 ? filled : -1;
    }

    /** Fills one of the items with the required amount of fluid; the fluid stack and the item stack shrink. */
    public static ItemStack fillItem(Level world, int requiredAmount, ItemStack stack, FluidStack availableFluid) {
        FluidStack toFill = availableFluid.copyWithAmount(requiredAmount);
        availableFluid.shrink(requiredAmount);
        if (stack.is(Items.GLASS_BOTTLE)) {
            stack.shrink(1);
            return PotionFluidHandler.fillBottle(stack, toFill);
        }
        ItemStack split = stack.copyWithCount(1);
        stack.shrink(1);
        IFluidHandlerItem capability = Capabilities.FluidHandler.ITEM.getCapability(split, null);
        if (capability == null)
            return ItemStack.EMPTY;
        capability.fill(toFill, IFluidHandler.FluidAction.EXECUTE);
        return capability.getContainer().copy();
    }
}
