// Stand-in for Sable's SubLevel: a piece of world (a "vessel") with its own pose; its blocks live in a plot of the level.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import java.util.UUID;

public abstract class SubLevel implements SubLevelAccess {
    private final Level level;
    private final UUID uniqueId;
    private final Pose3d logicalPose = new Pose3d();
    /** The sub-level's blocks in plot space. */
    private AABB plotBounds;
    private final BoundingBox3d boundingBox;
    private boolean removed;

    protected SubLevel(Level level, UUID uniqueId, AABB plotBounds) {
        this.level = level;
        this.uniqueId = uniqueId;
        this.plotBounds = plotBounds;
        this.boundingBox = new BoundingBox3d(plotBounds);
        updateBoundingBox();
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    public Pose3d logicalPose() {
        return logicalPose;
    }

    /** The world-space box around the sub-level's blocks, as its pose places them. */
    @Override
    public BoundingBox3d boundingBox() {
        return boundingBox;
    }

    /** Recomputes the world-space box from the plot bounds and the current pose. */
    public void updateBoundingBox() {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            var corner = logicalPose.transformPosition(new net.minecraft.world.phys.Vec3(
                    (i & 1) == 0 ? plotBounds.minX : plotBounds.maxX,
                    (i & 2) == 0 ? plotBounds.minY : plotBounds.maxY,
                    (i & 4) == 0 ? plotBounds.minZ : plotBounds.maxZ));
            minX = Math.min(minX, corner.x);
            minY = Math.min(minY, corner.y);
            minZ = Math.min(minZ, corner.z);
            maxX = Math.max(maxX, corner.x);
            maxY = Math.max(maxY, corner.y);
            maxZ = Math.max(maxZ, corner.z);
        }
        boundingBox.set(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    public boolean isRemoved() {
        return removed;
    }
}
