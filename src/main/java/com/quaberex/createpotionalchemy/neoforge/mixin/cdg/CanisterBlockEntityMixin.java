/*
 * Wraps the fluid handler a canister registers as its capability in a BlendingFluidHandler by
 * replacing the return value of the capability-provider lambda.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin.cdg;

import com.jesz.createdieselgenerators.content.canister.CanisterBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.BlendingFluidHandler;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CanisterBlockEntity.class)
public abstract class CanisterBlockEntityMixin {
    @Inject(method = "lambda$registerCapabilities$0", at = @At("RETURN"), cancellable = true, remap = false)
    private static void createPotionAlchemy$blendPotions(CallbackInfoReturnable<IFluidHandler> cir) {
        IFluidHandler h = cir.getReturnValue();
        // A null result passes through unchanged, and a handler that is already a
        // BlendingFluidHandler is not wrapped again, so wrappers never stack here.
        if (h != null && !(h instanceof BlendingFluidHandler)) cir.setReturnValue(new BlendingFluidHandler(h));
    }
}
