// Stand-in for Minecraft's EntityRenderer: an entity type's renderer (shadow size, texture); drawing does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    /** The light the entity is drawn in: that of the block it is in. */
    public final int getPackedLightCoords(T entity, float partialTicks) {
        // Ignores partialTicks and fire, unlike Minecraft, which lights burning entities fully.
        return net.minecraft.client.renderer.LevelRenderer.getLightColor(entity.level(), entity.blockPosition());
    }
}
