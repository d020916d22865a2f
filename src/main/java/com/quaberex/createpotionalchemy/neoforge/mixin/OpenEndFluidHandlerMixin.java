/*
 * Changes how much of a spray potion fluid the open-ended pipe handler's fill takes per call, by
 * redirecting the amount it copies from the incoming stack. Non-spray fluids and regular bottles
 * keep the amount the handler passes in. Every other bottle type draws a small fixed number of
 * millibuckets, capped by what the stack holds.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.SprayPotionFluids;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.simibubi.create.foundation.fluid.FluidHelper;

import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.simibubi.create.content.fluids.OpenEndedPipe$OpenEndFluidHandler", remap = false)
public abstract class OpenEndFluidHandlerMixin {

    /**
     * Per-call draws in millibuckets for each bottle type; sticky and remote reuse the splash
     * value.
     */
    private static final int SPLASH_DRAW_MB = 8;
    private static final int MIST_DRAW_MB = 2;
    private static final int LINGERING_DRAW_MB = 1;
    private static final int GAS_DRAW_MB = 1;
    private static final int OIL_DRAW_MB = 6;
    /** Sticky keeps the splash per-thing consumption. */
    private static final int STICKY_DRAW_MB = SPLASH_DRAW_MB;
    /** Remote keeps the splash per-thing consumption. */
    private static final int REMOTE_DRAW_MB = SPLASH_DRAW_MB;

    @Redirect(
            method = "fill",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/simibubi/create/foundation/fluid/FluidHelper;copyStackWithAmount(Lnet/neoforged/neoforge/fluids/FluidStack;I)Lnet/neoforged/neoforge/fluids/FluidStack;"
            )
    )
    private FluidStack createPotionAlchemy$scaleDrain(FluidStack stack, int vanillaAmount) {
        // Null stacks, empty stacks and non-spray fluids go through with the handler's own amount.
        if (stack == null || stack.isEmpty() || !SprayPotionFluids.isSprayPotion(stack.getFluid()))
            return FluidHelper.copyStackWithAmount(stack, vanillaAmount);

        BottleType type = SprayPotionFluids.bottleType(stack);
        if (type == BottleType.REGULAR)
            return FluidHelper.copyStackWithAmount(stack, vanillaAmount);

        // Example: a splash stack of 100 mB gives a draw of 8 and stays at 8 after the cap, while
        // a splash stack of 3 mB is capped to 3.
        int draw = switch (type) {
            case SPLASH -> SPLASH_DRAW_MB;
            case REGULAR -> MIST_DRAW_MB;
            case LINGERING -> LINGERING_DRAW_MB;
            case GAS -> GAS_DRAW_MB;
            case OIL -> OIL_DRAW_MB;
            case STICKY -> STICKY_DRAW_MB;
            case REMOTE -> REMOTE_DRAW_MB;
        };
        // Never draw more than the stack holds, but always at least 1 mB.
        int capped = Math.min(draw, Math.max(1, stack.getAmount()));
        return FluidHelper.copyStackWithAmount(stack, capped);
    }

}
