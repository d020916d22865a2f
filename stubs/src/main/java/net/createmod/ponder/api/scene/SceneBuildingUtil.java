// Stand-in for Ponder's SceneBuildingUtil: picks positions and points of a scene within its bounds.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;

public class SceneBuildingUtil {
    private final SelectionUtil select;
    private final VectorUtil vector = new VectorUtil();

    /** Scene bounds: x and z from 0 to size - 1, y from 0 to height - 1. */
    public SceneBuildingUtil(int size, int height) {
        this.select = new SelectionUtil(size, height);
    }

    public SelectionUtil select() {
        return select;
    }

    public VectorUtil vector() {
        return vector;
    }

    public static class SelectionUtil {
        private final int size;
        private final int height;

        SelectionUtil(int size, int height) {
            this.size = size;
            this.height = height;
        }

        public Selection position(BlockPos pos) {
            return Selection.of(List.of(pos));
        }

        public Selection fromTo(int x, int y, int z, int x2, int y2, int z2) {
            List<BlockPos> list = new ArrayList<>();
            for (int i = Math.min(x, x2); i <= Math.max(x, x2); i++)
                for (int j = Math.min(y, y2); j <= Math.max(y, y2); j++)
                    for (int k = Math.min(z, z2); k <= Math.max(z, z2); k++)
                        list.add(new BlockPos(i, j, k));
            return Selection.of(list);
        }

        public Selection layersFrom(int y) {
            return fromTo(0, y, 0, size - 1, Math.max(y, height - 1), size - 1);
        }
    }

    public static class VectorUtil {
        public Vec3 centerOf(BlockPos pos) {
            return Vec3.atCenterOf(pos);
        }

        public Vec3 topOf(BlockPos pos) {
            return Vec3.atBottomCenterOf(pos).add(0, 1, 0);
        }

        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        }
    }
}
