/*
 * Draws a potion cube entity as a translucent box. render reads the entity's size and packed RGB
 * colour and looks up the fluid sprite on the block atlas. It then emits six faces through quad,
 * which maps the whole sprite onto four corners and passes each corner to vert. The box is centred
 * on x and z and rises from the entity's feet to its full size. Every vertex gets the fixed ALPHA,
 * so any alpha byte in the entity's colour is ignored. The sprite and the vertex buffer are
 * fetched again on every frame.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.PotionCubeEntity;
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

/**
 * Draws the potion cube as a see-through cube of the Create potion-still fluid sprite, tinted
 * with the cube's colour, standing on the entity's position at its current size.
 */
public class PotionCubeRenderer extends EntityRenderer<PotionCubeEntity> {
    /**
     * A sprite name on the block atlas, not a texture file path; apply on the atlas turns it into
     * the sprite whose U and V bounds the faces use.
     */
    private static final ResourceLocation FLUID = ResourceLocation.fromNamespaceAndPath("create", "fluid/potion_still");
    /** The jelly is mostly opaque. */
    private static final float ALPHA = 0.8f;

    public PotionCubeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(PotionCubeEntity entity, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        float size = entity.getSize();
        // Half the size is the half-width, so a cube of size 2 runs from -1 to 1 on x and z, and
        // from 0 to 2 on y.
        float h = size * 0.5f;
        int color = entity.getColor();
        // Unpacks 0xRRGGBB into 0..1 floats; for example 0x336699 gives r = 0x33/255 = 0.2, g =
        // 0x66/255 = 0.4 and b = 0x99/255 = 0.6.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(FLUID);
        // The same atlas the sprite came from, so the sprite's atlas coordinates apply; the
        // translucent entity type is what lets ALPHA take effect.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        PoseStack.Pose last = pose.last();
        // Coordinates are relative to the pose, which already stands at the entity, so y0 = 0 puts
        // the bottom face at its feet.
        float x0 = -h, x1 = h, y0 = 0f, y1 = size, z0 = -h, z1 = h;
        // Six faces, each wound counter-clockwise seen from outside, with its outward normal.
        quad(vc, last, sprite, r, g, b, packedLight, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        quad(vc, last, sprite, r, g, b, packedLight, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        quad(vc, last, sprite, r, g, b, packedLight, 0, 0, -1, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0);
        quad(vc, last, sprite, r, g, b, packedLight, 0, 0, 1, x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1);
        quad(vc, last, sprite, r, g, b, packedLight, -1, 0, 0, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0);
        quad(vc, last, sprite, r, g, b, packedLight, 1, 0, 0, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
        // Called after the faces so the base renderer's extras, such as a name tag, are still
        // drawn.
        super.render(entity, entityYaw, partialTicks, pose, buffers, packedLight);
    }

    /** One face with the whole sprite mapped onto it. */
    private static void quad(VertexConsumer vc, PoseStack.Pose ps, TextureAtlasSprite sprite,
                             float r, float g, float b, int light, float nx, float ny, float nz,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        // The UV corners (0,0), (0,1), (1,1), (1,0) follow the order a to d, so the whole sprite
        // spans the face; getU and getV turn these fractions into atlas coordinates.
        vert(vc, ps, sprite, ax, ay, az, r, g, b, light, 0f, 0f, nx, ny, nz);
        vert(vc, ps, sprite, bx, by, bz, r, g, b, light, 0f, 1f, nx, ny, nz);
        vert(vc, ps, sprite, cx, cy, cz, r, g, b, light, 1f, 1f, nx, ny, nz);
        vert(vc, ps, sprite, dx, dy, dz, r, g, b, light, 1f, 0f, nx, ny, nz);
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose ps, TextureAtlasSprite sprite,
                             float x, float y, float z, float r, float g, float b, int light,
                             float u, float v, float nx, float ny, float nz) {
        // Position and normal both go through the pose; the overlay is the no-hurt overlay, and
        // the light is the packed value passed into render.
        vc.addVertex(ps, x, y, z)
                .setColor(r, g, b, ALPHA)
                .setUv(sprite.getU(u), sprite.getV(v))
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(ps, nx, ny, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(PotionCubeEntity entity) {
        // The block atlas, matching the buffer that render draws into.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
