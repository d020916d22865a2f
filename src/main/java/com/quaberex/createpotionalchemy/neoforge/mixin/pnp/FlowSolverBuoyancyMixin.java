package com.quaberex.createpotionalchemy.neoforge.mixin.pnp;

import com.quaberex.createpotionalchemy.neoforge.SprayPotionFluids;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets gas potion fluids float. The first {@code FluidType.isLighterThanAir()} call in the
 * {@code FluidPass} constructor is ORed with whether the group fluid's bottle type is
 * {@link BottleType#GAS}, leaving all other fluids untouched.
 */
@Mixin(targets = "de.devin.pipesnphysics.engine.FluidPass", remap = false)
public abstract class FlowSolverBuoyancyMixin {

    /**
     * ordinal = 0 targets only the first isLighterThanAir call in the constructor; any later call
     * keeps its original result.
     */
    @ModifyExpressionValue(
            method = "<init>",
            at = @At(value = "INVOKE",
                    target = "Lnet/neoforged/neoforge/fluids/FluidType;isLighterThanAir()Z",
                    ordinal = 0),
            remap = false)
    private boolean createPotionAlchemy$gasPotionFloats(boolean original,
                                                        @Local(argsOnly = true) FluidStack groupFluid) {
        // OR keeps fluids that already float floating; only a GAS bottle type can turn a false
        // into true.
        return original || SprayPotionFluids.bottleType(groupFluid) == BottleType.GAS;
    }
}
