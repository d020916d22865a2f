package com.quaberex.createpotionalchemy.neoforge.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders an item texture revealed bottom-up, in a unit square centred on the origin. The solid
 * variant builds front and back faces plus side walls traced from the texture's alpha mask, so
 * only the revealed part of the silhouette gets depth.
 */
public final class ItemRevealRenderer {

    private ItemRevealRenderer() {}

    /**
     * Renders a face-on plane of {@code texture}, keeping the bottom {@code progress / max} of it.
     * A {@code max <= 0} draws nothing instead of dividing by zero.
     */
    public static void render(PoseStack.Pose pose, MultiBufferSource buffers, ResourceLocation texture,
                              int rgb, float alpha, int light, float progress, float max) {
        // Fractions above 1 or below 0 are clamped by the fraction overload.
        render(pose, buffers, texture, rgb, alpha, light, max <= 0 ? 0 : progress / max);
    }

    /**
     * As the plane {@code render}, but with thickness: front and back faces at {@code +-halfDepth}
     * and side walls along the silhouette's revealed edge.
     */
    public static void renderSolid(PoseStack.Pose pose, MultiBufferSource buffers, ResourceLocation texture,
                                   int rgb, float alpha, int light, float fraction, float halfDepth) {
        var mask = maskOf(texture);
        if (mask == null) { // unreadable texture -- fall back to the plane rather than show nothing
            render(pose, buffers, texture, rgb, alpha, light, fraction);
            return;
        }

        // Clamp the fraction before turning it into rows so the row count stays between 0 and the
        // texture height.
        fraction = Math.max(0, Math.min(1, fraction));
        if (fraction <= 0 || alpha <= 0) return;
        // For a 16-pixel texture, a fraction of 0.4 gives round(6.4) = 6 rows revealed.
        int rows = Math.round(fraction * mask.height);
        if (rows <= 0) return;

        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        var vc = buffers.getBuffer(RenderType.entityTranslucent(texture));

        // Snap the cut to whole texture rows so the faces match the side walls.
        float span = (float) rows / mask.height;
        float yBot = -0.5f, yTop = -0.5f + span;
        // v runs downward in the texture, so the bottom of the quad samples v = 1.
        float vTop = 1f, vBot = 1f - span;

        vert(vc, pose, -0.5f, yBot, halfDepth, r, g, b, alpha, light, 0, vTop, 0, 0, 1);
        vert(vc, pose,  0.5f, yBot, halfDepth, r, g, b, alpha, light, 1, vTop, 0, 0, 1);
        vert(vc, pose,  0.5f, yTop, halfDepth, r, g, b, alpha, light, 1, vBot, 0, 0, 1);
        vert(vc, pose, -0.5f, yTop, halfDepth, r, g, b, alpha, light, 0, vBot, 0, 0, 1);

        // The back face lists its vertices in reverse order so it faces -Z and is not culled.
        vert(vc, pose, -0.5f, yTop, -halfDepth, r, g, b, alpha, light, 0, vBot, 0, 0, -1);
        vert(vc, pose,  0.5f, yTop, -halfDepth, r, g, b, alpha, light, 1, vBot, 0, 0, -1);
        vert(vc, pose,  0.5f, yBot, -halfDepth, r, g, b, alpha, light, 1, vTop, 0, 0, -1);
        vert(vc, pose, -0.5f, yBot, -halfDepth, r, g, b, alpha, light, 0, vTop, 0, 0, -1);

        rim(vc, pose, mask, rows, r, g, b, alpha, light, halfDepth);
    }

    /**
     * Emits a side wall on every edge of a revealed opaque pixel that borders a transparent,
     * unrevealed or out-of-bounds pixel, so the revealed slab is closed on all sides.
     */
    private static void rim(VertexConsumer vc, PoseStack.Pose pose, Mask mask, int rows,
                            float r, float g, float b, float alpha, int light, float depth) {
        int w = mask.width, h = mask.height;
        for (int py = 0; py < h; py++) {
            for (int px = 0; px < w; px++) {
                // Walls grow only from filled pixels; an edge facing an unfilled neighbour is
                // where the surface is exposed.
                if (!mask.filled(px, py, rows)) continue;

                float xL = -0.5f + (float) px / w,        xR = -0.5f + (float) (px + 1) / w;
                // Pixel rows count down from the top of the texture, while model y counts up, so
                // the y value is flipped.
                float yT =  0.5f - (float) py / h,        yB =  0.5f - (float) (py + 1) / h;
                float u = (px + 0.5f) / w, v = (py + 0.5f) / h;

                if (!mask.filled(px - 1, py, rows)) side(vc, pose, xL, yB, xL, yT, depth, u, v, r, g, b, alpha, light, -1, 0, 0);
                if (!mask.filled(px + 1, py, rows)) side(vc, pose, xR, yT, xR, yB, depth, u, v, r, g, b, alpha, light,  1, 0, 0);
                if (!mask.filled(px, py - 1, rows)) side(vc, pose, xL, yT, xR, yT, depth, u, v, r, g, b, alpha, light,  0, 1, 0);
                if (!mask.filled(px, py + 1, rows)) side(vc, pose, xR, yB, xL, yB, depth, u, v, r, g, b, alpha, light,  0,-1, 0);
            }
        }
    }

