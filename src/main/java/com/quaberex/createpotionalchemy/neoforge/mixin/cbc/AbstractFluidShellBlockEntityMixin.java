/*
 * Appends mixed-potion details to a fluid shell's goggle tooltip after the original method has
 * written its own lines. The tank is read through FluidShellTankAccessor, so only instances that
 * carry that accessor, i.e. FluidShellBlockEntity, get the extra lines.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin.cbc;

import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.AbstractFluidShellBlockEntity;

@Mixin(AbstractFluidShellBlockEntity.class)
public abstract class AbstractFluidShellBlockEntityMixin {
    @Inject(method = "addToGoggleTooltip", at = @At("RETURN"), remap = false)
    private void createPotionAlchemy$mixedPotionTooltip(List<Component> tooltip, boolean isPlayerSneaking,
                                                       CallbackInfoReturnable<Boolean> cir) {
        // Instances of the base class that lack the accessor mixin are left unchanged.
        if (!((Object) this instanceof FluidShellTankAccessor accessor)) {
            return;
        }
        FluidStack s = accessor.createPotionAlchemy$tank().getFluid();
        if (s.isEmpty()) {
            return;
        }
        for (Component c : NeoForgeFluidStackAdapter.goggleLines(s)) {
            // Each adapter line is prefixed with four spaces so it is indented beneath the shell's
            // own entries.
            tooltip.add(Component.literal("    ").append(c));
        }
    }
}
