package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.DisguiseSync;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientHollowStep {
    private ClientHollowStep() {}

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        // Cancelling the pre-render event skips the whole player model, armour and held items
        // included, for any player that matches.
        if (fullyHidden(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Hides the local player's first-person hand too while they are fully hidden.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Player local = Minecraft.getInstance().player;
        if (local != null && fullyHidden(local)) {
            event.setCanceled(true);
        }
    }

    /** A player this brew fully erases — hidden effect or its replicated invisibility. */
    private static boolean fullyHidden(Player player) {
        // Hollow Step always erases you (body + first-person hand); the other
        // invisibilities go blank only while vanilla invisibility is on them.
        return player.hasEffect(ModEffects.HOLLOW_STEP)
                || DisguiseSync.clientHas(player, 4)
                || ((player.hasEffect(ModEffects.DOPPELGANGER) || DisguiseSync.clientHas(player, 8))
                        && player.isInvisible())
                || ((player.hasEffect(ModEffects.BLOCKFORM) || DisguiseSync.clientHas(player, 1))
                        && player.isInvisible())
                || ((player.hasEffect(ModEffects.SHADOW_DANCE) || DisguiseSync.clientHas(player, 1024))
                        && player.isInvisible());
    }
}
