/*
 * Intercepts both static methods of Create's generic item emptying at their start, so that mixed
 * potion bottles are handled before Create's own checks see them.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.MixedPotionBottleEmptying;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.simibubi.create.content.fluids.transfer.GenericItemEmptying;

import net.createmod.catnip.data.Pair;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GenericItemEmptying.class)
public abstract class GenericItemEmptyingMixin {
    /**
     * If MixedPotionBottleEmptying.empty yields a result, it becomes the return value and Create's
     * emptying code is skipped. An empty Optional lets the original method run unchanged. The
     * simulate flag is passed through, so the helper decides whether the stack is changed.
     */
    @Inject(method = "emptyItem", at = @At("HEAD"), cancellable = true, remap = false)
    private static void createPotionAlchemy$emptyMixedPotionBottle(Level level, ItemStack stack, boolean simulate,
            CallbackInfoReturnable<Pair<FluidStack, ItemStack>> cir) {
        MixedPotionBottleEmptying.empty(stack, simulate).ifPresent(cir::setReturnValue);
    }

    /**
     * Returns true for any stack that carries mixed potion bottle data, without consulting Create.
     * For every other stack the original check decides.
     */
    @Inject(method = "canItemBeEmptied", at = @At("HEAD"), cancellable = true, remap = false)
    private static void createPotionAlchemy$canEmptyMixedPotionBottle(Level level, ItemStack stack,
            CallbackInfoReturnable<Boolean> cir) {
        if (MixedPotionBottleData.has(stack)) {
            cir.setReturnValue(true);
        }
    }
}
