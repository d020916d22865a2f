/*
 * Each client tick, watches for a fresh jump-key press while the player is airborne and, under the
 * breeze step or breeze blessing effect, gives one upward hop per stretch of airtime, plus one
 * dash along the look direction with blessing only. Static fields carry state between ticks: the
 * previous key state, whether the hop and dash are spent, ticks since losing support and a short
 * lockout after a ground jump. Touching ground, water, a climbable or a mount resets the hop and
 * dash. Each burst shows particles and sound locally and sends a payload to the server.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.BreezeStep;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientDoubleJump {
    /**
     * A ground-jump press sets the lockout to 2; the decrement runs before the press check, so the
     * next tick sees 1 and is blocked, and the tick after sees 0 and may hop.
     */
    private static final int GROUND_JUMP_GRACE = 2;

    private static boolean jumpWasDown;
    private static boolean hopUsed;
    private static boolean dashUsed;
    /**
     * Consecutive unsupported ticks; a press at 0 or 1 still counts as the ground jump, so leaving
     * an edge never spends the hop.
     */
    private static int airTicks;
    private static int graceTicks;

    private ClientDoubleJump() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }

        boolean supported = player.onGround() || player.isInWater() || player.onClimbable() || player.isPassenger();
        if (supported) {
            hopUsed = false;
            dashUsed = false;
            airTicks = 0;
        } else {
            airTicks++;
        }

        if (graceTicks > 0) {
            graceTicks--;
        }

        boolean jumpDown = mc.options.keyJump.isDown();
        boolean pressed = jumpDown && !jumpWasDown && mc.screen == null;
        // Stored before the early return so a key held across ticks, or pressed while a screen is
        // open, cannot fire later as a new press.
        jumpWasDown = jumpDown;
        if (!pressed) {
            return;
        }

        // A press while grounded (or just leaving the ground) is the normal jump; block mid-air jumps briefly after it.
        if (supported || airTicks <= 1) {
            graceTicks = GROUND_JUMP_GRACE;
            return;
        }

        boolean breezeStep = player.hasEffect(ModEffects.BREEZE_STEP);
        boolean blessing = player.hasEffect(ModEffects.BREEZE_BLESSING);
        if (graceTicks > 0 || player.getAbilities().flying || player.isFallFlying() || (!breezeStep && !blessing)) {
            return;
        }

        if (!hopUsed) {
            hopUsed = true;
            MobEffectInstance effect = player.getEffect(ModEffects.BREEZE_STEP);
            if (effect == null) {
                effect = player.getEffect(ModEffects.BREEZE_BLESSING);
            }
            // Breeze step's amplifier wins when both effects are active; amplifier 0 gives 0.70
            // upward speed and amplifier 2 gives 0.90, replacing any vertical motion.
            double launch = 0.70D + (effect == null ? 0 : effect.getAmplifier()) * 0.10D;
            Vec3 motion = player.getDeltaMovement();
            player.setDeltaMovement(motion.x, launch, motion.z);
            player.hasImpulse = true;
            player.resetFallDistance();
            burst(player);
            return;
        }

        // Reached only once the hop is spent, so the dash is always the second mid-air press.
        if (blessing && !dashUsed) {
            dashUsed = true;
            Vec3 look = player.getLookAngle();
            // A near-zero look vector falls back to the horizontal yaw direction, so the dash
            // always has unit length before scaling to 1.35.
            Vec3 dir = look.lengthSqr() > 0.0001D ? look.normalize() : Vec3.directionFromRotation(0.0F, player.getYRot());
            player.setDeltaMovement(dir.scale(1.35D));
            player.hasImpulse = true;
            player.resetFallDistance();
            burst(player);
        }
    }

    private static void burst(LocalPlayer player) {
        spawnWindCharge(player.level(), player.getX(), player.getY(), player.getZ());
        player.playSound(SoundEvents.WIND_CHARGE_THROW, 0.9F, 1.2F);
        PacketDistributor.sendToServer(new BreezeStep.BurstPayload());
    }

    private static void spawnWindCharge(Level level, double x, double y, double z) {
        level.addParticle(ParticleTypes.GUST_EMITTER_SMALL, x, y, z, 0.0D, 0.0D, 0.0D);
        // Ten rays spaced 36 degrees apart form a ring of outward gust and cloud particles.
        for (int i = 0; i < 10; i++) {
            double angle = (i / 10.0D) * Math.PI * 2.0D;
            level.addParticle(ParticleTypes.GUST, x, y + 0.1D, z, Math.cos(angle) * 0.25D, 0.05D, Math.sin(angle) * 0.25D);
            level.addParticle(ParticleTypes.CLOUD, x, y, z, Math.cos(angle) * 0.2D, 0.0D, Math.sin(angle) * 0.2D);
        }
    }
}
