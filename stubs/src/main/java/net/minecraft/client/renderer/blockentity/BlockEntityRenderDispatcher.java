// Stand-in for Minecraft's BlockEntityRenderDispatcher: holds the renderer of each block entity type and hands a block entity to it.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import java.util.HashMap;
import java.util.Map;

public class BlockEntityRenderDispatcher {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    /** Builds the renderers from the registered providers, as the host does on a resource reload. */
    public void createRenderers(BlockEntityRendererProvider.Context context) {
        renderers = BlockEntityRenderers.createEntityRenderers(context);
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        // Fixed full light, no range check; Minecraft uses the block's light and view distance.
        if (renderer != null) renderer.render(blockEntity, partialTick, pose, buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
    }
}
