package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.MagicSlimeAccess;
import com.quaberex.createpotionalchemy.neoforge.ModEntities;
import com.quaberex.createpotionalchemy.neoforge.mixin.client.LivingRendererLayersAccessor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Colours the magic slimes, which use the vanilla slime renderers: the body is drawn again,
 * see-through, in the slime's colour as its shiny variant turns it
 * ({@link MagicSlimeShiny#adjustTint}). An uncoloured slime gets no coat.
 */
public final class MagicSlimeShinyLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    /** Opacity of the colour coat over the body. */
    private static final int COAT_ALPHA = 0x99;

    /**
     * Private: layers are made only through attach.
     */
    private MagicSlimeShinyLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    /** Adds the layer to both magic slime renderers during EntityRenderersEvent.AddLayers. */
    public static void attach(EntityRenderersEvent.AddLayers event) {
        // Both renderers are vanilla ones, so the coat is pushed onto their layer lists through
        // the accessor.
        attachTo(event.getRenderer(ModEntities.MAGIC_SLIME.get()));
        attachTo(event.getRenderer(ModEntities.MAGIC_MAGMA_SLIME.get()));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void attachTo(EntityRenderer<?> renderer) {
        // A renderer that is not a LivingEntityRenderer gets no layer. Raw types are used because
        // T and M cannot be named from the wildcard.
        if (renderer instanceof LivingEntityRenderer living) {
            ((LivingRendererLayersAccessor) living).createPotionAlchemy$layers().add(new MagicSlimeShinyLayer(living));
        }
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Non-magic entities and invisible slimes get no coat.
        if (!(entity instanceof MagicSlimeAccess slime) || entity.isInvisible()) {
            return;
        }
        int tint = MagicSlimeShiny.adjustTint(entity, slime.colorArgb(), partialTick);
        // 0 marks an uncoloured slime. For any other tint, only the low 24 bits are used below.
        if (tint == 0) {
            return;
        }
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityTranslucent(getTextureLocation(entity)));
        // Overlay with white-flash 0 keeps the hurt tint. The colour is the tint's RGB under
        // COAT_ALPHA, so tint 0xFF22AA44 gives 0x9922AA44, about 60% opaque.
        getParentModel().renderToBuffer(pose, buffer, light, LivingEntityRenderer.getOverlayCoords(entity, 0.0F),
                (COAT_ALPHA << 24) | (tint & 0xFFFFFF));
    }
}
