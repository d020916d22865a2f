// Stand-in for Pipes n Physics' Node: one block of a pipe network graph (a pipe, or a fluid handler it reaches).
package de.devin.pipesnphysics.engine.graph;

import net.minecraft.core.BlockPos;

public record Node(BlockPos pos) {
}
