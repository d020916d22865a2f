/*
 * Turns equipped items and placed blocks back into crafting ingredients. onApplied walks the hand
 * and armor slots, drops the ingredients of each non-empty stack through uncraft, and then empties
 * the slot. uncraftBlock breaks a block without normal drops and pops a random share of its
 * recipe's parts, using results from findBlockRecipe. Those results are cached per item until the
 * level's recipe manager instance changes. Both lookups scan crafting recipes in the manager's
 * order, and each non-empty ingredient contributes its first listed option.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class PhilosophersBaneEffect {
    private PhilosophersBaneEffect() {
    }

    /**
     * Slot types other than the two hands and humanoid armor are skipped. The stack's size is
     * ignored, so one set of ingredients drops per slot. Drops are spawned at the entity before
     * the slot is cleared.
     */
    public static void onApplied(LivingEntity target, ServerLevel level) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            boolean handOrArmor = slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND
                    || slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR;
            if (!handOrArmor) {
                continue;
            }
            ItemStack stack = target.getItemBySlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            for (ItemStack component : uncraft(level, stack)) {
                target.spawnAtLocation(component);
            }
            target.setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    /**
     * Picks the first crafting recipe whose result is the same item as the stack; components and
     * result count are not compared. A recipe where no ingredient yields an option is passed over.
     * When no recipe matches, a copy of the original stack is returned, so the caller still drops
     * something.
     */
    private static List<ItemStack> uncraft(ServerLevel level, ItemStack stack) {
        for (RecipeHolder<CraftingRecipe> holder : level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
            ItemStack result = holder.value().getResultItem(level.registryAccess());
            if (result.isEmpty() || !ItemStack.isSameItem(result, stack)) {
                continue;
            }
            List<ItemStack> components = new ArrayList<>();
            for (Ingredient ingredient : holder.value().getIngredients()) {
                if (ingredient.isEmpty()) {
                    continue;
                }
                ItemStack[] options = ingredient.getItems();
                if (options.length > 0) {
                    // Copies the ingredient's option stack so the dropped item is not the stack
                    // held by the ingredient.
                    components.add(options[0].copy());
                }
            }
            if (!components.isEmpty()) {
                return components;
            }
        }
        // No usable recipe: the item itself drops unchanged
        return List.of(stack.copy());
    }

    /**
     * parts holds one item per ingredient; resultCount is the recipe's output size, at least 1.
     */
    private record UncraftRecipe(List<ItemStack> parts, int resultCount) {
    }

    /**
     * Holds Optional.empty for items with no usable recipe, so later calls skip the recipe scan
     * for them as well.
     */
    private static final Map<Item, Optional<UncraftRecipe>> BLOCK_CACHE = new ConcurrentHashMap<>();

    // Recipe manager the cache entries were computed from; a new one means recipes were reloaded.
    private static volatile RecipeManager cachedRecipeManager;

    /**
     * Returns false without changing the world for air, for blocks with negative destroy speed,
     * for blocks without an item form, and for items with no usable recipe. Otherwise it destroys
     * the block with no normal drops, pops parts at its position, and returns true.
     */
    public static boolean uncraftBlock(ServerLevel level, BlockPos pos, RandomSource rng) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) {
            return false;
        }
        Item item = state.getBlock().asItem();
        if (item == Items.AIR) {
            return false;
        }
        RecipeManager recipeManager = level.getRecipeManager();
        // Compares by identity: a different manager instance means the cached entries came from
        // older recipes, so they are dropped before the lookup.
        if (cachedRecipeManager != recipeManager) {
            BLOCK_CACHE.clear();
            cachedRecipeManager = recipeManager;
        }
        Optional<UncraftRecipe> recipe = BLOCK_CACHE.computeIfAbsent(item, i -> findBlockRecipe(level, i));
        if (recipe.isEmpty()) {
            return false;
        }
        level.destroyBlock(pos, false);
        List<ItemStack> parts = recipe.get().parts();
        int count = recipe.get().resultCount();
        List<ItemStack> dropped = new ArrayList<>();
        // Recipes yielding several blocks return each part only with a 1/count chance
        for (ItemStack part : parts) {
            // Example: a recipe yielding 4 blocks keeps each part with a chance of 1/4 (0.25); a
            // recipe yielding 1 keeps every part.
            if (count <= 1 || rng.nextFloat() < 1.0f / count) {
                dropped.add(part.copy());
            }
        }
        // If every roll failed, one randomly chosen part still drops, so a broken block always
        // gives at least one item.
        if (dropped.isEmpty() && !parts.isEmpty()) {
            dropped.add(parts.get(rng.nextInt(parts.size())).copy());
        }
        for (ItemStack part : dropped) {
            Block.popResource(level, pos, part);
        }
        return true;
    }

    /**
     * Matches on exact item identity. Parts are normalised to count 1 and stored in an immutable
     * list, so cached entries can be shared across calls; clamping the count to 1 keeps the
     * 1/count roll defined.
     */
    private static Optional<UncraftRecipe> findBlockRecipe(ServerLevel level, Item item) {
        for (RecipeHolder<CraftingRecipe> holder : level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
            ItemStack result = holder.value().getResultItem(level.registryAccess());
            if (result.isEmpty() || result.getItem() != item) {
                continue;
            }
            List<ItemStack> parts = new ArrayList<>();
            for (Ingredient ingredient : holder.value().getIngredients()) {
                if (ingredient.isEmpty()) {
                    continue;
                }
                ItemStack[] options = ingredient.getItems();
                if (options.length > 0) {
                    parts.add(options[0].copyWithCount(1));
                }
            }
            if (!parts.isEmpty()) {
                return Optional.of(new UncraftRecipe(List.copyOf(parts), Math.max(1, result.getCount())));
            }
        }
        return Optional.empty();
    }
}
