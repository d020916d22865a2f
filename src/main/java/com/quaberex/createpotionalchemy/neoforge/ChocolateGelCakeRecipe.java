/*
 * Shaped crafting recipe, checked in code, that turns four matching condensed gels plus chocolate,
 * sugar, egg and wheat or dough into a chocolate gel cake carrying the gels' data. matches and
 * assemble share one result() check, so a grid matches exactly when it would produce a non-empty
 * stack. getIngredients and getResultItem give only a fixed display layout and a cake without
 * data, while getRemainingItems returns an empty bucket for the chocolate slot. The serializer
 * lives in a DeferredRegister that register() must attach to the mod event bus.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ChocolateGelCakeRecipe extends CustomRecipe {
    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "create_potioneering");
    public static final Supplier<RecipeSerializer<ChocolateGelCakeRecipe>> SERIALIZER =
            RECIPE_SERIALIZERS.register("chocolate_gel_cake", () -> new SimpleCraftingRecipeSerializer<>(ChocolateGelCakeRecipe::new));

    public ChocolateGelCakeRecipe(CraftingBookCategory category) { super(category); }

    public static void register(IEventBus modEventBus) { RECIPE_SERIALIZERS.register(modEventBus); }

    @Override
    public boolean matches(CraftingInput input, Level level) { return !result(input).isEmpty(); }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result(input); }

    private static ItemStack result(CraftingInput input) {
        // The input must be a full 3 by 3 grid, because the layout is checked by fixed slot index:
        // 0 is top-left and 8 is bottom-right, row by row.
        if (input.width() != 3 || input.height() != 3) return ItemStack.EMPTY;
        GelData data = null;
        // Corners 0, 2, 6 and 8 must all be condensed gel with equal, non-null GelData; the first
        // corner sets data and any later mismatch rejects the grid, so four gels with the same
        // data match but two different kinds do not.
        for (int slot : new int[]{0, 2, 6, 8}) {
            ItemStack stack = input.getItem(slot);
            if (!stack.is(ModItems.CONDENSED_GEL.get())) return ItemStack.EMPTY;
            GelData found = stack.get(ModDataComponents.GEL_DATA.get());
            if (found == null || data != null && !data.equals(found)) return ItemStack.EMPTY;
            data = found;
        }
        // The rest of the layout is chocolate bucket top middle (1), sugar at 3 and 5 on either
        // side of the egg at 4, and wheat or dough bottom middle (7).
        if (data == null || !isChocolateBucket(input.getItem(1)) || !input.getItem(3).is(Items.SUGAR)
                || !input.getItem(4).is(Items.EGG) || !input.getItem(5).is(Items.SUGAR) || !isDoughOrWheat(input.getItem(7))) {
            return ItemStack.EMPTY;
        }
        ItemStack cake = new ItemStack(ModItems.CHOCOLATE_GEL_CAKE.get());
        // The output carries the gels' shared data, which the cake block reads when it is placed.
        cake.set(ModDataComponents.GEL_DATA.get(), data);
        return cake;
    }

    private static boolean isChocolateBucket(ItemStack stack) {
        // The item is matched by its registry id string, so the code needs no compile-time
        // reference to it.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals("create:chocolate_bucket");
    }

    private static boolean isDoughOrWheat(ItemStack stack) {
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return stack.is(Items.WHEAT) || id.equals("create:dough");
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // Every slot defaults to empty; only the chocolate slot gives back an empty bucket, and
        // the other ingredients are consumed as usual.
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        if (isChocolateBucket(input.getItem(1))) remaining.set(1, new ItemStack(Items.BUCKET));
        return remaining;
    }

    /**
     * At least a 3 by 3 grid is needed, so the 2 by 2 inventory grid never offers this recipe.
     */
    @Override
    public boolean canCraftInDimensions(int width, int height) { return width >= 3 && height >= 3; }

    /**
     * Not special, so the recipe can appear in the recipe book with the layout below.
     */
    @Override
    public boolean isSpecial() { return false; }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        Ingredient gel = Ingredient.of(ModItems.CONDENSED_GEL.get());
        Ingredient chocolateBucket = Ingredient.of(BuiltInRegistries.ITEM.get(ResourceLocation.parse("create:chocolate_bucket")));
        Ingredient sugar = Ingredient.of(Items.SUGAR);
        Ingredient egg = Ingredient.of(Items.EGG);
        Ingredient wheat = Ingredient.of(Items.WHEAT);
        // The displayed layout shows wheat in slot 7, though dough is also accepted; the leading
        // EMPTY is NonNullList.of's default value, not a slot.
        return NonNullList.of(Ingredient.EMPTY, gel, chocolateBucket, gel, sugar, egg, sugar, gel, wheat, gel);
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) { return new ItemStack(ModItems.CHOCOLATE_GEL_CAKE.get()); }

    @Override
    public RecipeSerializer<?> getSerializer() { return SERIALIZER.get(); }
}
