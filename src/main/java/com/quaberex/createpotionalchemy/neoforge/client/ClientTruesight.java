/*
 * Outlines living entities near the local player that are invisible or flagged by DisguiseSync,
 * but only while the player has the truesight effect. Each frame it queries entities around the
 * viewer, keeps those that pass outOfSight and then inLineOfSight, and draws their boxes into the
 * shared lines buffer, which is flushed only when something was drawn.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.DisguiseSync;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Outlines invisible and disguised living entities that are in the
 * viewer's line of sight while truesight is active. Purely client-side.
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientTruesight {
    /**
     * The viewer's bounding box is grown by this much on every axis, so the search area is a cube,
     * not a sphere; an entity 20 blocks off on both x and z still counts.
     */
    private static final double RANGE = 24.0;
    /** Defensive ceiling on outlines drawn per frame. */
    private static final int MAX_SHOWN = 32;

    private ClientTruesight() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per render stage, so without this check the boxes would be drawn
        // several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer viewer = mc.player;
        if (viewer == null || mc.level == null || !viewer.hasEffect(ModEffects.TRUESIGHT)) {
            return;
        }
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        Vec3 eye = viewer.getEyePosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());

        int shown = 0;
        for (LivingEntity hidden : mc.level.getEntitiesOfClass(LivingEntity.class,
                viewer.getBoundingBox().inflate(RANGE),
                other -> other != viewer && other.isAlive())) {
            // Only drawn entities count toward the cap, since shown grows after filtering; the
            // query's result order decides which ones are left out.
            if (shown >= MAX_SHOWN) {
                break;
            }
            // outOfSight runs first, so the raycast is only paid for hidden entities.
            if (!outOfSight(hidden) || !inLineOfSight(mc, viewer, eye, hidden)) {
                continue; // only hidden entities with a clear line of sight
            }
            AABB box = hidden.getBoundingBox().inflate(0.02);
            // Corners are offset by the camera position, so the box is drawn relative to the
            // camera.
            LevelRenderer.renderLineBox(pose, lines,
                    box.minX - cam.x, box.minY - cam.y, box.minZ - cam.z,
                    box.maxX - cam.x, box.maxY - cam.y, box.maxZ - cam.z,
                    0.81f, 0.91f, 1.0f, 0.9f);
            shown++;
        }
        if (shown > 0) {
            buffers.endBatch(RenderType.lines());
        }
    }

    private static boolean outOfSight(LivingEntity entity) {
        if (entity.isInvisible()) {
            return true;
        }
        // Any one of these four DisguiseSync flags marks the entity as hidden.
        return DisguiseSync.clientHas(entity, 4)
                || DisguiseSync.clientHas(entity, 8)
                || DisguiseSync.clientHas(entity, 1)
                || DisguiseSync.clientHas(entity, 1024);
    }

    private static boolean inLineOfSight(Minecraft mc, LocalPlayer viewer, Vec3 eye, LivingEntity target) {
        // The ray runs from the viewer's eye, not the camera, to the middle of the target's height
        // (0.9 above the feet for a 1.8-tall entity); fluids are ignored and any block hit counts
        // as blocked.
        Vec3 middle = target.position().add(0, target.getBbHeight() * 0.5, 0);
        HitResult blocked = mc.level.clip(new ClipContext(eye, middle,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, viewer));
        return blocked.getType() == HitResult.Type.MISS;
    }
}
