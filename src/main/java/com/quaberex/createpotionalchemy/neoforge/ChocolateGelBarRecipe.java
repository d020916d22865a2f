/*
 * Custom crafting recipe that turns exactly one condensed gel with gel data plus exactly one
 * Create chocolate bar into a chocolate gel bar carrying the same gel data. matches and assemble
 * share one scan of the grid, so a grid matches exactly when it would assemble to something.
 * getIngredients and getResultItem describe the recipe without reading a grid. The serializer
 * lives in a deferred register under the create_potioneering namespace and only takes effect once
 * register is given the mod event bus.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ChocolateGelBarRecipe extends CustomRecipe {

    private static final ResourceLocation BAR_OF_CHOCOLATE = ResourceLocation.parse("create:bar_of_chocolate");

    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "create_potioneering");

    public static final Supplier<RecipeSerializer<ChocolateGelBarRecipe>> SERIALIZER =
            RECIPE_SERIALIZERS.register("chocolate_gel_bar", () -> new SimpleCraftingRecipeSerializer<>(ChocolateGelBarRecipe::new));

    public ChocolateGelBarRecipe(CraftingBookCategory category) {
        super(category);
    }

    public static void register(IEventBus modEventBus) {
        RECIPE_SERIALIZERS.register(modEventBus);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return !result(input).isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result(input);
    }

    /**
     * Any extra item, a second gel, a second chocolate bar, or a gel without data makes the result
     * empty, and empty slots are ignored. Example: gel plus chocolate plus blanks gives the bar;
     * gel, gel and chocolate give empty.
     */
    private static ItemStack result(CraftingInput input) {
        GelData data = null;
        boolean chocolate = false;
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.is(ModItems.CONDENSED_GEL.get())) {
                GelData found = stack.get(ModDataComponents.GEL_DATA.get());
                if (found == null || data != null) {
                    return ItemStack.EMPTY;
                }
                data = found;
            } else if (isBarOfChocolate(stack)) {
                if (chocolate) {
                    return ItemStack.EMPTY;
                }
                chocolate = true;
            } else {
                return ItemStack.EMPTY;
            }
        }
        if (data == null || !chocolate) {
            return ItemStack.EMPTY;
        }
        ItemStack bar = new ItemStack(ModItems.CHOCOLATE_GEL_BAR.get());
        bar.set(ModDataComponents.GEL_DATA.get(), data);
        return bar;
    }

    private static boolean isBarOfChocolate(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(BAR_OF_CHOCOLATE);
    }

    /**
     * Needs room for the two items, so 1x2 and 2x1 grids pass and 1x1 fails.
     */
    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 2;
    }

    @Override
    public boolean isSpecial() {
        return false;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // The chocolate bar is looked up by id, which matches isBarOfChocolate's test.
        Item chocolate = BuiltInRegistries.ITEM.get(BAR_OF_CHOCOLATE);
        return NonNullList.of(Ingredient.EMPTY,
                Ingredient.of(ModItems.CONDENSED_GEL.get()),
                Ingredient.of(chocolate));
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Plain bar without gel data; assemble is what copies the data.
        return new ItemStack(ModItems.CHOCOLATE_GEL_BAR.get());
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER.get();
    }
}
