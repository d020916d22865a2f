/*
 * Swaps the filter test inside the smart pipe behaviour's canPullFluidFrom for a wider check. A
 * fluid passes if the filter's own test accepts it or if MixedPotionFilterMatching matches it
 * against the filter item.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.MixedPotionFilterMatching;
import com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour;

import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Lets smart fluid pipes also pull fluids that match a mixed potion filter,
 * in addition to the filter's own {@code test}.
 */
@Mixin(targets = "com.simibubi.create.content.fluids.pipes.SmartFluidPipeBlockEntity$SmartPipeBehaviour")
public abstract class SmartPipeBehaviourMixin {

    /**
     * The redirect replaces each call to FilteringBehaviour.test inside canPullFluidFrom with the
     * method below.
     */
    @Redirect(
            method = "canPullFluidFrom",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/simibubi/create/foundation/blockEntity/behaviour/filtering/FilteringBehaviour;test(Lnet/neoforged/neoforge/fluids/FluidStack;)Z"
            ),
            remap = false
    )
    private boolean createPotionAlchemy$matchMixedPotionFilters(FilteringBehaviour filter, FluidStack stack) {
        // The filter's own test runs first, and the mixed potion check runs only when it fails, so
        // anything the original test accepted is still accepted.
        return filter.test(stack) || MixedPotionFilterMatching.matches(filter.getFilter(), stack);
    }
}
