// Stand-in for Sable's ClientSubLevel: a sub-level on the client, with the pose it is drawn at.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3d;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import java.util.UUID;

public class ClientSubLevel extends SubLevel implements ClientSubLevelAccess {
    private final Pose3d renderPose = new Pose3d();

    public ClientSubLevel(Level level, UUID uniqueId, AABB plotBounds) {
        super(level, uniqueId, plotBounds);
    }

    public Pose3d renderPose() {
        return renderPose;
    }

    @Override
    public Pose3d renderPose(float partialTicks) {
        return renderPose;
    }
}
