/*
 * The tick and render handlers share static state. The tick handler counts down a timer and lets
 * spawnCreeper build a single creeper entity. That creeper is never added to the level, so the
 * render handler here is the only thing that draws it. The ghost is removed once the camera faces
 * it or its life runs out. A new spawn replaces any ghost still present. Losing the effect, the
 * player or the level resets all state, so the next onset waits FIRST_DELAY again.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/**
 * Client-only creeper hallucination: while the viewer has Creeper Vision, a
 * dummy creeper appears behind them on a random cadence, plays the priming
 * sound, and is rendered only for them until looked at or timed out.
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientCreeperVision {
    /** Ticks after onset before the first ghost. */
    private static final int FIRST_DELAY = 60;
    /**
     * After each spawn, the next one comes 200 to 499 ticks later.
     */
    private static final int MIN_INTERVAL = 200;
    private static final int MAX_INTERVAL = 500;
    /** Ghost lifetime cap in ticks — vanishes even if never looked at. */
    private static final int GHOST_LIFE = 140;
    /** Look-direction dot threshold: facing the ghost within ~18° counts as seen. */
    private static final double LOOK_AT_DOT = 0.95;

    /**
     * Ticks until the next spawn, decremented once per unpaused tick.
     */
    private static int timer = FIRST_DELAY;
    private static Entity ghost;
    /**
     * Computed once at spawn and reused at render, so the ghost keeps facing the spot where the
     * player stood.
     */
    private static float ghostYaw;
    /**
     * Remaining ticks before the ghost disappears unseen.
     */
    private static int ghostLife;

    private ClientCreeperVision() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null
                || !player.hasEffect(ModEffects.CREEPER_VISION)) {
            ghost = null;
            ghostLife = 0;
            timer = FIRST_DELAY;
            return;
        }
        // Freezes the timer and the ghost's life while the game is paused.
        if (mc.isPaused()) {
            return;
        }
        // The ghost keeps the level it was created in; after a dimension change that level no
        // longer matches.
        if (ghost != null && ghost.level() != mc.level) {
            ghost = null; // changed dimensions
        }
        if (ghost != null) {
            Camera cam = mc.gameRenderer.getMainCamera();
            Vector3f look = cam.getLookVector();
            Vec3 toGhost = ghost.position().subtract(cam.getPosition()).normalize();
            // Both vectors are unit length, so the dot product is the cosine of the angle between
            // them. ghostLife only counts down on ticks when the ghost is not being looked at,
            // because || stops at the first true test.
            if (new Vec3(look.x(), look.y(), look.z()).dot(toGhost) > LOOK_AT_DOT
                    || --ghostLife <= 0) {
                ghost = null; // seen (or timed out) → gone
            }
        }
        // Keeps counting while a ghost is alive, so a later spawn can replace a ghost that has not
        // yet vanished.
        if (--timer > 0) {
            return;
        }
        RandomSource rng = mc.level.random;
        // nextInt(300) gives 0 to 299, so the interval is 200 to 499 ticks.
        timer = MIN_INTERVAL + rng.nextInt(MAX_INTERVAL - MIN_INTERVAL);
        spawnCreeper(player, rng);
    }

    private static void spawnCreeper(LocalPlayer player, RandomSource rng) {
        Minecraft mc = Minecraft.getInstance();
        Entity dummy = EntityType.CREEPER.create(mc.level);
        if (dummy == null) {
            return;
        }
        // The ghost appears 3 to 6 blocks away on the horizontal plane, at the player's feet
        // height.
        double dist = 3.0 + rng.nextDouble() * 3.0;
        // Place it behind the viewer, within about ±40° of straight back,
        // facing the viewer.
        Vec3 look = player.getViewVector(1.0F);
        // Angle of the reversed look vector in the XZ plane, in radians.
        double toCam = Math.atan2(-look.z, -look.x); // opposite the look direction
        // The random offset spans ±0.7 radians around straight back.
        double angle = toCam + (rng.nextDouble() - 0.5) * 1.4;
        Vec3 pos = player.position().add(Math.cos(angle) * dist, 0.0,
                Math.sin(angle) * dist);
        // Yaw pointing from the ghost toward the player. If the player is straight +Z of the
        // ghost, atan2 gives 90°, and 90 − 90 = 0 faces +Z.
        ghostYaw = (float) (Mth.atan2(player.getZ() - pos.z, player.getX() - pos.x)
                * (180.0 / Math.PI)) - 90.0F;
        dummy.moveTo(pos.x, pos.y, pos.z, ghostYaw, 0.0F);
        // Current and previous rotations are set together so interpolation at render time does not
        // swing from a default rotation.
        dummy.setYRot(ghostYaw);
        dummy.yRotO = ghostYaw;
        if (dummy instanceof LivingEntity living) {
            living.setYHeadRot(ghostYaw);
            living.setYBodyRot(ghostYaw);
            living.yHeadRotO = ghostYaw;
            living.yBodyRotO = ghostYaw;
        }
        ghost = dummy;
        ghostLife = GHOST_LIFE;
        // Plays only on this client, without a distance delay.
        player.level().playLocalSound(pos.x, pos.y, pos.z, SoundEvents.CREEPER_PRIMED,
                SoundSource.HOSTILE, 0.9F, 1.0F, false);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || ghost == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        PoseStack pose = event.getPoseStack();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        // Shadows are off for this single draw and switched back on after the flush.
        dispatcher.setRenderShadow(false);
        pose.pushPose();
        // Moves the pose to the ghost relative to the camera, so render receives a zero offset.
        pose.translate(ghost.getX() - cam.x, ghost.getY() - cam.y, ghost.getZ() - cam.z);
        // Packed light 15/15 draws the ghost at full brightness whatever the light at its
        // position.
        dispatcher.render(ghost, 0.0, 0.0, 0.0, ghostYaw, partial, pose, buffers,
                LightTexture.pack(15, 15));
        pose.popPose();
        // Flushes right away so the ghost is drawn within this render stage.
        buffers.endBatch();
        dispatcher.setRenderShadow(true);
    }
}
