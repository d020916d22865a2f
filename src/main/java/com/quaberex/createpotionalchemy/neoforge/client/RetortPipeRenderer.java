/*
 * Draws one tinted, translucent fluid cube per pipe when the timing says a bead is passing through
 * it. render pulls the flowing fluid, flow strength, entry and exit faces and the pipe's flow
 * distance from the block entity, and compares that distance with a counter derived from game
 * time. It places the bead by interpolating from the entry face to the centre and then to the exit
 * face. It then builds the cube through box, quad and vert, using the fluid's still sprite and
 * tint. Pipes whose flow distances differ by SPACING show beads in step, so a bead appears to
 * travel along the chain.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.RetortPipeBlockEntity;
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
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Draws the fluid flowing through a retort pipe as a small tinted cube that moves from
 * the entry side through the centre to the exit side, one pipe every
 * {@link #TICKS_PER_PIPE} ticks, with its opacity set by the flow strength.
 */
public class RetortPipeRenderer implements BlockEntityRenderer<RetortPipeBlockEntity> {

    /**
     * The bead is a cube extending BEAD each way from its centre point, so 0.14 of a block wide.
     */
    private static final float CENTRE = 0.5f;
    private static final float BEAD = 0.07f;
    /**
     * A bead spends this many ticks crossing one pipe, half of them entering and half leaving.
     */
    private static final float TICKS_PER_PIPE = 5f;
    /** Distance in pipes between consecutive beads along the flow. */
    private static final int SPACING = 3;

    public RetortPipeRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(RetortPipeBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer,
            int light, int overlay) {
        FluidStack fluid = be.getFlowing();
        float strength = be.getFlowStrength();
        // No level means no game time to time the bead against.
        if (fluid.isEmpty() || strength <= 0f || be.getLevel() == null) {
            return;
        }
        Direction exit = be.getFlowExit();
        // Missing directions fall back to a straight vertical path: exit down, entering from the
        // opposite face.
        if (exit == null) exit = Direction.DOWN;
        Direction entry = be.getFlowEntry();
        if (entry == null) entry = exit.getOpposite();

        // Example: game time 103 and partialTicks 0.5 give travel 20.7, so lead 20 and sub 0.7.
        float travel = (be.getLevel().getGameTime() + partialTicks) / TICKS_PER_PIPE;
        int lead = Mth.floor(travel);
        // Only draw a bead here while one has reached this pipe's distance along the
        // flow, and only every SPACING pipes.
        int delta = lead - be.getFlowDist();
        // With lead 20, a pipe at flow distance 17 gives delta 3 and draws, while distance 18
        // gives delta 2 and is skipped. The negative check comes first, so a negative delta is
        // never tested with the remainder.
        if (delta < 0 || delta % SPACING != 0) {
            return;
        }
        float sub = travel - lead;
        double px;
        double py;
        double pz;
        // Face midpoints are CENTRE plus half the direction step. Example: sub 0.7 gives t 0.4
        // past the centre, so for exit DOWN, py = 0.5 - 0.5 * 0.4 = 0.3.
        if (sub < 0.5f) {
            double t = sub * 2;
            px = lerp(CENTRE + entry.getStepX() * 0.5, CENTRE, t);
            py = lerp(CENTRE + entry.getStepY() * 0.5, CENTRE, t);
            pz = lerp(CENTRE + entry.getStepZ() * 0.5, CENTRE, t);
        } else {
            double t = (sub - 0.5f) * 2;
            px = lerp(CENTRE, CENTRE + exit.getStepX() * 0.5, t);
            py = lerp(CENTRE, CENTRE + exit.getStepY() * 0.5, t);
            pz = lerp(CENTRE, CENTRE + exit.getStepZ() * 0.5, t);
        }

        IClientFluidTypeExtensions props = IClientFluidTypeExtensions.of(fluid.getFluid());
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(props.getStillTexture(fluid));
        // Only the RGB bytes of the tint are used. The flow strength takes the place of the tint's
        // alpha, so weaker flow draws a fainter bead.
        int tint = props.getTintColor(fluid);
        float r = ((tint >> 16) & 0xFF) / 255f;
        float g = ((tint >> 8) & 0xFF) / 255f;
        float b = (tint & 0xFF) / 255f;

        // The translucent entity type is what lets the strength-based alpha show.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        box(ms.last(), vc, sprite, r, g, b, strength, light,
                (float) px - BEAD, (float) py - BEAD, (float) pz - BEAD,
                (float) px + BEAD, (float) py + BEAD, (float) pz + BEAD);
    }

    private static double lerp(double from, double to, double t) {
        return from + (to - from) * t;
    }

    private static void box(PoseStack.Pose pose, VertexConsumer vc, TextureAtlasSprite sprite,
            float r, float g, float b, float alpha, int light,
            float x0, float y0, float z0, float x1, float y1, float z1) {
        // Bit 0 of the index picks the x bound, bit 1 picks z and bit 2 picks y. For example, c[5]
        // is (x1, y1, z0) and c[7] is (x1, y1, z1).
        Vec3[] c = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            c[i] = new Vec3((i & 1) != 0 ? x1 : x0,
                    (i & 4) != 0 ? y1 : y0,
                    (i & 2) != 0 ? z1 : z0);
        }
        Vec3 xn = new Vec3(1, 0, 0);
        Vec3 zn = new Vec3(0, 0, 1);
        Vec3 yn = new Vec3(0, 1, 0);
        // one quad per face, each with its outward normal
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
        // The axis normals are already unit length, so normalizing leaves them unchanged.
        Vec3 n = normal.normalize();
        // The four corners take the sprite's full UV range, so every face shows the whole still
        // texture.
        vert(vc, pose, sprite, p0, r, g, b, alpha, light, 0, 0, n);
        vert(vc, pose, sprite, p1, r, g, b, alpha, light, 1, 0, n);
        vert(vc, pose, sprite, p2, r, g, b, alpha, light, 1, 1, n);
        vert(vc, pose, sprite, p3, r, g, b, alpha, light, 0, 1, n);
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite sprite,
            Vec3 p, float r, float g, float b, float alpha, int light, float u, float v, Vec3 n) {
        // The normal is passed through the pose, so lighting follows the pose's rotation.
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(r, g, b, alpha)
                .setUv(sprite.getU(u), sprite.getV(v))
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
    }
}
