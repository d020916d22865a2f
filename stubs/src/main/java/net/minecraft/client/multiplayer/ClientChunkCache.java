// Stand-in for Minecraft's ClientChunkCache: the client level's chunks, as views over the level's blocks.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    public LevelChunk getChunk(int x, int z, boolean load) {
        return new LevelChunk(level, new ChunkPos(x, z));
    }
}
