// Stand-in for Create's BoilerHeater: how much heat the block under a boiler gives (-1 none, 0 passive, 1 or 2 from a blaze burner).
package com.simibubi.create.api.boiler;

import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HeatLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface BoilerHeater {
    float NO_HEAT = -1;
    float PASSIVE_HEAT = 0;

    static float findHeat(Level level, BlockPos pos, BlockState state) {
        // Heat is read straight off the block state here, with no per-block registry of heaters as
        // Create's BoilerHeater keeps.
        if (state.hasProperty(BlazeBurnerBlock.HEAT_LEVEL)) {
            HeatLevel heat = state.getValue(BlazeBurnerBlock.HEAT_LEVEL);
            if (heat == HeatLevel.NONE)
                return NO_HEAT;
            if (heat == HeatLevel.SEETHING)
                return 2;
            if (heat.isAtLeast(HeatLevel.FADING))
                return 1;
            return PASSIVE_HEAT;
        }
        return BasinBlockEntity.getHeatLevelOf(state) == HeatLevel.SMOULDERING ? PASSIVE_HEAT : NO_HEAT;
    }
}
