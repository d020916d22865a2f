// Stand-in for Minecraft's Shapes: empty and full block shapes and the face test between two shapes.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import java.util.List;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape create(AABB box) {
        return new VoxelShape(List.of(box));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new java.util.ArrayList<>(first.toAabbs());
        for (VoxelShape s : others) boxes.addAll(s.toAabbs());
        return new VoxelShape(boxes);
    }

    /** True when the two shapes together cover the whole face between their blocks. */
    public static boolean mergedFaceOccludes(VoxelShape from, VoxelShape to, Direction direction) {
        // Unlike Minecraft, which joins both shapes' slices at the face, this needs one box of one
        // shape to cover the face alone, so two halves that together fill it give false.
        return covers(from, direction) || covers(to, direction.getOpposite());
    }

    private static boolean covers(VoxelShape shape, Direction face) {
        for (AABB box : shape.toAabbs()) {
            boolean touches = switch (face) {
                case DOWN -> box.minY <= 0; case UP -> box.maxY >= 1; case NORTH -> box.minZ <= 0;
                case SOUTH -> box.maxZ >= 1; case WEST -> box.minX <= 0; case EAST -> box.maxX >= 1;
            };
            boolean full = switch (face.getAxis()) {
                case X -> box.minY <= 0 && box.maxY >= 1 && box.minZ <= 0 && box.maxZ >= 1;
                case Y -> box.minX <= 0 && box.maxX >= 1 && box.minZ <= 0 && box.maxZ >= 1;
                case Z -> box.minX <= 0 && box.maxX >= 1 && box.minY <= 0 && box.maxY >= 1;
            };
            if (touches && full) return true;
        }
        return false;
    }
}
