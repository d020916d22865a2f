// Stand-in for Ponder's Selection: a set of scene block positions that can be combined.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

import java.util.LinkedHashSet;
import java.util.Set;

public class Selection {
    private final Set<BlockPos> positions = new LinkedHashSet<>();

    public static Selection of(Iterable<BlockPos> positions) {
        Selection selection = new Selection();
        for (BlockPos pos : positions)
            selection.positions.add(pos.immutable());
        return selection;
    }

    public Selection substract(Selection other) {
        positions.removeAll(other.positions);
        return this;
    }
}
