/*
 * Renders the carried-slime item by drawing vanilla slime or magma cube entity models with
 * textures from the create_potioneering namespace, coloured from the stack's CARRIED_SLIME
 * component. The models are baked on resource reload, or lazily on the first render if no reload
 * has run yet. A magma stack draws a tinted body and untinted eyes on the magma model; any other
 * stack draws the same pair on the inner slime model, then the outer shell translucent over it
 * with the same tint.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.CarriedSlimeData;
import com.quaberex.createpotionalchemy.neoforge.ModDataComponents;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.LavaSlimeModel;
import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws the imbued baby-slime item as a vanilla slime cube recoloured to the captured slime's shade. */
public final class CarriedBabySlimeRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation SLIME_BODY =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/entity/slime_imbued.png");
    private static final ResourceLocation SLIME_EYES =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/entity/slime_imbued_eyes.png");
    private static final ResourceLocation MAGMA_BODY =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/entity/magmacube_imbued.png");
    private static final ResourceLocation MAGMA_EYES =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/entity/magmacube_imbued_eyes.png");

    /**
     * Used when the stack has no slime data or stores colour 0, so a stored 0 means unset.
     */
    private static final int DEFAULT_COLOR = 0x77C043;
    // Height above the item origin where the slime's base is placed.
    private static final float BELT_SURFACE_Y = 0.1875F;

    /**
     * All three are null until onResourceManagerReload runs, and renderByItem checks only
     * slimeInner to decide whether to bake.
     */
    private SlimeModel<Slime> slimeInner;
    private SlimeModel<Slime> slimeOuter;
    private LavaSlimeModel<MagmaCube> magmaModel;

    public CarriedBabySlimeRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        EntityModelSet models = Minecraft.getInstance().getEntityModels();
        // Baking again on each reload keeps the parts in step with the current resource packs'
        // model layers.
        this.slimeInner = new SlimeModel<>(models.bakeLayer(ModelLayers.SLIME));
        this.slimeOuter = new SlimeModel<>(models.bakeLayer(ModelLayers.SLIME_OUTER));
        this.magmaModel = new LavaSlimeModel<>(models.bakeLayer(ModelLayers.MAGMA_CUBE));
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                              MultiBufferSource buffers, int light, int overlay) {
        if (slimeInner == null) {
            onResourceManagerReload(Minecraft.getInstance().getResourceManager());
        }
        CarriedSlimeData data = stack.get(ModDataComponents.CARRIED_SLIME.get());
        // A stack without the component draws as a plain slime in the default green.
        boolean magma = data != null && data.magma();
        // Example: stored 0xFF3366CC becomes 0x3366CC after the mask below; missing data or 0
        // gives 0x77C043.
        int rgb = data == null || data.color() == 0 ? DEFAULT_COLOR : data.color();
        rgb &= 0xFFFFFF;

        poseStack.pushPose();
        poseStack.translate(0.5F, BELT_SURFACE_Y, 0.5F);
        if (displayContext == ItemDisplayContext.GROUND) {
            // Dropped items are halved; every other display context keeps full size.
            poseStack.scale(0.5F, 0.5F, 0.5F);
        }
        // Entity models are built Y-down: flip them upright at double size, lift the model into place
        // and turn it to face forward.
        poseStack.scale(-2.0F, -2.0F, 2.0F);
        // In the scaled frame this cancels the offset at which entity models place their feet, so
        // the model's base lands at BELT_SURFACE_Y.
        poseStack.translate(0.0F, -1.5F, 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));

        // renderToBuffer takes ARGB, so full alpha is packed on; 0x77C043 becomes 0xFF77C043.
        int tintedBody = 0xFF000000 | rgb;
        if (magma) {
            magmaModel.renderToBuffer(poseStack, buffers.getBuffer(RenderType.entityCutoutNoCull(MAGMA_BODY)),
                    light, OverlayTexture.NO_OVERLAY, tintedBody);
            // The eyes use white, so their texture shows uncoloured over the tinted body.
            magmaModel.renderToBuffer(poseStack, buffers.getBuffer(RenderType.entityCutoutNoCull(MAGMA_EYES)),
                    light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        } else {
            slimeInner.renderToBuffer(poseStack, buffers.getBuffer(RenderType.entityCutoutNoCull(SLIME_BODY)),
                    light, OverlayTexture.NO_OVERLAY, tintedBody);
            slimeInner.renderToBuffer(poseStack, buffers.getBuffer(RenderType.entityCutoutNoCull(SLIME_EYES)),
                    light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            // The shell goes last in a translucent render type, so the tinted inner cube shows
            // through it.
            slimeOuter.renderToBuffer(poseStack, buffers.getBuffer(RenderType.entityTranslucent(SLIME_BODY)),
                    light, OverlayTexture.NO_OVERLAY, 0xFF000000 | rgb);
        }
        // Matches the push above, leaving the caller's pose as it was.
        poseStack.popPose();
    }
}
