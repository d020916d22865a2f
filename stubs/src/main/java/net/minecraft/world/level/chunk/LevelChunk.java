// Stand-in for Minecraft's LevelChunk: a 16-wide column of a level, read through the level's own blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    /** One section for each 16 blocks of the level's height, lowest first. */
    public LevelChunkSection[] getSections() {
        LevelChunkSection[] out = new LevelChunkSection[level.getHeight() >> 4];
        for (int i = 0; i < out.length; i++) out[i] = new LevelChunkSection(level, pos, level.getMinSection() + i);
        return out;
    }
}
