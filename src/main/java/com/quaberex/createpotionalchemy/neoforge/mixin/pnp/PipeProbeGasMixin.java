package com.quaberex.createpotionalchemy.neoforge.mixin.pnp;

import com.quaberex.createpotionalchemy.neoforge.SprayPotionFluids;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import de.devin.pipesnphysics.engine.probe.PipeProbe;

import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Makes {@code PipeProbe.isGas} also report true for fluids whose bottle type, as read by
 * {@link com.quaberex.createpotionalchemy.neoforge.SprayPotionFluids#bottleType}, is
 * {@link BottleType#GAS}.
 */
@Mixin(value = PipeProbe.class, remap = false)
public abstract class PipeProbeGasMixin {

    /**
     * Applies to every return of isGas; an original true is never turned false.
     */
    @ModifyReturnValue(method = "isGas", at = @At("RETURN"), remap = false)
    private static boolean createPotionAlchemy$gasPotionIsGas(boolean original, FluidStack stack) {
        // A GAS bottle type makes the probe treat the fluid as gas even when isGas said otherwise.
        return original || SprayPotionFluids.bottleType(stack) == BottleType.GAS;
    }
}
