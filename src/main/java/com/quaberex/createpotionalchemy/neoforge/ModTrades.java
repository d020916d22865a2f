/*
 * Adds potion trades to fletcher and cleric villagers and to the wandering trader.
 * RandomPotionListing sells a potion picked uniformly at random for a fixed emerald price.
 * GenerationPotionListing sells five tipped arrows in exchange for five arrows plus emeralds; it
 * picks the potion from a generation chosen by a weighted roll, and the price rises with that
 * generation. Generations are recomputed by generations() from PotionReactionRegistry each time an
 * offer is built. When vanillaOnlyUnstableRecipes is on, both listings keep only potions whose
 * effects are all vanilla, and both return null, meaning no offer, if nothing is left to choose
 * from.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.PotionReaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;

public final class ModTrades {
    private ModTrades() {
    }

    public static void onVillagerTrades(VillagerTradesEvent event) {
        if (event.getType() == VillagerProfession.FLETCHER) {
            // Trades are keyed by villager level from 2 to 5. The arguments are the maximum
            // generation, the number of uses and the experience granted, so a level-2 fletcher
            // gets two listings that are both capped at generation 1.
            event.getTrades().get(2).add(new GenerationPotionListing(1, 4, 5));
            event.getTrades().get(2).add(new GenerationPotionListing(1, 4, 5));
            event.getTrades().get(3).add(new GenerationPotionListing(2, 4, 10));
            event.getTrades().get(4).add(new GenerationPotionListing(3, 4, 15));
            event.getTrades().get(5).add(new GenerationPotionListing(4, 4, 20));
        } else if (event.getType() == VillagerProfession.CLERIC) {
            // For clerics the first argument is the emerald price, which rises from 8 to 14 across
            // levels 2 to 5.
            event.getTrades().get(2).add(new RandomPotionListing(8, 4, 5));
            event.getTrades().get(3).add(new RandomPotionListing(10, 4, 10));
            event.getTrades().get(4).add(new RandomPotionListing(12, 4, 15));
            event.getTrades().get(5).add(new RandomPotionListing(14, 4, 20));
        }
    }

    public static void onWandererTrades(WandererTradesEvent event) {
        // The wandering trader gets two generic listings at 10 emeralds and one rare listing at
        // 14, each usable twice.
        event.getGenericTrades().add(new RandomPotionListing(10, 2, 1));
        event.getGenericTrades().add(new RandomPotionListing(10, 2, 1));
        event.getRareTrades().add(new RandomPotionListing(14, 2, 1));
    }

    private record RandomPotionListing(int emeralds, int uses, int xp) implements VillagerTrades.ItemListing {
        @Override
        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            boolean vanilla = CreatePotionAlchemyConfig.vanillaOnlyUnstableRecipes();
            List<? extends Holder<Potion>> pool = ModPotions.all().stream()
                    .filter(h -> !vanilla || ModPotions.vanillaEffectsOnly(h.value()))
                    .toList();
            // Returning null tells the trade system that this listing produces no offer this time.
            if (pool.isEmpty()) return null;
            Holder<Potion> pick = pool.get(random.nextInt(pool.size()));
            ItemStack result = PotionContents.createItemStack(Items.POTION, pick);
            // 0.05 is the price multiplier that demand and reputation apply to the emerald cost.
            return new MerchantOffer(new ItemCost(Items.EMERALD, emeralds), result, uses, xp, 0.05F);
        }
    }

    private record GenerationPotionListing(int maxGeneration, int uses, int xp) implements VillagerTrades.ItemListing {
        @Override
        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            boolean vanillaOnly = CreatePotionAlchemyConfig.vanillaOnlyUnstableRecipes();
            Map<String, Integer> gens = generations();
            List<List<Holder<Potion>>> byGen = new ArrayList<>(4);
            for (int i = 0; i < 4; i++) {
                byGen.add(new ArrayList<>());
            }
            for (Holder<Potion> holder : ModPotions.all()) {
                if (vanillaOnly && !ModPotions.vanillaEffectsOnly(holder.value())) {
                    continue;
                }
                // The key is the potion's registry id in string form, which must match the keys
                // generations() builds from reaction.result().toString(). A holder with no key
                // gets "" and is treated as generation 1.
                String id = holder.unwrapKey().map(k -> k.location().toString()).orElse("");
                // The generation is clamped into the four buckets: an unknown id defaults to 1,
                // and depth 6, for example, lands in bucket 4.
                int gen = Math.max(1, Math.min(4, gens.getOrDefault(id, 1)));
                byGen.get(gen - 1).add(holder);
            }
            int roll = random.nextInt(100);
            // The weights are as follows: a roll of 0–49 gives generation 1 (50%), 50–79 gives 2
            // (30%), 80–94 gives 3 (15%) and 95–99 gives 4 (5%). The result is then capped by this
            // listing's maxGeneration.
            int targetGen = roll < 50 ? 1 : roll < 80 ? 2 : roll < 95 ? 3 : 4;
            targetGen = Math.min(maxGeneration, targetGen);
            List<Holder<Potion>> pool = List.of();
            // If the chosen bucket is empty, the search steps down to lower generations. targetGen
            // is updated to the bucket actually used, so the price matches the potion that is
            // sold.
            for (int gen = targetGen; gen >= 1; gen--) {
                if (!byGen.get(gen - 1).isEmpty()) {
                    pool = byGen.get(gen - 1);
                    targetGen = gen;
                    break;
                }
            }
            if (pool.isEmpty()) {
                return null;
            }
            Holder<Potion> pick = pool.get(random.nextInt(pool.size()));
            ItemStack result = PotionContents.createItemStack(Items.TIPPED_ARROW, pick);
            result.setCount(5);
            // The cost works out to 6 emeralds for generation 1, 10 for 2, 14 for 3 and 18 for 4.
            int cost = 2 + targetGen * 4;
            return new MerchantOffer(new ItemCost(Items.EMERALD, cost),
                    Optional.of(new ItemCost(Items.ARROW, 5)), result, uses, xp, 0.05F);
        }
    }

    /**
     * Builds a map from each reaction's result id to the effect ids of its parts. If two reactions
     * share a result, the later one replaces the earlier. Each result's depth is then computed
     * into gens.
     */
    private static Map<String, Integer> generations() {
        Map<String, List<String>> components = new HashMap<>();
        for (PotionReaction reaction : PotionReactionRegistry.all()) {
            components.put(reaction.result().toString(),
                    reaction.parts().stream().map(PotionReaction.Part::effectId).toList());
        }
        Map<String, Integer> gens = new HashMap<>();
        for (String id : components.keySet()) {
            depthOf(id, components, gens, 0);
        }
        return gens;
    }

    /**
     * An id that is not a reaction result counts as 0, so it is a base effect. A result's
     * generation is 1 plus the highest generation among its components, and never less than 1. For
     * example, A made from two base effects is 1, and B using A is 2. The depth limit of 10 stops
     * the recursion on cyclic reaction graphs, and the cache saves recomputing shared components.
     */
    private static int depthOf(String id, Map<String, List<String>> components, Map<String, Integer> cache, int depth) {
        if (depth > 10 || !components.containsKey(id)) {
            return 0;
        }
        Integer known = cache.get(id);
        if (known != null) {
            return known;
        }
        int gen = 1;
        for (String component : components.get(id)) {
            gen = Math.max(gen, 1 + depthOf(component, components, cache, depth + 1));
        }
        cache.put(id, gen);
        return gen;
    }
}
