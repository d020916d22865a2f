package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.tags.FluidTags;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side air handling for the gills effect: keeps the player's air supply full while the eyes are
 * under water, and drains it quickly while out of water.
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientGills {
    private ClientGills() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // Vacuum overrides gills entirely, and creative or spectator players never have their air
        // touched.
        if (!player.hasEffect(ModEffects.GILLS) || player.hasEffect(ModEffects.VACUUM) || player.isCreative() || player.isSpectator()) {
            return;
        }
        if (player.isEyeInFluid(FluidTags.WATER)) {
            // Refilled every tick, so a submerged player never drowns while the effect lasts.
            player.setAirSupply(player.getMaxAirSupply());
        } else {
            // Out of water: lose 5 air per tick.
            player.setAirSupply(Math.max(0, player.getAirSupply() - 5));
        }
    }
}
