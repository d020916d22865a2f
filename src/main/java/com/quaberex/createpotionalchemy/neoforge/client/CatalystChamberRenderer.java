package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.CatalystChamberBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

/** Draws the chamber's liquid pool and the catalyst lumps bobbing in it. */
public class CatalystChamberRenderer implements BlockEntityRenderer<CatalystChamberBlockEntity> {
    // Interior footprint in block-local space, inset off the vessel wall.
    private static final float MIN = 0.12F;
    private static final float MAX = 0.88F;
    // The fluid pool floor, just above the vessel base.
    private static final float FLOOR = 0.08F;
    private static final float ALPHA = 0.85F;
    private static final float EPS = 0.0001F;
    private static final int MAX_LUMPS = 6;
    // Vertical bob of the lumps: period in ticks and travel as a fraction of the pool depth.
    private static final float BOB_PERIOD = 70.0F;
    private static final float BOB_TRAVEL = 0.15F;
    private static final float LUMP_SCALE = 1.0F;
    // Radius of the circle the lumps are spread on around the pool's centre.
    private static final float RING_RADIUS = 0.08F;

    public CatalystChamberRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(CatalystChamberBlockEntity be, float partialTicks, PoseStack ms,
                       MultiBufferSource buffers, int light, int overlay) {
        FluidStack stack = be.storedFluid();
        // 8000 mB counts as full and larger amounts clamp, so 4000 mB gives fill 0.5.
        float fill = stack.isEmpty() ? 0.0F
                : Math.min(1.0F, stack.getAmount() / 8000.0F);
        // An armed chamber renders with a fixed bright light level.
        int drawLight = be.armed() ? LightTexture.pack(11, 11) : light;
        if (fill > 0.0F) {
            renderFluid(stack, fill, ms, buffers, drawLight);
        }
        // Lumps draw even with no fluid; drawLump then places them at a fixed height.
        renderLumps(be, fill, partialTicks, ms, buffers, drawLight, overlay);
    }

    private void renderFluid(FluidStack stack, float fill, PoseStack ms,
                             MultiBufferSource buffers, int light) {
        IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(stack.getFluid());
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(ext.getStillTexture(stack));
        int tint = ext.getTintColor(stack);
        float r = ((tint >> 16) & 0xFF) / 255f;
        float g = ((tint >> 8) & 0xFF) / 255f;
        float b = (tint & 0xFF) / 255f;

        // The pool rises at most 0.8 above its floor, so full fluid ends at 0.88, level with MAX.
        float top = FLOOR + 0.8F * fill;
        VertexConsumer vc = buffers.getBuffer(Sheets.translucentCullBlockSheet());
        float u0 = sprite.getU0(), u1 = sprite.getU1();
        float v0 = sprite.getV0(), v1 = sprite.getV1();
        PoseStack.Pose pose = ms.last();

        quad(vc, pose, MIN, top, MIN, MAX, top, MAX, u0, v0, u1, v1, r, g, b, light, true);
        wall(vc, pose, MIN, MIN, MAX, MIN, FLOOR, top, u0, u1, v0, v1, r, g, b, light);
        wall(vc, pose, MAX, MAX, MIN, MAX, FLOOR, top, u0, u1, v0, v1, r, g, b, light);
        wall(vc, pose, MIN, MAX, MIN, MIN, FLOOR, top, u0, u1, v0, v1, r, g, b, light);
        wall(vc, pose, MAX, MIN, MAX, MAX, FLOOR, top, u0, u1, v0, v1, r, g, b, light);
    }

    private void renderLumps(CatalystChamberBlockEntity be, float fill, float partialTicks, PoseStack ms,
                             MultiBufferSource buffers, int light, int overlay) {
        ItemStack catalyst = be.items().getStackInSlot(0);
        if (catalyst.isEmpty()) {
            return;
        }
        // Without a level time is just partialTicks, so the lumps stand still instead of failing.
        float time = (be.getLevel() == null ? 0L : be.getLevel().getGameTime()) + partialTicks;
        float top = FLOOR + 0.8F * fill;
        // Stacks of more than 6 still show only 6 lumps.
        int lumps = Math.min(MAX_LUMPS, catalyst.getCount());
        // One lump per catalyst item, up to MAX_LUMPS.
        for (int i = 0; i < lumps; i++) {
            drawLump(catalyst, i, lumps, time, fill, top, ms, buffers, light, overlay);
        }
    }

