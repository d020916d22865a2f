/*
 * Keeps a list of block positions handed in through accept() and, once per frame at the
 * after-translucent-blocks stage, draws a sculk shrieker model at each one. Each model is placed
 * relative to the camera, and the shared buffer source is flushed once all have been queued.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SculkShriekerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

// Draws a sculk shrieker at each position synced from the server.
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientSculkWatch {

    /**
     * Built once and reused for every position, so every drawn shrieker has CAN_SUMMON set to
     * false.
     */
    private static final BlockState SHRIEKER = Blocks.SCULK_SHRIEKER.defaultBlockState()
            .setValue(SculkShriekerBlock.CAN_SUMMON, false);

    // Positions received from the server, replaced wholesale by accept().
    private static final List<BlockPos> posts = new ArrayList<>();

    private ClientSculkWatch() {
    }

    /**
     * The elements are copied, so later changes to the caller's list have no effect here; an empty
     * list stops all drawing.
     */
    public static void accept(List<BlockPos> incoming) {
        posts.clear();
        posts.addAll(incoming);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages each frame, so filtering to one stage draws each
        // shrieker once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || posts.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        PoseStack ps = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        for (BlockPos post : posts) {
            ps.pushPose();
            // The pose stack is camera-relative: a position at x=10 seen from camera x=9.5 is
            // translated by 0.5.
            ps.translate(post.getX() - cam.x, post.getY() - cam.y, post.getZ() - cam.z);
            // Packed light (8, 8) is a fixed level, so the block's real surroundings do not affect
            // its brightness.
            mc.getBlockRenderer().renderSingleBlock(SHRIEKER, ps, buffers,
                    LightTexture.pack(8, 8), OverlayTexture.NO_OVERLAY);
            ps.popPose();
        }
        // Draws everything queued in the loop before the method returns.
        buffers.endBatch();
    }
}
