package com.quaberex.createpotionalchemy.neoforge.courier;

import com.quaberex.createpotionalchemy.neoforge.client.FluidColor;
import com.quaberex.createpotionalchemy.neoforge.client.ItemRevealRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * The fluid bottle an allay carries: a tinted overlay revealed up to the fill fraction, with the
 * bottle texture drawn over it via {@link ItemRevealRenderer}. Called from {@link AllayCourierRenderer}.
 */
public final class CourierBottleRenderer {
    private static final int FLASK_CAPACITY = 1000;
    private static final ResourceLocation BOTTLE = ResourceLocation.fromNamespaceAndPath(
            "create_potioneering", "textures/item/allay_fluid_bottle.png");
    private static final ResourceLocation OVERLAY = ResourceLocation.fromNamespaceAndPath(
            "create_potioneering", "textures/item/allay_fluid_bottle_overlay_1000mb.png");

    private CourierBottleRenderer() {}

    public static void render(CompoundTag fluidTag, double x, double y, double z, double camX, double camY, double camZ, float yaw, int light, PoseStack pose, MultiBufferSource buffers) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || fluidTag == null || fluidTag.isEmpty()) return;
        FluidStack fluid = FluidStack.parseOptional(mc.level.registryAccess(), fluidTag);
        if (fluid.isEmpty()) return;
        // Fill fraction of the bottle, clamped to [0, 1].
        float fraction = Math.max(0.0f, Math.min(1.0f, fluid.getAmount() / (float) FLASK_CAPACITY));
        int rgb = FluidColor.of(fluid);
        pose.pushPose();
        // Positioned relative to the allay and turned with its yaw.
        pose.translate(x - camX, y - camY + 0.45, z - camZ);
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        pose.translate(0.0, 0.0, 0.42);
        pose.scale(0.6f, 0.6f, 0.6f);
        ItemRevealRenderer.render(pose.last(), buffers, OVERLAY, rgb, 1.0f, light, fraction);
        // The bottle texture is drawn 0.003 in front of the overlay so the two layers do not
        // z-fight.
        pose.translate(0.0, 0.0, 0.003);
        ItemRevealRenderer.render(pose.last(), buffers, BOTTLE, 0xFFFFFF, 1.0f, light, 1.0f);
        pose.popPose();
    }
}
