// Stand-in for Sable's Pose3dc: a read-only pose (position, rotation, scale) that maps sub-level space into the world.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();

    Quaterniondc orientation();

    Vector3dc scale();

    Vec3 transformPosition(Vec3 local);

    Vec3 transformNormal(Vec3 local);

    Vec3 transformNormalInverse(Vec3 world);
}
