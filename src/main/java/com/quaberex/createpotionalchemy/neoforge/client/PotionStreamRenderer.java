package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.PotionStreamEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the stream's solved arc as two crossed ribbons of the Create potion-still fluid sprite,
 * as wide as the stream and tinted with its colour, so it reads as a liquid jet from any side.
 * The droplets and splashes around it are particles of the entity's own.
 */
public class PotionStreamRenderer extends EntityRenderer<PotionStreamEntity> {
    private static final ResourceLocation FLUID = ResourceLocation.fromNamespaceAndPath("create", "fluid/potion_still");
    /**
     * Slightly more opaque than the cube's 0.8.
     */
    private static final float ALPHA = 0.85f;

    public PotionStreamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(PotionStreamEntity entity, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // super runs first, so the base drawing happens even when there is no arc to draw.
        super.render(entity, entityYaw, partialTicks, pose, buffers, packedLight);
        // With no steps, or fewer than two points, there is no segment to join.
        if (entity.steps() <= 0) return;
        List<Vec3> arc = entity.arc();
        if (arc.size() < 2) return;
        // The pose sits at the entity's interpolated position; the arc is in world space.
        Vec3 origin = new Vec3(Mth.lerp(partialTicks, entity.xOld, entity.getX()),
                Mth.lerp(partialTicks, entity.yOld, entity.getY()),
                Mth.lerp(partialTicks, entity.zOld, entity.getZ()));
        int color = entity.color();
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        // halfWidth is the offset to each side of the centre line, so a ribbon is twice as wide.
        float half = entity.halfWidth();
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(FLUID);
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        PoseStack.Pose last = pose.last();
        for (int i = 0; i < arc.size() - 1; i++) {
            // Arc points are made relative to the pose. A point at (10, 65, 3) with the entity at
            // (9, 64, 3) becomes (1, 1, 0).
            Vec3 a = arc.get(i).subtract(origin);
            Vec3 c = arc.get(i + 1).subtract(origin);
            Vec3 along = c.subtract(a);
            // Skips segments shorter than 1e-4 (1e-8 squared); they have no direction to
            // normalise.
            if (along.lengthSqr() < 1.0E-8) continue;
            along = along.normalize();
            // Two sides square to the segment: one level, one upright.
            Vec3 ref = Math.abs(along.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            // The reference switches to x when the segment is within about 8 degrees of vertical
            // (|y| > 0.99), because a cross product with y would be near zero there.
            Vec3 side = along.cross(ref).normalize().scale(half);
            // up is square to both along and side, and as long as side, so the two ribbons cross
            // at right angles.
            Vec3 up = side.cross(along).normalize().scale(half);
            ribbon(vc, last, sprite, a, c, side, up, r, g, b, packedLight);
            // The second ribbon swaps the roles: it spreads along up and faces along side.
            ribbon(vc, last, sprite, a, c, up, side, r, g, b, packedLight);
        }
    }

    /** One flat strip from a to c, spread along {@code spread}, facing along {@code normal}. */
    private static void ribbon(VertexConsumer vc, PoseStack.Pose ps, TextureAtlasSprite sprite, Vec3 a, Vec3 c,
                               Vec3 spread, Vec3 normal, float r, float g, float b, int light) {
        // Normalised because the normal arrives scaled by halfWidth.
        Vec3 n = normal.normalize();
        // v runs from 0 at a to 1 at c, so every segment shows the whole sprite, however long the
        // segment is.
        vert(vc, ps, sprite, a.subtract(spread), 0f, 0f, n, r, g, b, light);
        vert(vc, ps, sprite, a.add(spread), 1f, 0f, n, r, g, b, light);
        vert(vc, ps, sprite, c.add(spread), 1f, 1f, n, r, g, b, light);
        vert(vc, ps, sprite, c.subtract(spread), 0f, 1f, n, r, g, b, light);
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose ps, TextureAtlasSprite sprite, Vec3 p,
                             float u, float v, Vec3 n, float r, float g, float b, int light) {
        vc.addVertex(ps, (float) p.x, (float) p.y, (float) p.z)
                .setColor(r, g, b, ALPHA)
                .setUv(sprite.getU(u), sprite.getV(v))
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(ps, (float) n.x, (float) n.y, (float) n.z);
    }

    @Override
    public ResourceLocation getTextureLocation(PotionStreamEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
