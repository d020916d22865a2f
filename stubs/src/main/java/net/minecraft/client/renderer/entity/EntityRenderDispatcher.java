// Stand-in for Minecraft's EntityRenderDispatcher: holds the renderer of each entity type and hands an entity to its renderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import java.util.HashMap;
import java.util.Map;

public class EntityRenderDispatcher {
    private Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();
    private boolean shouldRenderShadow = true;

    /** Builds the renderers from the registered providers, as the host does on a resource reload. */
    public void createRenderers(EntityRendererProvider.Context context) {
        renderers = EntityRenderers.createEntityRenderers(context);
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
        return renderers;
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // Only the entity-type map is searched, so players skip the skin-model lookup Minecraft
        // does.
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public void setRenderShadow(boolean renderShadow) {
        this.shouldRenderShadow = renderShadow;
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks,
                                          PoseStack pose, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        // Only translates and calls the renderer; Minecraft also draws shadow, fire and hitboxes
        // here.
        pose.pushPose();
        pose.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTicks, pose, buffers, packedLight);
        pose.popPose();
    }
}
