// Stand-in for Pipes n Physics' Graph: a connected pipe network, its pipes and the fluid handlers it touches.
package de.devin.pipesnphysics.engine.graph;

import java.util.List;

public record Graph(List<Node> pipes, List<Node> handlers) {
    public boolean isEmpty() {
        return pipes.isEmpty();
    }
}
