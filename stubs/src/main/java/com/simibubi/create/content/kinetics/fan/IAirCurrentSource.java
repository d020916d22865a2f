// Stand-in for Create's IAirCurrentSource: the fan (or other block) an air current comes from.
package com.simibubi.create.content.kinetics.fan;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface IAirCurrentSource {
    Level getAirCurrentWorld();

    BlockPos getAirCurrentPos();

    float getSpeed();
}
