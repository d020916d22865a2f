package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side air drain for the vacuum effect.
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientVacuum {
    private ClientVacuum() {}

    /**
     * Drain the local player's air supply every client tick while the
     * vacuum effect is active, except in creative and spectator mode.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // The creative and spectator check comes before any change, so those modes keep their air
        // untouched.
        if (player == null || !player.hasEffect(ModEffects.VACUUM)
                || player.isCreative() || player.isSpectator()) {
            return;
        }
        // Sprinting: -2 per tick, not clamped at zero.
        if (player.isSprinting()) {
            // The cap only stops the value from going above the maximum. Air can therefore go
            // below zero while sprinting.
            player.setAirSupply(Math.min(player.getMaxAirSupply(), player.getAirSupply() - 2));
        } else {
            // Otherwise: -5 per tick, clamped at zero.
            player.setAirSupply(Math.max(0, player.getAirSupply() - 5));
        }
    }
}
