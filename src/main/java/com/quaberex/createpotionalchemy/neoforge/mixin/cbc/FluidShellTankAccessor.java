/*
 * Exposes the private tank field of FluidShellBlockEntity as a method, which the goggle-tooltip
 * mixin calls to read the stored fluid.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin.cbc;

import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidShellBlockEntity;

@Mixin(FluidShellBlockEntity.class)
public interface FluidShellTankAccessor {
    @Accessor(value = "tank", remap = false)
    FluidTank createPotionAlchemy$tank();
}
