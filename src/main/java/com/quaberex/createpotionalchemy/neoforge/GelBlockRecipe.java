/*
 * Defines a crafting recipe with no ingredient list, which packs nine or more matching gels into
 * one gel block. matches checks the grid, assemble copies the gel data onto the block, and
 * canCraftInDimensions limits it to grids of at least 3x3. The static deferred register holds the
 * serializer, so register must be given the mod event bus before SERIALIZER can resolve.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Crafts a gel block carrying the {@link GelData} of the first gel found in
 * the grid. Needs at least a 3x3 grid.
 */
public class GelBlockRecipe extends CustomRecipe {
    /**
     * Serializers are registered under the "create_potioneering" namespace, whatever this class's
     * package is called.
     */
    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "create_potioneering");

    /**
     * SimpleCraftingRecipeSerializer builds the recipe from its book category alone, so the recipe
     * stores nothing else.
     */
    public static final Supplier<RecipeSerializer<GelBlockRecipe>> SERIALIZER =
            RECIPE_SERIALIZERS.register("gel_block_packing",
                    () -> new SimpleCraftingRecipeSerializer<>(GelBlockRecipe::new));

    public GelBlockRecipe(CraftingBookCategory category) {
        super(category);
    }

    /** Registers the recipe serializers on the mod event bus. */
    public static void register(IEventBus modEventBus) {
        RECIPE_SERIALIZERS.register(modEventBus);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // As the basin packs gels: nine or more occupied slots, each one kind of gel item with equal gel data.
        ItemStack first = ItemStack.EMPTY;
        int gels = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            GelData data = stack.get(ModDataComponents.GEL_DATA.get());
            // By operator precedence, a stack with no gel data is rejected whatever its item, and
            // a stack with data passes only as GEL or MAGMA_GEL.
            if (data == null || !stack.is(ModItems.GEL.get()) && !stack.is(ModItems.MAGMA_GEL.get())) return false;
            if (first.isEmpty()) first = stack;
            else if (!stack.is(first.getItem()) || !data.equals(first.get(ModDataComponents.GEL_DATA.get()))) return false;
            gels++;
        }
        // An empty grid counts 0 and eight gels count 8; both fail.
        return gels >= 9;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // Only the first slot with data is read; matches has already required all occupied slots
        // to share that data.
        for (int i = 0; i < input.size(); i++) {
            GelData data = input.getItem(i).get(ModDataComponents.GEL_DATA.get());
            if (data != null) {
                ItemStack block = new ItemStack(ModItems.GEL_BLOCK.get());
                block.set(ModDataComponents.GEL_DATA.get(), data);
                return block;
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Nine occupied slots cannot fit in a smaller grid anyway, so this only skips 2x2 inputs
        // early.
        return width >= 3 && height >= 3;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER.get();
    }
}
