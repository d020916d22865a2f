package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.AllRecipeTypes;

/**
 * Placeholder compacting recipe for the gel steps of a press over a basin: liquid gel compacting,
 * gel condensing, gel melting and baby-slime crushing.  The basin mixin offers this single
 * instance first when one of those steps can run and, recognising it by identity, runs the first
 * {@link NeoForgeBasinHooks} step that applies instead of Create's recipe application.  It is
 * never registered, so the recipe manager never matches, syncs or serializes it.
 */
public final class DynamicGelMeltRecipe extends DynamicBasinRecipe {
    /**
     * A separate instance from the mixing placeholder. The basin mixin tells gel work from potion
     * mixing by which instance it holds.
     */
    public static final DynamicGelMeltRecipe INSTANCE = new DynamicGelMeltRecipe();

    /**
     * Private, so this is the only instance.
     */
    private DynamicGelMeltRecipe() {
        super(AllRecipeTypes.COMPACTING);
    }
}
