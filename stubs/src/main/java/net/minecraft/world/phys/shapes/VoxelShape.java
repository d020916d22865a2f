// Stand-in for Minecraft's VoxelShape: a block shape, kept as its bounding boxes.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;
import java.util.List;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /** The box around all parts of the shape. */
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB out = boxes.get(0);
        for (AABB b : boxes) out = out.minmax(b);
        return out;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }
}
