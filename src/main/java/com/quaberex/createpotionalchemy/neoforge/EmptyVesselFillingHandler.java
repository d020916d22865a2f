/*
 * Item-side fluid handler for an empty bottle or vial that accepts exactly one dose of
 * mixed-potion fluid and swaps the held stack for the filled item made by the bottler function. It
 * reports a single empty tank whose capacity is the dose and never drains. Its container changes
 * only when a fill is executed, so simulated fills leave the stack as it was.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

/**
 * Fills an empty vessel with one dose of mixed-potion fluid, turning it
 * into the filled item. Never drains.
 */
public final class EmptyVesselFillingHandler implements IFluidHandlerItem {

    /**
     * Not final because an executed fill replaces it, after which getContainer returns the filled
     * item.
     */
    private ItemStack container;
    private final int doseMb;
    private final Function<FluidStack, Optional<ItemStack>> bottler;

    public EmptyVesselFillingHandler(ItemStack container, int doseMb,
            Function<FluidStack, Optional<ItemStack>> bottler) {
        this.container = container;
        this.doseMb = doseMb;
        this.bottler = bottler;
    }

    public static EmptyVesselFillingHandler bottle(ItemStack bottle) {
        // A bottle takes 250 mB per dose, a vial 25 mB.
        return new EmptyVesselFillingHandler(bottle, 250, MixingFlaskItem::bottleFrom);
    }

    public static EmptyVesselFillingHandler vial(ItemStack vial) {
        return new EmptyVesselFillingHandler(vial, 25, MixingFlaskItem::vialFrom);
    }

    @Override
    public ItemStack getContainer() {
        return container;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return FluidStack.EMPTY;
    }

    @Override
    public int getTankCapacity(int tank) {
        return doseMb;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return CompatFluidsNeoForge.isMixedPotionFluid(stack.getFluid());
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        // Stacks of more than one vessel and offers below one dose are refused; e.g. 1000 mB
        // offered to a bottle takes 250, while 20 mB offered to a vial takes nothing.
        if (container.getCount() != 1 || resource.isEmpty() || !isFluidValid(0, resource) || resource.getAmount() < doseMb)
            return 0;
        Optional<ItemStack> result = bottler.apply(resource.copyWithAmount(doseMb));
        if (result.isEmpty())
            return 0;
        if (action.execute()) {
            ItemStack bottle = result.get();
            // Variant and stained-glass data are copied from the empty vessel onto the new item
            // before it becomes the container.
            BottleVariants.carry(container, bottle);
            StainedGlass.carry(container, bottle);
            container = bottle;
        }
        return doseMb;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        return FluidStack.EMPTY;
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        return FluidStack.EMPTY;
    }
}