    /** Renders one catalyst lump bobbing in the pool at angular slot {@code i} of {@code total}. */
    private void drawLump(ItemStack catalyst, int i, int total, float time, float fill, float top,
                          PoseStack ms, MultiBufferSource buffers, int light, int overlay) {
        // Spread the lumps around the pool's centre.
        double ang = (Math.PI * 2.0 / Math.max(1, total)) * i + i * 0.7;
        float px = 0.5F + (float) Math.cos(ang) * RING_RADIUS;
        float pz = 0.5F + (float) Math.sin(ang) * RING_RADIUS;

        // Vertical bob: a sine on a per-lump phase so they don't move in unison.
        float phase = i * 1.37F;
        // One full bob every 70 ticks, sin over −1..1.
        float bob = (float) Math.sin((time / BOB_PERIOD) * Math.PI * 2.0 + phase);
        // Depth of the liquid above the pool floor, and its vertical centre.
        float span = Math.max(0.0F, top - FLOOR);
        float centre = FLOOR + span * 0.5F;
        // Empty: a fixed height; filled: bob about the liquid's centre, scaled to its depth.
        float y = fill <= 0.0F ? 0.58F
                : centre + bob * span * BOB_TRAVEL;

        ms.pushPose();
        ms.translate(px, y, pz);
        // Spin about the vertical axis with a per-lump start angle, plus a tilt that follows the bob.
        ms.mulPose(Axis.YP.rotationDegrees(((time * 0.6F) + i * 40.0F) % 360.0F));
        ms.mulPose(Axis.XP.rotationDegrees(bob * 12.0F));
        ms.scale(LUMP_SCALE, LUMP_SCALE, LUMP_SCALE);
        Minecraft.getInstance().getItemRenderer().renderStatic(catalyst, ItemDisplayContext.GROUND, light, overlay,
                ms, buffers, clientLevel(), 0);
        ms.popPose();
    }

    private static Level clientLevel() { return Minecraft.getInstance().level; }

    /** Horizontal quad facing up; nothing is drawn when {@code up} is false. */
    private static void quad(VertexConsumer vc, PoseStack.Pose pose,
                             float ax, float ay, float az, float cx, float cy, float cz,
                             float u0, float v0, float u1, float v1,
                             float r, float g, float b, int light, boolean up) {
        if (up) {
            vert(vc, pose, ax, ay, az, u0, v0, r, g, b, light);
            vert(vc, pose, ax, ay, cz, u0, v1, r, g, b, light);
            vert(vc, pose, cx, ay, cz, u1, v1, r, g, b, light);
            vert(vc, pose, cx, ay, az, u1, v0, r, g, b, light);
        }
    }

    /**
     * One pool wall as a quad running from the floor to the fluid surface. V maps the column height
     * against a full block's height so the texture is cropped rather than stretched.
     */
    private static void wall(VertexConsumer vc, PoseStack.Pose pose,
                             float ax, float az, float bx, float bz, float floor, float top,
                             float u0, float u1, float v0, float v1,
                             float r, float g, float b, int light) {
        // With a depth of 0.4, vTop sits 60% down the sprite, so the wall shows the lower 40%
        // uncropped; EPS keeps a zero depth from reaching v0 exactly.
        float vTop = v0 + (v1 - v0) * (1.0F - Math.max(EPS, top - floor));
        vert(vc, pose, bx, floor, bz, u1, v1, r, g, b, light);
        vert(vc, pose, ax, floor, az, u0, v1, r, g, b, light);
        vert(vc, pose, ax, top, az, u0, vTop, r, g, b, light);
        vert(vc, pose, bx, top, bz, u1, vTop, r, g, b, light);
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose pose,
                             float x, float y, float z, float u, float v,
                             float r, float g, float b, int light) {
        // Every vertex uses an upward normal, so walls are shaded like the surface.
        vc.addVertex(pose, x, y, z)
                .setColor(r, g, b, ALPHA)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }
}
