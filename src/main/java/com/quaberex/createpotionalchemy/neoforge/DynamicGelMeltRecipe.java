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
 * Placeholder compacting recipe for the gel steps of a press over a basin: liquid gel compacting,
 * gel condensing, gel melting and baby-slime crushing.  The basin mixin offers this single
 * instance first when one of those steps can run and, recognising it by identity, runs the first
 * {@link NeoForgeBasinHooks} step that applies instead of Create's recipe application.  It is
 * never registered, so the recipe manager never matches, syncs or serializes it.
 */
public final class DynamicGelMeltRecipe implements Recipe<RecipeInput> {
    public static final DynamicGelMeltRecipe INSTANCE = new DynamicGelMeltRecipe();

    private DynamicGelMeltRecipe() {}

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

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    /** Never written or sent, so there is no serializer. */
    @Override
    public RecipeSerializer<?> getSerializer() {
        return null;
    }

    @Override
    public RecipeType<?> getType() {
        return AllRecipeTypes.COMPACTING.getType();
    }
}
