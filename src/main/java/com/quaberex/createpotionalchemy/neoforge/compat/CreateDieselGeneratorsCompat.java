/*
 * Adds potion goggle lines to the tooltips of Create Diesel Generators items whose FLUID_CONTENTS
 * component holds a potion body fluid. register attaches the listener to the NeoForge event bus.
 */
package com.quaberex.createpotionalchemy.neoforge.compat;

import com.jesz.createdieselgenerators.CDGDataComponents;
import com.quaberex.createpotionalchemy.neoforge.CreatePotionFluidAccess;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

/** Potion tooltip for Create Diesel Generators items holding a potion body fluid. */
public final class CreateDieselGeneratorsCompat {

    private CreateDieselGeneratorsCompat() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(CreateDieselGeneratorsCompat::onItemTooltip);
    }

    /**
     * Does nothing for items without the component, with empty contents, or holding a fluid that
     * isPotionBody rejects.
     */
    private static void onItemTooltip(ItemTooltipEvent event) {
        SimpleFluidContent content =
            event.getItemStack().get(CDGDataComponents.FLUID_CONTENTS);
        if (content == null || content.isEmpty()) return;
        // Works on a FluidStack copy so the potion checks and tooltip lines read it without
        // touching the component.
        FluidStack fluid = content.copy();
        if (!CreatePotionFluidAccess.isPotionBody(fluid)) return;
        event.getToolTip().addAll(
            NeoForgeFluidStackAdapter.goggleLines(fluid));
    }
}
