/*
 * Extends vanilla potion drinking and tooltips for mixed potions. After vanilla applies the
 * contents' effects in finishUsingItem, the server applies each custom instant entry stored on the
 * stack. It then arms any trigger the potion carries on the drinker. appendHoverText is replaced
 * entirely whenever MixedPotionItemTooltip reports that it wrote the tooltip.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.MixedPotionItemTooltip;
import com.quaberex.createpotionalchemy.neoforge.TriggerRuntime;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PotionItem.class)
public abstract class PotionItemMixin {

    /**
     * Shifted after forEachEffect, so custom instant effects land after vanilla's and before the
     * rest of finishUsingItem.
     */
    @Inject(
            method = "finishUsingItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/item/alchemy/PotionContents;forEachEffect(Ljava/util/function/Consumer;)V",
                    shift = At.Shift.AFTER
            )
    )
    private void createPotionAlchemy$applyCustomInstantEffects(
            ItemStack stack,
            Level level,
            LivingEntity livingEntity,
            CallbackInfoReturnable<ItemStack> cir
    ) {
        // Client-side drinks return here, so instant effects and triggers run on the server only.
        if (level.isClientSide) return;

        // A drinker that is not a player gets null for both player arguments below.
        Player player = livingEntity instanceof Player p ? p : null;
        for (MixedPotionInstantEffects.InstantEntry e : MixedPotionInstantEffects.read(stack)) {
            MixedPotionInstantEffects.apply(e, player, player, livingEntity, 1.0);
        }
        // Drinking arms any trigger carried by the potion on the drinker.
        TriggerRuntime.armFromDrink(stack, livingEntity);
    }

    @Inject(method = "appendHoverText", at = @At("HEAD"), cancellable = true)
    private void createPotionAlchemy$appendMixedPotionTooltip(
            ItemStack stack,
            Item.TooltipContext context,
            List<Component> tooltip,
            TooltipFlag tooltipFlag,
            CallbackInfo ci
    ) {
        // When append returns false, vanilla's appendHoverText runs as usual.
        if (MixedPotionItemTooltip.append(stack, tooltip)) {
            ci.cancel();
        }
    }

}
