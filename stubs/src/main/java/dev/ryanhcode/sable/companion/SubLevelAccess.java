// Stand-in for Sable's SubLevelAccess: what any side may ask of a sub-level (its id and world box).
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;

import java.util.UUID;

public interface SubLevelAccess {
    UUID getUniqueId();

    BoundingBox3dc boundingBox();
}
