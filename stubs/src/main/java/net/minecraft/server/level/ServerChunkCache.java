// Stand-in for Minecraft's ServerChunkCache: the server's chunk source. There are no chunks or clients here,
// so marking a block changed for sending is accepted and does nothing.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public class ServerChunkCache {
    public void blockChanged(BlockPos pos) {}
}
