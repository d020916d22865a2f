// Stand-in for Minecraft's ClientChunkCache: the client level's chunks.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    public LevelChunk getChunk(int x, int z, boolean load) {
        return level.getChunk(x, z);
    }
}
