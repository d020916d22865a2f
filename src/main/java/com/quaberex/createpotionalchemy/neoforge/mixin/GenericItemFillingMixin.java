package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.NeoForgeSpoutHooks;
import com.simibubi.create.content.fluids.transfer.GenericItemFilling;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets anything that goes through GenericItemFilling (a spout) fill glass bottles and oil-coat items from Mixed
 * Potion fluid, through {@link NeoForgeSpoutHooks}.
 */
@Mixin(GenericItemFilling.class)
public abstract class GenericItemFillingMixin {
    /**
     * Runs at HEAD; when the hook does not claim the item, Create's own filling logic runs unchanged.
     */
    @Inject(method = "getRequiredAmountForItem", at = @At("HEAD"), cancellable = true, remap = false)
    private static void createPotionAlchemy$mixedPotionAmount(Level level, ItemStack stack, FluidStack availableFluid,
            CallbackInfoReturnable<Integer> cir) {
        // An empty Optional leaves cir untouched, so Create's code runs. A present value cancels
        // it and becomes the return value.
        NeoForgeSpoutHooks.getRequiredAmountForItem(level, stack, availableFluid).ifPresent(cir::setReturnValue);
    }

    /**
     * remap = false because GenericItemFilling is Create's class, not a remapped game class. The
     * same pattern replaces Create's filled stack when the hook returns one.
     */
    @Inject(method = "fillItem", at = @At("HEAD"), cancellable = true, remap = false)
    private static void createPotionAlchemy$fillFromMixedPotion(Level level, int requiredAmount, ItemStack stack,
            FluidStack availableFluid, CallbackInfoReturnable<ItemStack> cir) {
        NeoForgeSpoutHooks.fillItem(level, requiredAmount, stack, availableFluid).ifPresent(cir::setReturnValue);
    }
}
