/*
 * Both injections share one static check on the client's local player, so the layout query and the
 * drawing step always agree on whether effects are hidden. Having Reveal as well as Veil keeps the
 * effects visible, and a missing player counts as not veiled.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin.client;

import com.quaberex.createpotionalchemy.neoforge.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides the active-effects column in the inventory screen while the local player has Veil and not
 * Reveal: the screen reports that effects can't be seen, and effect rendering is skipped.
 */
@Mixin(EffectRenderingInventoryScreen.class)
public abstract class EffectRenderingInventoryScreenMixin {

    @Inject(method = "canSeeEffects", at = @At("HEAD"), cancellable = true)
    private void createPotionAlchemy$veilHidesLayout(CallbackInfoReturnable<Boolean> cir) {
        if (createPotionAlchemy$veiled()) {
            // Setting a return value at HEAD skips the vanilla computation, so the screen lays out
            // as if the effect panel had no room.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "renderEffects", at = @At("HEAD"), cancellable = true)
    private void createPotionAlchemy$veilHidesEffects(GuiGraphics guiGraphics, int mouseX, int mouseY, CallbackInfo ci) {
        if (createPotionAlchemy$veiled()) {
            // Cancelling at HEAD skips the whole vanilla effect drawing for this call.
            ci.cancel();
        }
    }

    @Unique
    private static boolean createPotionAlchemy$veiled() {
        // The player is null when no world is loaded, and the check then returns false.
        Player player = Minecraft.getInstance().player;
        return player != null && player.hasEffect(ModEffects.VEIL) && !player.hasEffect(ModEffects.REVEAL);
    }
}
