/*
 * Cancels Create's pouring-liquid spawn at a pipe connection for lingering spray potion fluids and
 * leaves every other fluid's pour untouched.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.SprayPotionFluids;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.simibubi.create.content.fluids.PipeConnection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PipeConnection.class, remap = false)
public abstract class PipeConnectionMixin {

    @Inject(method = "spawnPouringLiquid", at = @At("HEAD"), cancellable = true)
    private void createPotionAlchemy$suppressGasPour(Level world, BlockPos pos, FluidStack fluid, int amount, CallbackInfo ci) {
        // Null stacks, empty stacks and non-spray fluids fall through before the bottle type is
        // read, and only the lingering type cancels.
        if (fluid != null && !fluid.isEmpty()
                && SprayPotionFluids.isSprayPotion(fluid.getFluid())
                && SprayPotionFluids.bottleType(fluid) == BottleType.LINGERING) {
            ci.cancel();
        }
    }
}
