/*
 * Tries the adapter's name sources in a fixed order: liquid gel, vapor, gel tallow, distillate,
 * precursor, then modified. The first source that returns a name becomes the description, and
 * reordering the calls changes which name wins when several apply.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Names modified potion fluid stacks by the first naming source that applies; other stacks keep their normal name. */
@Mixin(value = FluidType.class, remap = false)
public abstract class PotionFluidNameMixin {

    /**
     * require = 0 lets the game load without this hook if the target method is not found.
     */
    @Inject(method = "getDescription(Lnet/neoforged/neoforge/fluids/FluidStack;)Lnet/minecraft/network/chat/Component;",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void createPotionAlchemy$modifiedPotionName(FluidStack stack, CallbackInfoReturnable<Component> cir) {
        // Calling setReturnValue on a cancellable callback also cancels it, so isCancelled shows
        // that a source has already named the stack and the later sources are skipped.
        NeoForgeFluidStackAdapter.liquidGelName(stack).ifPresent(cir::setReturnValue);
        if (cir.isCancelled()) return;
        NeoForgeFluidStackAdapter.vaporName(stack).ifPresent(cir::setReturnValue);
        if (cir.isCancelled()) return;
        NeoForgeFluidStackAdapter.gelTallowName(stack).ifPresent(cir::setReturnValue);
        if (cir.isCancelled()) return;
        NeoForgeFluidStackAdapter.distillateName(stack).ifPresent(cir::setReturnValue);
        if (cir.isCancelled()) return;
        NeoForgeFluidStackAdapter.precursorName(stack).ifPresent(cir::setReturnValue);
        if (cir.isCancelled()) return;
        NeoForgeFluidStackAdapter.modifiedName(stack).ifPresent(cir::setReturnValue);
    }
}
