/*
 * Draws a potion projectile as a box aimed along its direction of flight, coloured from the
 * entity's packed RGB and textured with a fluid sprite from the block atlas. render gets
 * half-extents from dims, using the mode and spray type, and applies the entity's render scale. It
 * then builds three perpendicular axes from the motion vector. The six faces go out through face
 * and vert, with corner positions from c.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.MixedPotionProjectile;
import com.quaberex.createpotionalchemy.neoforge.SprayType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class MixedPotionProjectileRenderer extends EntityRenderer<MixedPotionProjectile> {
    /**
     * The sprite comes from the block atlas, and getTextureLocation returns that same atlas, so
     * the render type and the sprite agree.
     */
    private static final ResourceLocation FLUID = ResourceLocation.fromNamespaceAndPath("create", "fluid/potion_still");

    public MixedPotionProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Returns half-extents ordered {right, up, along travel}. Mode 5 and mode 8 are checked before
     * the spray type. An ordinal outside SprayType's range, like any type not listed, falls back
     * to a 0.12 cube.
     */
    private static float[] dims(int ordinal, int mode) {
        if (mode == 5) return new float[]{ 0.15f, 0.15f, 0.15f };
        if (mode == 8) return new float[]{ 0.045f, 0.045f, 0.55f };

        SprayType type = ordinal >= 0 && ordinal < SprayType.values().length
                ? SprayType.values()[ordinal]
                : null;

        if (type != null) {
            switch (type) {
                case CANNON:
                    return new float[]{ 0.25f, 0.25f, 0.25f };
                case ARTILLERY:
                    return new float[]{ 0.22f, 0.22f, 0.50f };
                case ROCKET:
                    return new float[]{ 0.20f, 0.20f, 0.62f };
                case SLUG:
                    return new float[]{ 0.14f, 0.14f, 0.52f };
                case CLUSTER_DOWN:
                case CLUSTER_FORWARD:
                case CLUSTER_SPHERE:
                case CLUSTER_CARPET:
                    return new float[]{ 0.27f, 0.27f, 0.40f };
                default:
                    break;
            }
        }
        return new float[]{ 0.12f, 0.12f, 0.12f };
    }

    @Override
    public void render(MixedPotionProjectile entity, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        float[] halfExtents = dims(entity.getSprayTypeOrdinal(), entity.getMode());
        float scale = entity.getRenderScale();
        // Example: ROCKET at scale 2 gives half-extents 0.40, 0.40 and 1.24, so the box is 0.8
        // wide and 2.48 long.
        if (scale != 1.0f) {
            halfExtents = new float[]{ halfExtents[0] * scale, halfExtents[1] * scale, halfExtents[2] * scale };
        }

        Vec3 direction = entity.getDeltaMovement();
        // When velocity is near zero, the movement since the last tick is used instead. If that is
        // also near zero, the box faces +Z, so normalize never gets a zero vector.
        if (direction.lengthSqr() < 1.0E-6) {
            direction = new Vec3(entity.getX() - entity.xOld, entity.getY() - entity.yOld, entity.getZ() - entity.zOld);
        }
        direction = direction.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : direction.normalize();

        // Crossing with a reference almost parallel to the direction gives a near-zero vector, so
        // a near-vertical direction uses the X axis instead of Y.
        Vec3 refAxis = Math.abs(direction.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 R = direction.cross(refAxis).normalize().scale(halfExtents[0]);
        // R, U and L are perpendicular and each is scaled to its half-extent, so every corner of
        // the box is ±L ±R ±U around the entity origin.
        Vec3 U = R.normalize().cross(direction).normalize().scale(halfExtents[1]);
        Vec3 L = direction.scale(halfExtents[2]);

        int color = entity.getColor();
        // Only the low 24 bits are read; alpha is fixed at 1 in vert.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8)  & 0xFF) / 255f;
        float b = ( color        & 0xFF) / 255f;

        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(FLUID);

        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        PoseStack.Pose last = pose.last();

        // Faces come in pairs: front and back along travel, then right and left, then up and down.
        // Each face gets the outward axis of its side as its normal.
        face(vc, last, sprite, r, g, b, packedLight, L,
                c(L, R, U,  1, -1, -1), c(L, R, U,  1,  1, -1), c(L, R, U,  1,  1,  1), c(L, R, U,  1, -1,  1));
        face(vc, last, sprite, r, g, b, packedLight, L.reverse(),
                c(L, R, U, -1,  1, -1), c(L, R, U, -1, -1, -1), c(L, R, U, -1, -1,  1), c(L, R, U, -1,  1,  1));
        face(vc, last, sprite, r, g, b, packedLight, R,
                c(L, R, U,  1,  1, -1), c(L, R, U, -1,  1, -1), c(L, R, U, -1,  1,  1), c(L, R, U,  1,  1,  1));
        face(vc, last, sprite, r, g, b, packedLight, R.reverse(),
                c(L, R, U, -1, -1, -1), c(L, R, U,  1, -1, -1), c(L, R, U,  1, -1,  1), c(L, R, U, -1, -1,  1));
        face(vc, last, sprite, r, g, b, packedLight, U,
                c(L, R, U, -1, -1,  1), c(L, R, U,  1, -1,  1), c(L, R, U,  1,  1,  1), c(L, R, U, -1,  1,  1));
        face(vc, last, sprite, r, g, b, packedLight, U.reverse(),
                c(L, R, U, -1,  1, -1), c(L, R, U,  1,  1, -1), c(L, R, U,  1, -1, -1), c(L, R, U, -1, -1, -1));

        // The base renderer runs after the box for its own drawing.
        super.render(entity, entityYaw, partialTicks, pose, buffers, packedLight);
    }

    /**
     * Each sign is ±1 and picks one of the box's eight corners; for example (1, 1, 1) is sl·L +
     * sr·R + su·U with every term positive, the front top-right corner.
     */
    private static Vec3 c(Vec3 L, Vec3 R, Vec3 U, int sl, int sr, int su) {
        return L.scale(sl).add(R.scale(sr)).add(U.scale(su));
    }

    /**
     * Maps the whole sprite across one quad: corners a, b2, c and d take UV (0,0), (1,0), (1,1)
     * and (0,1). The normal is normalized here because R, U and L carry their half-extent lengths.
     */
    private static void face(VertexConsumer vc, PoseStack.Pose ps, TextureAtlasSprite sprite,
                              float r, float g, float b, int light, Vec3 normal, Vec3 a, Vec3 b2, Vec3 c, Vec3 d) {
        Vec3 n = normal.normalize();
        vert(vc, ps, sprite, a,  r, g, b, light, 0f, 0f, n);
        vert(vc, ps, sprite, b2, r, g, b, light, 1f, 0f, n);
        vert(vc, ps, sprite, c,  r, g, b, light, 1f, 1f, n);
        vert(vc, ps, sprite, d,  r, g, b, light, 0f, 1f, n);
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose ps, TextureAtlasSprite sprite, Vec3 p,
                              float r, float g, float b, int light, float u, float v, Vec3 n) {
        // getU and getV turn the 0–1 fractions into the sprite's area of the atlas.
        vc.addVertex(ps, (float) p.x, (float) p.y, (float) p.z)
                .setColor(r, g, b, 1f)
                .setUv(sprite.getU(u), sprite.getV(v))
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(ps, (float) n.x, (float) n.y, (float) n.z);
    }

    @Override
    public ResourceLocation getTextureLocation(MixedPotionProjectile entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
