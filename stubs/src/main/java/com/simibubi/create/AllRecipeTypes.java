// Stand-in for Create's AllRecipeTypes: Create's processing recipe types, named create:<type>.
package com.simibubi.create;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

import java.util.Locale;

public enum AllRecipeTypes {
    /**
     * Only two of Create's many processing recipe types exist here.
     */
    COMPACTING, MIXING;

    private final RecipeType<?> type;

    AllRecipeTypes() {
        String name = name().toLowerCase(Locale.ROOT);
        this.type = RecipeType.simple("create:" + name);
    }

    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> RecipeType<T> getType() {
        return (RecipeType<T>) type;
    }
}
