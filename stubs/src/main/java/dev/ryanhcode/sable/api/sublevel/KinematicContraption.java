// Stand-in for Sable's KinematicContraption: a contraption Sable runs as a kinematic sub-level, with a view of its blocks.
package dev.ryanhcode.sable.api.sublevel;

import net.minecraft.world.level.BlockGetter;

public interface KinematicContraption {
    BlockGetter sable$blockGetter();
}
