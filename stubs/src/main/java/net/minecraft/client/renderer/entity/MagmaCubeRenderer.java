// Stand-in for Minecraft's MagmaCubeRenderer: the magma cube model renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.LavaSlimeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.MagmaCube;

public class MagmaCubeRenderer extends MobRenderer<MagmaCube, LavaSlimeModel<MagmaCube>> {
    private static final ResourceLocation MAGMACUBE_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/slime/magmacube.png");

    public MagmaCubeRenderer(EntityRendererProvider.Context context) {
        // Unlike Minecraft, nothing here scales the model by the cube's size.
        super(context, new LavaSlimeModel<>(context.bakeLayer(ModelLayers.MAGMA_CUBE)), 0.25F);
    }

    @Override
    public ResourceLocation getTextureLocation(MagmaCube entity) {
        return MAGMACUBE_LOCATION;
    }
}
