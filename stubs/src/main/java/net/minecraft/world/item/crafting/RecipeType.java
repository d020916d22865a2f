// Stand-in for Minecraft's RecipeType: the kind a recipe is looked up by.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = simple("crafting");
    RecipeType<Recipe<?>> SMELTING = simple("smelting");

    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<>() {
            public String toString() {
                return name;
            }
        };
    }
}
