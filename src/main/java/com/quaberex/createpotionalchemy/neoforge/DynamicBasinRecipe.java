package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.AllRecipeTypes;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Placeholder mixing recipe for mixed-potion basin work.  The mixer mixin puts this single
 * instance first in its matching list when {@link NeoForgeBasinHooks#canResolve} says the basin
 * can be resolved, and the basin mixin recognises it by identity and runs
 * {@link NeoForgeBasinHooks#apply} in place of Create's recipe application.  It is never
 * registered, so the recipe manager never matches, syncs or serializes it.
 */
public class DynamicBasinRecipe implements Recipe<RecipeInput> {
    /**
     * The one instance both mixins compare against by identity. Any other instance of this class
     * would not be recognised and would fall through to Create's own recipe application.
     */
    public static final DynamicBasinRecipe INSTANCE = new DynamicBasinRecipe(AllRecipeTypes.MIXING);

    /** The Create recipe type whose processing list this placeholder joins. */
    private final AllRecipeTypes type;

    /**
     * Protected so the compacting placeholder can join a different Create processing list with the
     * same no-op behaviour.
     */
    protected DynamicBasinRecipe(AllRecipeTypes type) {
        this.type = type;
    }

    /** Matching is decided against the basin by the mixin, never through a recipe input. */
    @Override
    public boolean matches(RecipeInput input, Level level) {
        return false;
    }

    /** The output is made by the basin hooks, so assembling yields nothing. */
    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    /**
     * A basin has no crafting grid, so no size is refused.
     */
    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    /**
     * Empty like assemble. The real output depends on the basin contents and is made by the hooks.
     */
    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    /** Never written or sent, so there is no serializer. */
    @Override
    public RecipeSerializer<?> getSerializer() {
        return null;
    }

    /**
     * Reports the Create type given at construction, so each machine sees a recipe of the kind it
     * processes.
     */
    @Override
    public RecipeType<?> getType() {
        return type.getType();
    }
}
