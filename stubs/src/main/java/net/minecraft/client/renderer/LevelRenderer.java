// Stand-in for Minecraft's LevelRenderer: records the sections marked dirty for re-meshing; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockAndTintGetter;
import java.util.LinkedHashSet;
import java.util.Set;

public class LevelRenderer {
    private final Set<Long> dirtySections = new LinkedHashSet<>();

    /** No lighting is simulated here: every place is lit fully. */
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }

    /**
     * Adds no vertices in this stub; Minecraft writes the box's edges as lines into the consumer.
     */
    public static void renderLineBox(PoseStack pose, VertexConsumer consumer, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ, float r, float g, float b, float a) {
    }

    public void setSectionDirty(int sectionX, int sectionY, int sectionZ) {
        dirtySections.add(SectionPos.asLong(sectionX, sectionY, sectionZ));
    }

    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        for (int z = minZ - 1 >> 4; z <= maxZ + 1 >> 4; z++)
            for (int y = minY - 1 >> 4; y <= maxY + 1 >> 4; y++)
                for (int x = minX - 1 >> 4; x <= maxX + 1 >> 4; x++)
                    setSectionDirty(x, y, z);
    }
}
