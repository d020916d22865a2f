// Stand-in for Pipes n Physics' GraphBuilder: walks Create pipes from a seed and collects the network and its fluid handlers.
package de.devin.pipesnphysics.engine.graph;

import com.simibubi.create.content.fluids.pipes.AxisPipeBlock;
import com.simibubi.create.content.fluids.pipes.EncasedPipeBlock;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GraphBuilder {
    /** Largest number of pipes one graph walks. */
    private static final int MAX_PIPES = 4096;

    private GraphBuilder() {}

    /** The pipe at pos, or else the first pipe next to it; null when there is none. */
    public static BlockPos findSeed(Level level, BlockPos pos) {
        if (isPipe(level, pos))
            return pos;
        for (Direction direction : Direction.values())
            if (isPipe(level, pos.relative(direction)))
                return pos.relative(direction);
        return null;
    }

    public static Graph build(Level level, BlockPos seed) {
        if (seed == null || !isPipe(level, seed))
            return null;
        Set<BlockPos> pipes = new LinkedHashSet<>();
        Set<BlockPos> handlers = new LinkedHashSet<>();
        Deque<BlockPos> frontier = new ArrayDeque<>();
        frontier.add(seed);
        while (!frontier.isEmpty() && pipes.size() < MAX_PIPES) {
            BlockPos pos = frontier.poll();
            if (!pipes.add(pos))
                continue;
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (pipes.contains(next))
                    continue;
                if (isPipe(level, next))
                    frontier.add(next);
                else if (Capabilities.FluidHandler.BLOCK.getCapability(level, next, direction.getOpposite()) != null)
                    handlers.add(next);
            }
        }
        List<Node> pipeNodes = new ArrayList<>();
        pipes.forEach(p -> pipeNodes.add(new Node(p)));
        List<Node> handlerNodes = new ArrayList<>();
        handlers.forEach(p -> handlerNodes.add(new Node(p)));
        return new Graph(pipeNodes, handlerNodes);
    }

    private static boolean isPipe(Level level, BlockPos pos) {
        Block block = level.getBlockState(pos).getBlock();
        return block instanceof FluidPipeBlock || block instanceof AxisPipeBlock || block instanceof EncasedPipeBlock;
    }
}
