// Stand-in for Minecraft's LevelChunk: a 16-wide column of a level, keeping its block states.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import java.util.HashMap;
import java.util.Map;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Stores the state (air is not kept) and returns the one it replaced, or null when it is the same. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moved) {
        BlockState old = getBlockState(pos);
        if (old == state) return null;
        if (state.isAir()) blocks.remove(pos.immutable());
        else blocks.put(pos.immutable(), state);
        return old;
    }

    /** One section for each 16 blocks of the level's height, lowest first. */
    public LevelChunkSection[] getSections() {
        // New sections are made on each call, reading the level; Minecraft returns the chunk's
        // stored sections.
        LevelChunkSection[] out = new LevelChunkSection[level.getHeight() >> 4];
        for (int i = 0; i < out.length; i++) out[i] = new LevelChunkSection(level, pos, level.getMinSection() + i);
        return out;
    }
}
