// Stand-in for Minecraft's LevelChunkSection: a 16x16x16 cube of a chunk, read through the level's own blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunkSection {
    private final Level level;
    private final ChunkPos chunk;
    private final int sectionY;

    public LevelChunkSection(Level level, ChunkPos chunk, int sectionY) {
        this.level = level;
        this.chunk = chunk;
        this.sectionY = sectionY;
    }

    public boolean hasOnlyAir() {
        int x0 = chunk.getMinBlockX(), y0 = sectionY << 4, z0 = chunk.getMinBlockZ();
        // Scans all 4096 positions through the level on each call, where Minecraft keeps a count.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x0 + 15, y0 + 15, z0 + 15)))
            if (!level.getBlockState(p).isAir()) return false;
        return true;
    }
}
