// Stand-in for Minecraft's Path: the block positions a mob walks through, and how far along it is.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import java.util.List;

public class Path {
    private final List<BlockPos> nodes;
    private int nextNodeIndex;

    public Path(List<BlockPos> nodes) {
        this.nodes = List.copyOf(nodes);
    }

    public boolean isDone() {
        return nextNodeIndex >= nodes.size();
    }

    public BlockPos getNextNodePos() {
        return nodes.get(nextNodeIndex);
    }
}
