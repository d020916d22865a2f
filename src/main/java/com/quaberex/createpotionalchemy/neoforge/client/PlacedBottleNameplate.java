/*
 * Each frame, after particles are drawn, this reads the block under the crosshair and may float a
 * caption over it. A placed flask whose held item has a custom name gets its hover name at a fixed
 * point above the block centre. For a placed-bottles block, `PlacedBottlesBlock.aimedAt` and
 * `aimBox` pick the pointed-at bottle and its box, and only labelled bottles are captioned. `draw`
 * turns a block-relative offset into a camera-relative, camera-facing text board.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.ModDataComponents;
import com.quaberex.createpotionalchemy.neoforge.PlacedBottlesBlock;
import com.quaberex.createpotionalchemy.neoforge.PlacedBottlesBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.PlacedFlaskBlock;
import com.quaberex.createpotionalchemy.neoforge.PlacedFlaskBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * A floating caption for the vessel being looked at - a custom-named placed flask,
 * or a labelled bottle in a placed-bottles slot - drawn as a world-space text board
 * in the vanilla nameplate style.
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class PlacedBottleNameplate {

    /**
     * Holds only static event handlers.
     */
    private PlacedBottleNameplate() {
    }

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // The event fires for every render stage, so this guard makes the caption draw once per
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // No caption without a loaded level or when the crosshair is not on a block.
        if (minecraft.level == null || !(minecraft.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }

        BlockPos pos = hit.getBlockPos();
        BlockState state = minecraft.level.getBlockState(pos);
        // The flask check comes first and returns, so a named flask never falls into the bottles
        // branch.
        if (state.getBlock() instanceof PlacedFlaskBlock
                && minecraft.level.getBlockEntity(pos) instanceof PlacedFlaskBlockEntity blockEntity
                && blockEntity.flask().has(DataComponents.CUSTOM_NAME)) {
            // Anchors at the block's horizontal centre, 1.1575 blocks above its origin.
            draw(event, pos, new Vec3(0.5, 1.1575, 0.5), blockEntity.flask().getHoverName());
            return;
        }

        if (state.getBlock() instanceof PlacedBottlesBlock
                && minecraft.level.getBlockEntity(pos) instanceof PlacedBottlesBlockEntity blockEntity) {
            // A null aim means no slot of the block is under the crosshair.
            PlacedBottlesBlock.Aim aim = PlacedBottlesBlock.aimedAt(blockEntity, state, pos, hit);
            if (aim == null) {
                return;
            }
            List<List<ItemStack>> spots = blockEntity.spots();
            // Both indices are checked against the current spot lists before indexing, so a stale
            // aim draws nothing instead of throwing.
            if (aim.order() >= spots.size() || aim.held() >= spots.get(aim.order()).size()) {
                return;
            }
            ItemStack held = spots.get(aim.order()).get(aim.held());
            // Only labelled bottles get a caption.
            if (!held.getOrDefault(ModDataComponents.LABELED.get(), false)) {
                return;
            }
            // A null box means there is no geometry to place the caption on.
            AABB lens = PlacedBottlesBlock.aimBox(blockEntity, state, aim);
            if (lens == null) {
                return;
            }
            // Centred just above the aimed bottle's box.
            draw(event, pos, new Vec3((lens.minX + lens.maxX) / 2, lens.maxY + 0.22,
                            (lens.minZ + lens.maxZ) / 2), held.getHoverName());
        }
    }

    private static void draw(RenderLevelStageEvent event, BlockPos pos, Vec3 offset, Component name) {
        Minecraft minecraft = Minecraft.getInstance();
        // World-space anchor, e.g. block (10, 64, -3) with offset (0.5, 1.1575, 0.5) gives (10.5,
        // 65.1575, -2.5).
        Vec3 anchor = new Vec3(pos.getX() + offset.x, pos.getY() + offset.y, pos.getZ() + offset.z);
        Vec3 camera = event.getCamera().getPosition();

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Pose space is camera-relative here, so the anchor minus the camera position places the
        // board.
        pose.translate(anchor.x - camera.x, anchor.y - camera.y, anchor.z - camera.z);
        // Always face the viewer, upright.
        pose.mulPose(event.getCamera().rotation());
        // Font units become 1/50 block each. The negative Y flips the text, because font Y grows
        // downward while world Y grows up.
        pose.scale(0.02F, -0.02F, 0.02F);

        Matrix4f matrix = pose.last().pose();
        Font font = minecraft.font;
        // Centres the text on the anchor: a width of 60 units starts it at x = -30.
        float x = -font.width(name) / 2.0F;
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        // Semi-transparent black background; only the see-through pass gets it.
        int shade = 0x3F000000;

        // Dim and see-through, then bright and upright on top - the vanilla nameplate look.
        font.drawInBatch(name, x, 0, 0x20FFFFFF, false, matrix, buffers, Font.DisplayMode.SEE_THROUGH,
                shade, LightTexture.FULL_BRIGHT);
        font.drawInBatch(name, x, 0, 0xFFFFFFFF, false, matrix, buffers, Font.DisplayMode.NORMAL,
                0, LightTexture.FULL_BRIGHT);
        // Flushes the batched text now, so it is drawn in this stage with this pose.
        buffers.endBatch();

        // Must pair with the push above, or later renderers inherit this translation and rotation.
        pose.popPose();
    }
}
