/*
 * Draws the liquid inside a cauldron as an open box: a surface whose height follows the block
 * entity's fill fraction, plus four side walls reaching down to a fixed floor. Texture and tint
 * come from the fluid's client extensions, with one fixed alpha. Coordinates are block-local,
 * between MIN and MAX horizontally.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.MixingCauldronBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

public class MixingCauldronRenderer implements BlockEntityRenderer<MixingCauldronBlockEntity> {
    /**
     * Inner horizontal bounds of the liquid in block units. FLOOR is the liquid's bottom and BRIM
     * the surface height at full fill.
     */
    private static final float MIN = 0.125f;
    private static final float MAX = 0.875f;
    private static final float FLOOR = 0.253125f;
    private static final float BRIM = 0.9375f;
    private static final float ALPHA = 0.9f;
    private static final float EPS = 0.0001f;

    public MixingCauldronRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(MixingCauldronBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        FluidStack fluid = blockEntity.contents();
        float fillFraction = blockEntity.fillFraction();
        // Nothing is drawn for an empty stack or for a fraction of zero or less.
        if (fluid.isEmpty() || fillFraction <= 0f) return;

        IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid.getFluid());
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(ext.getStillTexture(fluid));

        // The tint's alpha byte is dropped, so transparency comes only from ALPHA.
        int tint = ext.getTintColor(fluid);
        float r = ((tint >> 16) & 0xFF) / 255f;
        float g = ((tint >> 8)  & 0xFF) / 255f;
        float b = ( tint        & 0xFF) / 255f;

        // Fractions above 1 are clamped. Example: 0.5 gives 0.253125 + 0.684375 × 0.5 = 0.5953125.
        float surfaceY = FLOOR + (BRIM - FLOOR) * Math.min(1f, fillFraction);

        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        PoseStack.Pose pose = poseStack.last();

        float u0 = sprite.getU0(), u1 = sprite.getU1();
        float v0 = sprite.getV0(), v1 = sprite.getV1();

        // Skips a layer too thin to see above the floor.
        if (surfaceY <= FLOOR + EPS) return;

        // The surface is sent twice with opposite vertex order, so it shows from both above and
        // below.
        quad(vc, pose, MIN, surfaceY, MIN,  MIN, surfaceY, MAX,  MAX, surfaceY, MAX,  MAX, surfaceY, MIN,  u0, v0, u1, v1, r, g, b, packedLight);
        quad(vc, pose, MIN, surfaceY, MIN,  MAX, surfaceY, MIN,  MAX, surfaceY, MAX,  MIN, surfaceY, MAX,  u0, v0, u1, v1, r, g, b, packedLight);

        // One wall per side, at z = MIN, z = MAX, x = MIN and x = MAX, each running from the floor
        // to the surface.
        wall(vc, pose, MIN, MIN,  MAX, MIN,  FLOOR, surfaceY, u0, u1, v0, v1, r, g, b, packedLight);
        wall(vc, pose, MAX, MAX,  MIN, MAX,  FLOOR, surfaceY, u0, u1, v0, v1, r, g, b, packedLight);
        wall(vc, pose, MIN, MAX,  MIN, MIN,  FLOOR, surfaceY, u0, u1, v0, v1, r, g, b, packedLight);
        wall(vc, pose, MAX, MIN,  MAX, MAX,  FLOOR, surfaceY, u0, u1, v0, v1, r, g, b, packedLight);
    }

    /**
     * Emits one vertical quad from (x0, z0) to (x1, z1) that crops the texture instead of
     * stretching it.
     */
    private static void wall(VertexConsumer vc, PoseStack.Pose pose,
                             float x0, float z0, float x1, float z1, float yBottom, float yTop,
                             float u0, float u1, float v0, float v1,
                             float r, float g, float b, int light) {
        float depth = Math.max(EPS, yTop - yBottom);
        // Depth is measured as a fraction of one block, and only the bottom part of the sprite is
        // used. At fill 0.5 the depth is 0.3421875, so V runs from about 66% of the way down the
        // sprite to v1.
        float vTop = v0 + (v1 - v0) * (1f - depth);
        vert(vc, pose, x0, yBottom, z0, u0, v1, r, g, b, light);
        vert(vc, pose, x1, yBottom, z1, u1, v1, r, g, b, light);
        vert(vc, pose, x1, yTop,    z1, u1, vTop, r, g, b, light);
        vert(vc, pose, x0, yTop,    z0, u0, vTop, r, g, b, light);
    }

    /**
     * Vertices a, b, c and d take UV corners (u0, v0), (u0, v1), (u1, v1) and (u1, v0).
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose pose,
                             float ax, float ay, float az,
                             float bx, float by, float bz,
                             float cx, float cy, float cz,
                             float dx, float dy, float dz,
                             float u0, float v0, float u1, float v1,
                             float r, float g, float b, int light) {
        vert(vc, pose, ax, ay, az, u0, v0, r, g, b, light);
        vert(vc, pose, bx, by, bz, u0, v1, r, g, b, light);
        vert(vc, pose, cx, cy, cz, u1, v1, r, g, b, light);
        vert(vc, pose, dx, dy, dz, u1, v0, r, g, b, light);
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose pose,
                             float x, float y, float z, float u, float v,
                             float r, float g, float b, int light) {
        // Every vertex carries the fixed ALPHA, which the entityTranslucent render type blends,
        // and an upward normal.
        vc.addVertex(pose, x, y, z)
                .setColor(r, g, b, ALPHA)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0f, 1f, 0f);
    }
}
