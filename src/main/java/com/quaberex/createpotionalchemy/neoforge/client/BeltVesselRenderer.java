package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.CreatePotionAlchemyConfig;
import com.quaberex.createpotionalchemy.neoforge.PlacedBottleTypes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Draws a placeable vessel on a conveyor belt. The quads come from {@link PlacedBottlesModel#vesselQuads},
 * so the belt shows the same mesh as a placed vessel.
 */
public final class BeltVesselRenderer {
    private BeltVesselRenderer() {}

    /**
     * Both the config toggle and a placeable stack are required; otherwise the caller keeps its
     * usual item drawing.
     */
    public static boolean renders(ItemStack stack) {
        return CreatePotionAlchemyConfig.beltVesselModels() && PlacedBottleTypes.placeable(stack);
    }

    public static void render(ItemStack stack, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        List<BakedQuad> quads = new ArrayList<>();
        // The fixed seed gives the same random draws every frame, so any random choice made while
        // building the quads stays stable.
        PlacedBottlesModel.vesselQuads(quads, stack, new Matrix4f(), null, RandomSource.create(42L));
        // An empty list means the stack has no vessel mesh; nothing is pushed, so the pose stack
        // stays balanced.
        if (quads.isEmpty()) {
            return;
        }

        VertexConsumer buffer = buffers.getBuffer(Sheets.translucentCullBlockSheet());
        poseStack.pushPose();
        // Shift the block-space mesh so it sits centred on the belt.
        poseStack.translate(-0.5F, -0.25F, -0.5F);
        for (BakedQuad quad : quads) {
            buffer.putBulkData(poseStack.last(), quad, 1.0F, 1.0F, 1.0F, 1.0F, light, overlay);
        }
        poseStack.popPose();
    }
}
