// Stand-in for Sable's ClientSubLevelAccess: a client sub-level, with the pose it is drawn at.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface ClientSubLevelAccess extends SubLevelAccess {
    Pose3dc renderPose(float partialTicks);
}
