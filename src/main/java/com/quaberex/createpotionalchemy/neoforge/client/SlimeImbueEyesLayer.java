package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.MagicSlimeAccess;
import com.quaberex.createpotionalchemy.neoforge.ModEntities;
import com.quaberex.createpotionalchemy.neoforge.ShinyVariant;
import com.quaberex.createpotionalchemy.neoforge.SlimeImbue;
import com.quaberex.createpotionalchemy.neoforge.mixin.client.LivingRendererLayersAccessor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Draws imbued eyes over slimes and magma cubes (vanilla and the mod's magic variants)
 * while they carry an imbue colour. Tired slimes get squashed, lowered eyes on a slime
 * model, or dimmed eyes on other models.
 */
public final class SlimeImbueEyesLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    private static final ResourceLocation SLIME_EYES =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/entity/slime_imbued_eyes.png");
    private static final ResourceLocation SLIME_EYES_LIGHT =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/entity/slime_imbued_eyes_light.png");
    private static final ResourceLocation MAGMA_EYES =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/entity/magmacube_imbued_eyes.png");

    private final ResourceLocation texture;

    private SlimeImbueEyesLayer(RenderLayerParent<T, M> parent, ResourceLocation texture) {
        super(parent);
        this.texture = texture;
    }

    /** Adds the layer to the slime, magma cube and magic slime renderers during EntityRenderersEvent.AddLayers. */
    public static void attach(EntityRenderersEvent.AddLayers event) {
        // Each renderer gets its own layer instance, tied to that renderer's eye texture.
        attachTo(event.getRenderer(EntityType.SLIME), SLIME_EYES);
        attachTo(event.getRenderer(EntityType.MAGMA_CUBE), MAGMA_EYES);
        // the mod's own magic slime types get the same eyes
        attachTo(event.getRenderer(ModEntities.MAGIC_SLIME.get()), SLIME_EYES);
        attachTo(event.getRenderer(ModEntities.MAGIC_MAGMA_SLIME.get()), MAGMA_EYES);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void attachTo(EntityRenderer<?> renderer, ResourceLocation eyes) {
        if (renderer instanceof LivingEntityRenderer living) {
            // Renderers that aren't LivingEntityRenderer have no layer list and are skipped.
            insertFirst(living, new SlimeImbueEyesLayer(living, eyes));
        }
    }

    /** Puts the layer at the front of the renderer's layer list, ahead of its other layers. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void insertFirst(LivingEntityRenderer<?, ?> renderer, RenderLayer layer) {
        ((LivingRendererLayersAccessor) renderer).createPotionAlchemy$layers().add(0, layer);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // A client colour of 0 means the slime isn't imbued.
        if (SlimeImbue.clientColor(entity) == 0 || entity.isInvisible()) {
            return;
        }
        // SCULK and NETHER variants get no imbued eye layer.
        if (entity instanceof MagicSlimeAccess magic) {
            if (magic.shiny() == ShinyVariant.SCULK || magic.shiny() == ShinyVariant.NETHER) {
                return;
            }
        }
        // -1 is opaque white, which leaves the texture colours untouched unless a variant below
        // sets a tint.
        int eyeColor = -1;
        ResourceLocation eyeTexture = texture;
        if (entity instanceof MagicSlimeAccess magic) {
            // Albino, inverted and prismatic variants tint the eyes with their own colour
            // (white when it has none) and use the light slime eye texture.
            if (magic.shiny() == ShinyVariant.ALBINO || magic.shiny() == ShinyVariant.INVERTED
                    || magic.shiny() == ShinyVariant.PRISMATIC) {
                int rgb = magic.colorArgb() & 0xFFFFFF;
                // Only the RGB bits are kept and alpha is forced to opaque; a black colour gives
                // white instead.
                eyeColor = 0xFF000000 | (rgb != 0 ? rgb : 0xFFFFFF);
                // Compares references, so only the slime eye texture switches to the light one,
                // and magma cube eyes keep theirs.
                if (texture == SLIME_EYES) {
                    eyeTexture = SLIME_EYES_LIGHT;
                }
            }
        }
        boolean tired = entity instanceof MagicSlimeAccess magic && magic.tired();
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(eyeTexture));
        if (tired && getParentModel() instanceof SlimeModel<?>) {
            SlimeModel<?> slime = (SlimeModel<?>) getParentModel();
            ModelPart right = slime.root().getChild("right_eye");
            ModelPart left = slime.root().getChild("left_eye");
            // squash and lower the eyes for this render, then restore them
            right.yScale = 0.5F;
            left.yScale = 0.5F;
            right.y = 9.5F;
            left.y = 9.5F;
            getParentModel().renderToBuffer(pose, buffer, light, LivingEntityRenderer.getOverlayCoords(entity, 0.0F), eyeColor);
            right.yScale = 1.0F;
            left.yScale = 1.0F;
            right.y = 0.0F;
            left.y = 0.0F;
            // Returns early, so the eyes drawn on the slime model are squashed but keep full
            // colour rather than also being dimmed.
            return;
        }
        // models without slime eye parts show tiredness as dimmed eyes instead
        if (tired) {
            // Each channel is scaled to 45%, so for example white 255 becomes 114 (0x72), and
            // alpha is forced opaque.
            int r = (int) (((eyeColor >> 16) & 0xFF) * 0.45F);
            int g = (int) (((eyeColor >> 8) & 0xFF) * 0.45F);
            int b = (int) ((eyeColor & 0xFF) * 0.45F);
            eyeColor = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        getParentModel().renderToBuffer(pose, buffer, light, LivingEntityRenderer.getOverlayCoords(entity, 0.0F), eyeColor);
    }

}
