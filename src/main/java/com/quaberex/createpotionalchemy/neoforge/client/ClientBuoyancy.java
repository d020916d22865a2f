/*
 * Runs after every client tick and changes only the local player's velocity, because the client
 * simulates its own player's movement.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Lifts the local player upward each client tick while they have Buoyancy and
 * are in water or lava (and not flying).
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientBuoyancy {
    private ClientBuoyancy() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || Minecraft.getInstance().isPaused() || player.getAbilities().flying
                || !(player.isInWater() || player.isInLava())) {
            return;
        }
        MobEffectInstance effect = player.getEffect(ModEffects.BUOYANCY);
        if (effect == null) {
            return;
        }
        Vec3 motion = player.getDeltaMovement();
        // Amplifier 0 adds 0.12 per tick; amplifier 2 adds 0.12 + 0.12 = 0.24.
        double lift = 0.12 + 0.06 * effect.getAmplifier();
        // Caps upward speed at 0.6; for example 0.55 + 0.12 becomes 0.6.
        player.setDeltaMovement(motion.x, Math.min(motion.y + lift, 0.6), motion.z);
        // Marks the velocity as changed externally this tick.
        player.hasImpulse = true;
        // Clears fall distance while rising, so leaving the fluid at the top causes no fall damage
        // from the lift.
        player.resetFallDistance();
    }
}
