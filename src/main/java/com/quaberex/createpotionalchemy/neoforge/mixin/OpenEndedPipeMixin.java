/*
 * Adjusts how Create's open-ended pipe pours potions into the world. At the start of
 * provideFluidToSpace, a Create potion whose composition has entries is swapped for a mixed potion
 * stack. That stack carries the composition, bottle type and gas type as its payload. The
 * block-form check is forced true for mixed potions so the pour can place them. After a
 * successful, non-simulated, server-side placement, the stack's payload is written to the potion
 * source block entity at the output if that entity has none.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.CreatePotionFluidAccess;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.neoforge.PotionSourceBlockEntity;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.simibubi.create.content.fluids.OpenEndedPipe;
import com.simibubi.create.foundation.fluid.FluidHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = OpenEndedPipe.class, remap = false)
public abstract class OpenEndedPipeMixin {

    /**
     * A Create potion with a non-empty composition is placed into the world as the mixed potion fluid carrying that
     * composition as its payload.
     */
    @ModifyVariable(method = "provideFluidToSpace", at = @At("HEAD"), argsOnly = true)
    private FluidStack createPotionAlchemy$placeCreatePotionAsMixed(FluidStack fluid) {
        if (fluid == null || fluid.isEmpty()) return fluid;
        // Mixed potions already carry their payload and pass through unchanged.
        if (CompatFluidsNeoForge.isMixedPotionFluid(fluid.getFluid())) return fluid;
        // Potions that do not resolve, or whose composition is null or empty, keep the original
        // stack; the swap preserves the amount.
        return CreatePotionFluidAccess.resolve(fluid)
                .filter(body -> body.composition() != null && !body.composition().entries().isEmpty())
                .map(body -> NeoForgeFluidStackAdapter.mixedPotionStack(fluid.getAmount(), MixedPotionData.wrap(
                        MixedPotionData.createPayload(body.bottleType(), body.composition(), body.gasType()))))
                .orElse(fluid);
    }

    /** The mixed potion fluid has a block form. */
    @Redirect(method = "provideFluidToSpace", at = @At(value = "INVOKE",
            target = "Lcom/simibubi/create/foundation/fluid/FluidHelper;hasBlockState(Lnet/minecraft/world/level/material/Fluid;)Z"))
    private boolean createPotionAlchemy$mixedPotionHasBlockForm(Fluid fluid) {
        // Mixed potions count as having a block form regardless of FluidHelper.
        if (CompatFluidsNeoForge.isMixedPotionFluid(fluid)) return true;
        return FluidHelper.hasBlockState(fluid);
    }

    /**
     * After a mixed potion is actually placed, copies its payload onto the potion source block entity at the output
     * position if that one has none yet.
     */
    @Inject(method = "provideFluidToSpace", at = @At("RETURN"))
    private void createPotionAlchemy$stampPouredPayload(FluidStack fluid, boolean simulate,
            CallbackInfoReturnable<Boolean> cir) {
        // Stops on simulation, on a placement the boolean result reports as failed, and for
        // anything other than a mixed potion.
        if (simulate || !cir.getReturnValueZ() || !CompatFluidsNeoForge.isMixedPotionFluid(fluid.getFluid())) return;
        OpenEndedPipe self = (OpenEndedPipe) (Object) this;
        Level world = self.getWorld();
        // Payloads are set on block entities only on the server.
        if (world == null || world.isClientSide) return;
        CompoundTag payload = NeoForgeFluidStackAdapter.customData(fluid);
        if (payload.isEmpty()) return;
        BlockPos outputPos = self.getOutputPos();
        // An existing payload is left in place, so pouring onto a stamped carrier never overwrites
        // it.
        if (world.getBlockEntity(outputPos) instanceof PotionSourceBlockEntity carrier
                && carrier.getPayload().isEmpty()) {
            carrier.setPayload(payload);
        }
    }
}
