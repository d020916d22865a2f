// Stand-in for Sable's EntityStickExtension: an entity that can be stuck to a sub-level, knowing its position in the plot.
package dev.ryanhcode.sable.mixinterface.entity.entities_stick_sublevels;

import net.minecraft.world.phys.Vec3;

public interface EntityStickExtension {
    Vec3 sable$getPlotPosition();
}
