/*
 * When CompatFluidsNeoForge recognises a fluid as a mixed potion, FluidHelper.hasBlockState
 * returns false before its own check runs; all other fluids reach Create's check.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.simibubi.create.foundation.fluid.FluidHelper;

import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes {@link FluidHelper#hasBlockState} report {@code false} for mixed potion fluids,
 * intercepted at HEAD.
 */
@Mixin(value = FluidHelper.class, remap = false)
public abstract class FluidHelperMixin {

    /**
     * Static to match the static target. The remap flag on the class covers this injection too,
     * and leaving cir untouched lets the original method run.
     */
    @Inject(method = "hasBlockState", at = @At("HEAD"), cancellable = true)
    private static void createPotionAlchemy$noBlockForMixedPotion(
            final Fluid fluid,
            final CallbackInfoReturnable<Boolean> cir) {
        if (CompatFluidsNeoForge.isMixedPotionFluid(fluid)) {
            cir.setReturnValue(false);
        }
    }
}
