package com.quaberex.createpotionalchemy.neoforge.mixin.pnp;

import com.quaberex.createpotionalchemy.neoforge.PnpCentrifugeRouting;

import de.devin.pipesnphysics.engine.boundary.BoundaryColumn;

import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Restricts which boundary columns take part in a {@code FluidPass}. Columns that
 * {@link PnpCentrifugeRouting#excludes} rejects for the pass's sample never participate, and fluid
 * matching within {@code participates} groups potions by family rather than by exact components.
 */
@Mixin(targets = "de.devin.pipesnphysics.engine.FluidPass", remap = false)
public abstract class FlowSolverParticipatesMixin {

    /**
     * The pass's sample fluid, read by both injectors below to decide exclusion and family
     * matching.
     */
    @Shadow(remap = false) private FluidStack sample;

    // Excluded columns are rejected before any other check runs.
    @Inject(method = "participates", at = @At("HEAD"), cancellable = true, remap = false)
    private void createPotionAlchemy$restrictCentrifugeTarget(BoundaryColumn boundary, CallbackInfoReturnable<Boolean> cir) {
        // Returning false at HEAD cancels participates entirely, so an excluded column is rejected
        // even when its fluid would otherwise match.
        if (PnpCentrifugeRouting.excludes(boundary.identity(), sample)) cir.setReturnValue(false);
    }

    // Replaces the exact fluid+components comparison with a potion-family comparison.
    @Redirect(method = "participates", at = @At(value = "INVOKE",
            target = "Lnet/neoforged/neoforge/fluids/FluidStack;isSameFluidSameComponents(Lnet/neoforged/neoforge/fluids/FluidStack;Lnet/neoforged/neoforge/fluids/FluidStack;)Z"), remap = false)
    private boolean createPotionAlchemy$groupPotionByFluidOnly(FluidStack existing, FluidStack sampleInner) {
        // Every isSameFluidSameComponents call inside participates goes through here, so matching
        // follows samePotionFamily rather than exact data components.
        return PnpCentrifugeRouting.samePotionFamily(existing, sampleInner);
    }
}