    /** One quad extruding the edge {@code a-b} from back to front. {@code u,v} sample the centre of
     * the pixel it belongs to, so the wall takes that pixel's colour. */
    private static void side(VertexConsumer vc, PoseStack.Pose pose, float ax, float ay, float bx, float by,
                             float depth, float u, float v, float r, float g, float b, float alpha, int light,
                             int nx, int ny, int nz) {
        vert(vc, pose, ax, ay,  -depth, r, g, b, alpha, light, u, v, nx, ny, nz);
        vert(vc, pose, bx, by,  -depth, r, g, b, alpha, light, u, v, nx, ny, nz);
        vert(vc, pose, bx, by,   depth, r, g, b, alpha, light, u, v, nx, ny, nz);
        vert(vc, pose, ax, ay,   depth, r, g, b, alpha, light, u, v, nx, ny, nz);
    }

    private record Mask(int width, int height, boolean[] opaque) {
        /** Whether texture pixel {@code (px, py-from-top)} is visible in the bottom {@code rows}. */
        boolean filled(int px, int py, int rows) {
            if (px < 0 || py < 0 || px >= width || py >= height) return false;
            // Row py sits height-1-py rows above the bottom, so only the lowest rows are revealed.
            return (height - 1 - py) < rows && opaque[py * width + px];
        }
    }

    /** Texture -> silhouette, read once from the resource manager and kept. Unreadable textures are
     * cached as {@code null}. */
    private static final Map<ResourceLocation, Mask> MASKS = new HashMap<>();

    /** The silhouette of {@code texture}, or {@code null} if it could not be read, so the caller
     * falls back to the plane. */
    private static Mask maskOf(ResourceLocation texture) {
        // containsKey is used rather than a null check so that cached failures stay cached and the
        // texture is not re-read every frame.
        if (MASKS.containsKey(texture)) return MASKS.get(texture);
        Mask mask = null;
        try (InputStream in = Minecraft.getInstance()
                .getResourceManager().open(texture);
             NativeImage image = NativeImage.read(in)) {
            boolean[] opaque = new boolean[image.getWidth() * image.getHeight()];
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++)
                    opaque[y * image.getWidth() + x] = (image.getPixelRGBA(x, y) >>> 24) > 0x10;
            mask = new Mask(image.getWidth(), image.getHeight(), opaque);
        } catch (Exception ignored) {
            // Not readable -- leave the mask null.
        }
        // This is not thread-safe; it is meant to be called on the render thread only.
        MASKS.put(texture, mask);
        return mask;
    }

    // ---- reveal geometry ----

    /**
     * A single plane facing +Z, for callers that have no silhouette to cut.
     */
    public static void render(PoseStack.Pose pose, MultiBufferSource buffers, ResourceLocation texture,
                              int rgb, float alpha, int light, float fraction) {
        fraction = Math.max(0, Math.min(1, fraction));
        if (fraction <= 0 || alpha <= 0) return;

        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;

        var vc = buffers.getBuffer(RenderType.entityTranslucent(texture));

        // Bottom-up: geometry fills from -0.5 to yTop, and UV at yTop is where 1-fraction sits.
        float yBot = -0.5f, yTop = yBot + fraction;
        // The revealed band samples the bottom strip of the texture. A fraction of 0.25 gives v
        // from 0.75 to 1.
        float vBot = 1f, vTop = 1f - fraction;

        vert(vc, pose, -0.5f, yBot, 0, r, g, b, alpha, light, 0, vBot, 0, 0, 1);
        vert(vc, pose, 0.5f,  yBot, 0, r, g, b, alpha, light, 1, vBot, 0, 0, 1);
        vert(vc, pose, 0.5f,  yTop, 0, r, g, b, alpha, light, 1, vTop, 0, 0, 1);
        vert(vc, pose, -0.5f, yTop, 0, r, g, b, alpha, light, 0, vTop, 0, 0, 1);
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z,
                             float r, float g, float b, float a, int light, float u, float v,
                             int nx, int ny, int nz) {
        vc.addVertex(pose, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
