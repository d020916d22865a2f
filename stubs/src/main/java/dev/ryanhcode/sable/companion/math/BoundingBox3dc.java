// Stand-in for Sable's BoundingBox3dc: a read-only axis-aligned box.
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3dc {
    double minX();

    double minY();

    double minZ();

    double maxX();

    double maxY();

    double maxZ();

    default boolean intersects(BoundingBox3dc other) {
        return minX() < other.maxX() && maxX() > other.minX() && minY() < other.maxY() && maxY() > other.minY()
                && minZ() < other.maxZ() && maxZ() > other.minZ();
    }
}
