package com.quaberex.createpotionalchemy.neoforge;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

/**
 * The brewing recipes that turn an Awkward potion plus an ingredient into the listed potions,
 * registered through NeoForge's {@link net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent}.
 */
public final class ModBrewing {
    private ModBrewing() {}

    /**
     * One brew step: an Awkward potion combined with {@link #ingredient} produces {@link #result}.
     */
    public record BrewMix(Holder<Potion> result, Item ingredient) {
        /**
         * This looks up the id from the live registry, so it is valid only after potions are
         * registered. For a value that is not registered, the result depends on the registry's
         * defaulting behaviour.
         */
        public ResourceLocation resultId() {
            return BuiltInRegistries.POTION.getKey(result.value());
        }

        public ResourceLocation ingredientId() {
            return BuiltInRegistries.ITEM.getKey(ingredient);
        }
    }

    /**
     * The full set of brew steps. Each entry pairs a resulting potion with the ingredient that
     * brews it. Unmodifiable.
     */
    private static final List<BrewMix> MIXES = List.of(
            new BrewMix(ModPotions.STURDY, Items.IRON_NUGGET),
            new BrewMix(ModPotions.KEEN, Items.FLINT),
            new BrewMix(ModPotions.STATIC, Items.COPPER_INGOT),
            new BrewMix(ModPotions.WINDFALL, Items.FEATHER),
            new BrewMix(ModPotions.BREEZE_STEP, Items.WIND_CHARGE),
            new BrewMix(ModPotions.CHILLY, Items.SNOWBALL),
            new BrewMix(ModPotions.SPROUT, Items.BONE_MEAL),
            new BrewMix(ModPotions.ERODE, Items.SAND),
            new BrewMix(ModPotions.DREDGER, Items.PRISMARINE_SHARD),
            new BrewMix(ModPotions.TIDEWALKER, Items.LILY_PAD),
            new BrewMix(ModPotions.FORAGING, Items.SWEET_BERRIES),
            new BrewMix(ModPotions.TIPSY, Items.WHEAT),
            new BrewMix(ModPotions.WARMTH, Items.MAGMA_BLOCK),
            new BrewMix(Potions.LUCK, Items.EMERALD)
    );

    /**
     * All entries as an unmodifiable list, in insertion order.
     */
    public static List<BrewMix> mixes() {
        return MIXES;
    }

    /** Register every mix on vanilla Awkward via NeoForge's brewing-recipe registry event. */
    public static void register(RegisterBrewingRecipesEvent event) {
        PotionBrewing.Builder builder = event.getBuilder();
        for (BrewMix mix : MIXES) {
            // The base is always vanilla Awkward. Turning these results into other forms, such as
            // splash or extended potions, is left to other recipes.
            builder.addMix(Potions.AWKWARD, mix.ingredient(), mix.result());
        }
    }
}
