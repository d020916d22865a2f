/*
 * Draws the backtank block model on the back of any humanoid wearing the backtank item in the
 * chest slot, tinted with the stored potion's colour. It also draws a translucent strip whose
 * height follows the fill level. render reads the chest stack and turns its colour into RGB
 * floats. It then pins the pose to the model's body part, renders the scaled block model, and
 * hands the strip's bounds to quad. attach adds the layer to an existing entity renderer.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.ModBlocks;
import com.quaberex.createpotionalchemy.neoforge.PotionBacktankItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Renders the potion backtank on the back of entities wearing it in the chest slot,
 * tinted with the stored potion's colour and with a fluid level strip.
 */
public class PotionBacktankLayer<T extends LivingEntity, M extends HumanoidModel<T>>
        extends RenderLayer<T, M> {

    /**
     * Looked up in the block atlas on each frame that has a visible strip.
     */
    private static final ResourceLocation FLUID_SPRITE = ResourceLocation.fromNamespaceAndPath("create", "fluid/potion_still");

    // One vanilla model pixel in world units.
    private static final float PX = 1f / 16f;

    public PotionBacktankLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int packedLight, T player,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {

        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (!(chest.getItem() instanceof PotionBacktankItem)) return;

        FluidStack fluid = PotionBacktankItem.fluidOf(chest);
        // The second argument is passed to potionColor as a default colour.
        int color = PotionBacktankItem.potionColor(fluid, 0x385DC6);
        // Shifts pull out the 8-bit channels and ignore any alpha bits, so 0x385DC6 becomes r =
        // 56/255 ≈ 0.22, g = 93/255 ≈ 0.36 and b = 198/255 ≈ 0.78.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;

        // The early return above comes before this push, so each push here is matched by the pop
        // at the end.
        pose.pushPose();

        // Anchor on the body so we follow sneak/swim/lean.
        this.getParentModel().body.translateAndRotate(pose);

        // Place tank base on the player's back.
        pose.translate(0f, 9f * PX, 4.6f * PX);

        // Spin the block model to face backward.
        pose.mulPose(Axis.YP.rotationDegrees(180f));

        // Shrink the full-block model around its centre.
        float scale = 0.62f;
        // Scaling first and then translating by -0.5 in the scaled space centres the unit-cube
        // model on the anchor. The cube ends up spanning about ±0.31 world units, and swapping the
        // two steps would shift it off centre.
        pose.scale(scale, scale, scale);
        pose.translate(-0.5f, -0.5f, -0.5f);

        BakedModel model = Minecraft.getInstance().getBlockRenderer()
                .getBlockModel(ModBlocks.POTION_BACKTANK.get().defaultBlockState());

        // The whole block model is tinted with the potion colour.
        Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(
                pose.last(),
                buffers.getBuffer(Sheets.cutoutBlockSheet()),
                null, model,
                r, g, b,
                packedLight, OverlayTexture.NO_OVERLAY);

        // Fill is the fraction of 4000 units. For example, 1000 units gives 0.25, and anything
        // above 4000 is clamped to a full strip.
        float fill = Mth.clamp(fluid.getAmount() / 4000f, 0f, 1f);
        // Below 1 % (under 40 units) no strip is drawn, which also avoids a zero-height quad when
        // the tank is empty.
        if (fill > 0.01f) {
            // Fluid strip spans y=2.2 to y=10.6 in our local pixels when full.
            float slabTopYPx   = 2.2f + 8.4f * fill;
            float slabBottomYPx = 2.2f;
            float slabHalfWidthPx = 1.3f;          // 2.6 px wide
            float zPx = 3.45f;

            TextureAtlasSprite sprite = Minecraft.getInstance()
                    .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                    .apply(FLUID_SPRITE);

            // Translucent so the fluid blends over the tank interior.
            VertexConsumer vc = buffers.getBuffer(
                    RenderType.entityTranslucentCull(TextureAtlas.LOCATION_BLOCKS));
            // Coordinates are in the block model's own 16-px space after the scale and translate,
            // centred on x = 8, so the strip runs from 6.7 to 9.3 px.
            float x0 = (8f - slabHalfWidthPx) * PX;
            float x1 = (8f + slabHalfWidthPx) * PX;
            float y0 = slabBottomYPx * PX;
            float y1 = slabTopYPx    * PX;
            float z  = zPx * PX;

            // Uses the same pose as the block model, so the strip moves with the body and the
            // tank.
            quad(vc, pose, sprite, x0, y0, x1, y1, z, r, g, b, packedLight);
        }

        pose.popPose();
    }

    /**
     * Emits one quad spanning the whole sprite, with the same alpha of 0.95 and a -Z normal on
     * every vertex. The texture is stretched to whatever height the strip has rather than cropped.
     */
    private static void quad(VertexConsumer vc, PoseStack pose, TextureAtlasSprite sprite,
                             float x0, float y0, float x1, float y1, float z,
                             float r, float g, float b, int light) {
        PoseStack.Pose last = pose.last();
        // Wind the quad to face -Z.
        float u0 = sprite.getU0(), u1 = sprite.getU1();
        float v0 = sprite.getV0(), v1 = sprite.getV1();
        // Bottom corners take v1 and top corners take v0, so the sprite stays upright.
        vc.addVertex(last, x0, y0, z).setColor(r, g, b, 0.95f).setUv(u0, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0, 0, -1);
        vc.addVertex(last, x0, y1, z).setColor(r, g, b, 0.95f).setUv(u0, v0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0, 0, -1);
        vc.addVertex(last, x1, y1, z).setColor(r, g, b, 0.95f).setUv(u1, v0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0, 0, -1);
        vc.addVertex(last, x1, y0, z).setColor(r, g, b, 0.95f).setUv(u1, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0, 0, -1);
    }

    public static void attach(LivingEntityRenderer<?, ?> renderer) {
        // The raw type lets the wildcard renderer accept the generic layer. Pass only renderers
        // whose model is a HumanoidModel, because render reads its body part.
        @SuppressWarnings({"rawtypes", "unchecked"})
        LivingEntityRenderer raw = renderer;
        raw.addLayer(new PotionBacktankLayer(renderer));
    }
}
