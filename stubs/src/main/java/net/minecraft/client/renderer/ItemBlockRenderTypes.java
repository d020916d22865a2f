// Stand-in for Minecraft's ItemBlockRenderTypes: a block's chunk render type; block models (which name it) are not read here, so solid.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    public static RenderType getChunkRenderType(BlockState state) {
        return RenderType.solid();
    }
}
