/*
 * Gives Create's potion fluid type its own getDensity(FluidStack), overriding the inherited one,
 * so density follows the composition resolved from the stack.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.CreatePotionFluidAccess;
import com.quaberex.createpotionalchemy.neoforge.TintedFluidType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.simibubi.create.content.fluids.potion.PotionFluid;

import java.util.Optional;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

import org.spongepowered.asm.mixin.Mixin;

/** Shifts a potion fluid's density by its mixed-potion composition; otherwise the base density is kept. */
@Mixin(PotionFluid.PotionFluidType.class)
public abstract class PotionFluidTypeDensityMixin {

    public int getDensity(FluidStack stack) {
        // The stackless density is the value the shift starts from, and it is returned as is for
        // null or empty stacks.
        int base = ((FluidType) (Object) this).getDensity();
        if (stack == null || stack.isEmpty()) return base;
        Optional<MixedPotionComposition> mix = CreatePotionFluidAccess
                .resolve(stack).map(resolved -> resolved.composition());
        // Stacks that do not resolve to a composition keep the base value.
        return mix.map(c -> TintedFluidType.shiftedDensity(base, c)).orElse(base);
    }
}
