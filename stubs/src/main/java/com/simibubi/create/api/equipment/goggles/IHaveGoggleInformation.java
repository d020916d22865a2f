// Stand-in for Create's IHaveGoggleInformation: a block entity that adds lines to the goggle overlay.
package com.simibubi.create.api.equipment.goggles;

import com.simibubi.create.foundation.utility.CreateLang;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import java.util.List;

public interface IHaveGoggleInformation {
    default boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return false;
    }

    /** Adds Create's fluid container lines (each tank's fluid and amount, or the capacity when empty); false with no tanks. */
    default boolean containedFluidTooltip(List<Component> tooltip, boolean isPlayerSneaking, IFluidHandler handler) {
        if (handler == null || handler.getTanks() == 0)
            return false;
        CreateLang.translate("gui.goggles.fluid_container").forGoggles(tooltip);
        boolean isEmpty = true;
        for (int i = 0; i < handler.getTanks(); i++) {
            FluidStack fluidStack = handler.getFluidInTank(i);
            if (fluidStack.isEmpty())
                continue;
            CreateLang.fluidName(fluidStack).style(ChatFormatting.GRAY).forGoggles(tooltip, 1);
            // Plain digits and a literal mB, unlike Create, which formats the numbers and
            // translates the unit.
            CreateLang.text(fluidStack.getAmount() + "mB / " + handler.getTankCapacity(i) + "mB")
                    .style(ChatFormatting.GOLD).forGoggles(tooltip, 1);
            isEmpty = false;
        }
        if (handler.getTanks() > 1) {
            if (isEmpty)
                tooltip.remove(tooltip.size() - 1);
            return true;
        }
        if (!isEmpty)
            return true;
        CreateLang.translate("gui.goggles.fluid_container.capacity")
                .add(CreateLang.text(handler.getTankCapacity(0) + "mB").style(ChatFormatting.GOLD))
                .style(ChatFormatting.GRAY).forGoggles(tooltip, 1);
        return true;
    }
}
