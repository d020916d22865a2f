// Stand-in for Create's HeatCondition: the heat a processing recipe needs, tested against a blaze burner's level.
package com.simibubi.create.content.processing.recipe;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HeatLevel;

public enum HeatCondition {
    /**
     * Create also has NONE, which every heat level passes; it is missing here.
     */
    HEATED, SUPERHEATED;

    public boolean testBlazeBurner(HeatLevel level) {
        if (this == SUPERHEATED)
            return level == HeatLevel.SEETHING;
        if (this == HEATED)
            return level != HeatLevel.NONE && level != HeatLevel.SMOULDERING;
        return true;
    }
}
