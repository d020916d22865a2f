/*
 * Before any insert into a basin inventory, a carried baby slime stack is checked against every
 * slot. If one is already present, the insert is cut short with nothing accepted, in both
 * simulated and real inserts. All other items go straight to Create's insertItem.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.simibubi.create.content.processing.basin.BasinInventory;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * One carried baby slime per basin: a basin inventory that already holds one rejects
 * inserting another.
 */
@Mixin(BasinInventory.class)
public abstract class BasinOneBabyMixin {
    @Inject(method = "insertItem", at = @At("HEAD"), cancellable = true, remap = false)
    private void createPotionAlchemy$oneBabyPerBasin(final int slot, final ItemStack stack,
                                                          final boolean simulate,
                                                          final CallbackInfoReturnable<ItemStack> cir) {
        if (!stack.is(ModItems.CARRIED_BABY_SLIME.get())) {
            return;
        }
        // Every slot is scanned, not just the target one, so a slime in any slot blocks inserting
        // a second into any slot.
        final IItemHandler self = (IItemHandler) this;
        for (int i = 0; i < self.getSlots(); i++) {
            if (self.getStackInSlot(i).is(ModItems.CARRIED_BABY_SLIME.get())) {
                // Returning the offered stack unchanged as the remainder means zero items were
                // taken.
                cir.setReturnValue(stack);
                return;
            }
        }
    }
}
