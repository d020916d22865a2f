/*
 * Takes over fill on a creative tank at its start whenever the incoming fluid is a potion body;
 * anything else goes to Create's fill. Every potion branch reports the full incoming amount as
 * accepted. The branches are: an empty tank stores the input, identical or non-blendable fluid
 * leaves the tank unchanged, and a compatible pair is blended and refills the tank. Simulated
 * fills report the same amount as real ones but change nothing.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.AlchemyFluids;
import com.quaberex.createpotionalchemy.neoforge.CreatePotionFluidAccess;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.neoforge.SprayPotionFluids;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.simibubi.create.content.fluids.tank.CreativeFluidTankBlockEntity;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CreativeFluidTankBlockEntity.CreativeSmartFluidTank.class)
public abstract class CreativeSmartFluidTankMixin {
    @Inject(method = "fill", at = @At("HEAD"), cancellable = true, remap = false)
    private void createPotionAlchemy$placeAndBlendPotions(
            final FluidStack resource, final IFluidHandler.FluidAction action,
            final CallbackInfoReturnable<Integer> cir) {
        if (resource == null || resource.isEmpty()
                || !CreatePotionFluidAccess.isPotionBody(resource)) {
            return;
        }
        // The same object is cast twice. As FluidTank it gives the contents and capacity, and as
        // the creative subclass it gives setContainedFluid.
        final FluidTank self = (FluidTank) (Object) this;
        final CreativeFluidTankBlockEntity.CreativeSmartFluidTank tank =
                (CreativeFluidTankBlockEntity.CreativeSmartFluidTank) (Object) this;
        final FluidStack existing = self.getFluid();
        if (existing.isEmpty()) {
            // Only an executed fill stores the fluid; a simulated fill reports the same accepted
            // amount.
            if (action.execute()) {
                tank.setContainedFluid(resource);
            }
            cir.setReturnValue(resource.getAmount());
            return;
        }
        // Same fluid and same components means blending would change nothing, so the contents stay
        // as they are.
        if (FluidStack.isSameFluidSameComponents(existing, resource)) {
            cir.setReturnValue(resource.getAmount());
            return;
        }
        // Non-potion contents, a finished stack on either side, or a different bottle type are not
        // blended. They are still reported as accepted, and the stored fluid stays unchanged.
        if (!CreatePotionFluidAccess.isPotionBody(existing)
                || NeoForgeFluidStackAdapter.isFinished(existing)
                || NeoForgeFluidStackAdapter.isFinished(resource)
                || SprayPotionFluids.bottleType(existing) != SprayPotionFluids.bottleType(resource)) {
            cir.setReturnValue(resource.getAmount());
            return;
        }
        // Both bodies are resolved at the incoming amount. For example, a 250 mB fill resolves
        // both stored and incoming at 250, whatever the tank holds.
        final int blendVolume = Math.max(1, resource.getAmount());
        final Optional<com.quaberex.createpotionalchemy.potion.MixedPotionProcessor.Resolved> storedBody =
                CreatePotionFluidAccess.resolve(existing, blendVolume);
        final Optional<com.quaberex.createpotionalchemy.potion.MixedPotionProcessor.Resolved> incomingBody =
                CreatePotionFluidAccess.resolve(resource, blendVolume);
        // A blend is attempted only when both bodies resolve. Its result then goes through
        // AlchemyFluids.resolveWithinMix.
        final Optional<CompoundTag> blended = storedBody.isPresent() && incomingBody.isPresent()
                ? MixedPotionProcessor.blendWrapped(storedBody.get(), incomingBody.get())
                        .map(AlchemyFluids::resolveWithinMix)
                : Optional.empty();
        // A failed blend leaves the tank unchanged but still reports the full amount as accepted.
        if (blended.isEmpty()) {
            cir.setReturnValue(resource.getAmount());
            return;
        }
        if (action.execute()) {
            // The blend fills the tank to its full capacity instead of adding the two volumes
            // together.
            final FluidStack merged = NeoForgeFluidStackAdapter.mixedPotionStack(self.getTankCapacity(0),
                    blended.get());
            tank.setContainedFluid(merged);
        }
        cir.setReturnValue(resource.getAmount());
    }
}
