// Stand-in for Sable's LevelPlot: a square of chunks of the level set aside for one sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.world.level.ChunkPos;

public class LevelPlot {
    private final ChunkPos origin;
    private final int sizeInChunks;
    private final SubLevel subLevel;

    public LevelPlot(ChunkPos origin, int sizeInChunks, SubLevel subLevel) {
        this.origin = origin;
        this.sizeInChunks = sizeInChunks;
        this.subLevel = subLevel;
    }

    public boolean contains(ChunkPos pos) {
        return pos.x >= origin.x && pos.x < origin.x + sizeInChunks && pos.z >= origin.z && pos.z < origin.z + sizeInChunks;
    }

    public SubLevel getSubLevel() {
        return subLevel;
    }
}
