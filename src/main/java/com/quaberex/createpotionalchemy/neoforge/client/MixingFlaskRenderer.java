/*
 * Item renderer for the mixing flask that stacks flat sprite sheets through ItemRevealRenderer.
 * First comes a tinted liquid sheet, cut off at a height set by the flask's stepped fill level.
 * Then comes either a plain glass sheet, or a tinted stained sheet followed by an untinted cork
 * sheet. Any sheet can be replaced by a per-variant file found through the resource manager.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.BottleVariants;
import com.quaberex.createpotionalchemy.neoforge.MixingFlaskItem;
import com.quaberex.createpotionalchemy.neoforge.StainedGlass;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class MixingFlaskRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation GLASS = ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/item/mixing_flask.png");
    private static final ResourceLocation LIQUID = ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/item/mixing_flask_overlay.png");

    /**
     * Measured in pixels of a 16-pixel texture: the liquid starts one pixel up and spans twelve at
     * full fill.
     */
    private static final float LIQUID_BOTTOM_PX = 1f;
    private static final float LIQUID_HEIGHT_PX = 12f;
    private static final float TEXTURE_PX = 16f;
    /**
     * Half thickness of the glass sheets. The liquid uses 70% of it so it stays inside the glass.
     */
    private static final float HALF_DEPTH = 0.03125f;

    public MixingFlaskRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    // Per-variant texture resolution: each bottle variant may have its own
    // sheets in textures/item/, named mixing_flask_<variant>{,
    // _overlay,_stained,_cork}. Falls back to the base sheets when the
    // flask has no variant or the variant's file does not exist.
    private static ResourceLocation sheet(ItemStack flask, String suffix) {
        String v = BottleVariants.of(flask);
        if (v != null) {
            ResourceLocation pick = ResourceLocation.fromNamespaceAndPath(
                    "create_potioneering", "textures/item/mixing_flask_" + v + suffix + ".png");
            // The resource manager is checked for each sheet separately, so a variant that has
            // only some of its files uses the base sheet for the rest.
            if (Minecraft.getInstance().getResourceManager().getResource(pick).isPresent()) {
                return pick;
            }
        }
        return ResourceLocation.fromNamespaceAndPath(
                "create_potioneering", "textures/item/mixing_flask" + suffix + ".png");
    }

    @Override
    public void renderByItem(ItemStack flask, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        MixingFlaskVisualState state = MixingFlaskVisualState.fromFraction(MixingFlaskItem.fillFraction(flask));
        int tint = MixingFlaskItem.tint(flask);

        poseStack.pushPose();
        // Moves the origin to the block centre. The push and pop around it keep this shift from
        // reaching later rendering.
        poseStack.translate(0.5f, 0.5f, 0.5f);

        if (state != MixingFlaskVisualState.EMPTY) {
            // The liquid sheet is revealed up to a height that follows the fill level.
            float liquidTop = (LIQUID_BOTTOM_PX + LIQUID_HEIGHT_PX * state.fillLevel()) / TEXTURE_PX;
            // The liquid is drawn before the glass sheets.
            ItemRevealRenderer.renderSolid(poseStack.last(), bufferSource, sheet(flask, "_overlay"), tint, 1f, packedLight, liquidTop, HALF_DEPTH * 0.7f);
        }

        if (StainedGlass.isStained(flask)) {
            // Stained glass: a tinted glass sheet, then the cork sheet drawn untinted on top.
            ItemRevealRenderer.renderSolid(poseStack.last(), bufferSource, sheet(flask, "_stained"), StainedGlass.tint(flask) & 0xFFFFFF, 1f, packedLight, 1.00f, HALF_DEPTH);
            ItemRevealRenderer.renderSolid(poseStack.last(), bufferSource, sheet(flask, "_cork"), 0xFFFFFF, 1f, packedLight, 1.00f, HALF_DEPTH);
        } else {
            ItemRevealRenderer.renderSolid(poseStack.last(), bufferSource, sheet(flask, ""), 0xFFFFFF, 1f, packedLight, 1.00f, HALF_DEPTH);
        }

        poseStack.popPose();
    }
}
