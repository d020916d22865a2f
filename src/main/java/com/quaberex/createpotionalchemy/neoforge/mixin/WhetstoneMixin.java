/*
 * Under the Whetstone effect, a damageable item held in either hand sometimes takes no durability
 * loss at all. A second roll on those spared hits may also repair one point of damage. The chance
 * to be spared rises with the effect's level and is capped.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.ModEffects;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemStack.class)
public abstract class WhetstoneMixin {
    @Unique
    private static final float CREATE_POTIONEERING$SPARED = 0.60F;
    @Unique
    private static final float CREATE_POTIONEERING$MEND = 0.34F;

    @Inject(
            method = "hurtAndBreak(ILnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;Ljava/util/function/Consumer;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void createPotionAlchemy$whetstoneSparesTheEdge(int amount, ServerLevel level, LivingEntity holder,
                                                            Consumer<Item> onBroken,
                                                            CallbackInfo ci) {
        ItemStack self = (ItemStack) (Object) this;
        if (holder == null || !holder.hasEffect(ModEffects.WHETSTONE) || !self.isDamageableItem()) return;
        // This is a reference comparison: only the exact stacks in the main hand or off hand
        // qualify, so other stacks damaged for this holder take their normal loss.
        if (holder.getMainHandItem() != self && holder.getOffhandItem() != self) return;

        // Amplifier 0 counts as level 1, and a negative amplifier is clamped so it also counts as
        // level 1.
        int level1 = 1 + Math.max(0, holder.getEffect(ModEffects.WHETSTONE).getAmplifier());
        // Level 1 spares 60% of hits, and each further level adds 10 points, capped at 95%. Level
        // 3 gives 0.60 + 0.20 = 0.80, and level 5 would give 1.00 but is clamped to 0.95.
        float spared = Math.min(0.95F, CREATE_POTIONEERING$SPARED + (level1 - 1) * 0.10F);
        if (holder.getRandom().nextFloat() >= spared) return;

        // The repair roll is separate from the sparing roll: 34% of spared hits also remove one
        // point of damage, never going below zero.
        if (holder.getRandom().nextFloat() < CREATE_POTIONEERING$MEND && self.getDamageValue() > 0) {
            self.setDamageValue(Math.max(0, self.getDamageValue() - 1));
        }
        // Cancelling skips the whole hurtAndBreak body, so neither damage nor the break callback
        // happens for this call.
        ci.cancel();
    }
}
