/*
 * Cancels the vanilla effects GUI layer on the client for any frame in which the local player has
 * VEIL but not REVEAL, so the potion icon row is not drawn, while every other layer draws as
 * usual.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Hides the vanilla status-effect (potion icon) row while the viewer holds {@link ModEffects#VEIL},
 * unless {@link ModEffects#REVEAL} is also held.
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientVeil {

    private ClientVeil() {}

    @SubscribeEvent
    public static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
        // The handler fires for every GUI layer, so each one other than the effects layer returns
        // at once.
        if (!event.getName().equals(VanillaGuiLayers.EFFECTS)) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        // The player is null before a world is joined, so the layer then draws normally.
        if (player != null && player.hasEffect(ModEffects.VEIL) && !player.hasEffect(ModEffects.REVEAL)) {
            event.setCanceled(true);
        }
    }
}
