/*
 * Draws a translucent coloured box on the side of a courier post where its fluid port points,
 * redrawn every time the block entity is rendered. render reads the post's take and deposit flags
 * and turns them into a colour. It asks CourierFluidBroker for the port direction, using the
 * level, the position and the block's facing. portBox sizes and places the box, box splits it into
 * six faces, and quad and vert emit four vertices per face. Nothing is kept between frames.
 */
package com.quaberex.createpotionalchemy.neoforge.courier;

import com.quaberex.createpotionalchemy.courier.CourierPostBlock;
import com.quaberex.createpotionalchemy.courier.CourierPostBlockEntity;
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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Translucent box on the fluid port: <b>blue</b> = take fluid, <b>green</b> = deposit fluid, teal = both.
 */
public class CourierPostRenderer implements BlockEntityRenderer<CourierPostBlockEntity> {

    /**
     * A white sprite is used so that the vertex colour alone sets the box's hue.
     */
    private static final ResourceLocation PORT_TEXTURE =
            ResourceLocation.withDefaultNamespace("block/white_concrete");

    /**
     * HALF is the half-extent across the port face and OUT is the half-extent along the port
     * direction, so the box is 0.22 wide and 0.32 deep.
     */
    private static final float HALF = 0.11F;
    private static final float OUT = 0.16F;

    public CourierPostRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(CourierPostBlockEntity be, float partialTicks, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        Level level = be.getLevel();
        // The broker lookup below needs the level, so nothing is drawn without one.
        if (level == null) {
            return;
        }

        boolean take = be.isTakeFluid();
        boolean deposit = be.isDepositFluid();
        // With neither mode enabled there is no port indicator at all.
        if (!take && !deposit) {
            return;
        }

        // Take-only gives (0.25, 0.55, 1.0), which is blue; deposit-only gives (0.25, 0.90, 0.35),
        // which is green; both give (0.20, 0.85, 0.75), which is teal.
        float r = take && deposit ? 0.20F : take ? 0.25F : 0.25F;
        float g = take && deposit ? 0.85F : take ? 0.55F : 0.90F;
        float b = take && deposit ? 0.75F : take ? 1.0F : 0.35F;

        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(PORT_TEXTURE);
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));

        BlockPos pos = be.getBlockPos();
        // facing is null when the state lacks the FACING property, and it is passed to the broker
        // as is.
        Direction facing = be.getBlockState().hasProperty(CourierPostBlock.FACING)
                ? be.getBlockState().getValue(CourierPostBlock.FACING)
                : null;
        Direction target = CourierFluidBroker.fluidTargetDir(level, pos, facing);
        // A null target means no port direction was found, so nothing is drawn.
        if (target != null) {
            portBox(pose.last(), vc, sprite, r, g, b, light, target);
        }
    }

    private static void portBox(PoseStack.Pose pose, VertexConsumer vc, TextureAtlasSprite sprite,
                                float r, float g, float b, int light, Direction dir) {
        // The centre sits 0.58 from the block centre along the port direction. For EAST, cx is
        // 1.08, so x spans 0.92 to 1.24 and the box straddles the east face; cy and cz stay at 0.5
        // with HALF on those axes.
        double cx = 0.5 + dir.getStepX() * 0.58F;
        double cy = 0.5 + dir.getStepY() * 0.58F;
        double cz = 0.5 + dir.getStepZ() * 0.58F;
        float hx = dir.getStepX() != 0 ? OUT : HALF;
        float hy = dir.getStepY() != 0 ? OUT : HALF;
        float hz = dir.getStepZ() != 0 ? OUT : HALF;
        box(pose, vc, sprite, r, g, b, 0.9F, light,
                (float) cx - hx, (float) cy - hy, (float) cz - hz,
                (float) cx + hx, (float) cy + hy, (float) cz + hz);
    }

    private static void box(PoseStack.Pose pose, VertexConsumer vc, TextureAtlasSprite sprite,
                            float r, float g, float b, float alpha, int light,
                            float x0, float y0, float z0, float x1, float y1, float z1) {
        // The corner index bits pick each coordinate: bit 0 picks x, bit 1 picks z and bit 2 picks
        // y. For example, c[5] (binary 101) is (x1, y1, z0).
        Vec3[] c = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            c[i] = new Vec3(
                    (i & 1) != 0 ? x1 : x0,
                    (i & 4) != 0 ? y1 : y0,
                    (i & 2) != 0 ? z1 : z0);
        }
        Vec3 xn = new Vec3(1, 0, 0);
        Vec3 zn = new Vec3(0, 0, 1);
        Vec3 yn = new Vec3(0, 1, 0);
        // Each face lists its corners in an order that matches the outward normal passed with it,
        // so swapping corners changes that face's winding.
        quad(vc, pose, sprite, r, g, b, alpha, light, xn, c[1], c[3], c[7], c[5]);
        quad(vc, pose, sprite, r, g, b, alpha, light, xn.reverse(), c[2], c[0], c[4], c[6]);
        quad(vc, pose, sprite, r, g, b, alpha, light, zn, c[3], c[2], c[6], c[7]);
        quad(vc, pose, sprite, r, g, b, alpha, light, zn.reverse(), c[0], c[1], c[5], c[4]);
        quad(vc, pose, sprite, r, g, b, alpha, light, yn, c[4], c[5], c[7], c[6]);
        quad(vc, pose, sprite, r, g, b, alpha, light, yn.reverse(), c[2], c[3], c[1], c[0]);
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite sprite,
                             float r, float g, float b, float alpha, int light, Vec3 normal,
                             Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3) {
        // normalize keeps the normal at unit length even if a face is given a non-axis normal.
        Vec3 n = normal.normalize();
        // UVs 0 to 1 are mapped through getU/getV so each face spans the whole sprite.
        vert(vc, pose, sprite, p0, r, g, b, alpha, light, 0, 0, n);
        vert(vc, pose, sprite, p1, r, g, b, alpha, light, 1, 0, n);
        vert(vc, pose, sprite, p2, r, g, b, alpha, light, 1, 1, n);
        vert(vc, pose, sprite, p3, r, g, b, alpha, light, 0, 1, n);
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite sprite,
                             Vec3 p, float r, float g, float b, float alpha, int light,
                             float u, float v, Vec3 n) {
        // Both the position and the normal go through the current pose, so the box follows the
        // block entity's transform.
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(r, g, b, alpha)
                .setUv(sprite.getU(u), sprite.getV(v))
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
    }
}
