/*
 * Loads reaction JSON files on each resource reload and parses each into a reaction. It indexes
 * them by the key string PotionReactionKey builds from their components, and swaps the finished
 * map in as a whole. A lookup builds the same key from a composition, then keeps the hit only if
 * the config-dependent craftable check passes. A malformed file is logged and skipped without
 * stopping the load. Two files that produce the same key keep only the one put last. Each reload
 * also clears the discovery cache.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.PotionReaction;
import com.quaberex.createpotionalchemy.potion.PotionReactionKey;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.alchemy.Potion;

import org.slf4j.Logger;

/**
 * Data-driven {@link PotionReaction}s, loaded from {@code data/<ns>/cpa_reactions/*.json}.
 *
 * Match is on the exact component-ratio fingerprint ({@link PotionReactionKey}), so
 * equal compositions find the same reaction.
 */
public final class PotionReactionRegistry extends SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();
    private static final String DIRECTORY = "cpa_reactions";

    /**
     * Empty until the first reload. It is only ever replaced as a whole, never changed in place,
     * so readers on other threads see either the old map or the new one.
     */
    private static volatile Map<String, PotionReaction> byKey = Map.of();

    public PotionReactionRegistry() {
        super(GSON, DIRECTORY);
    }

    /** Every registered reaction, deduplicated by result. */
    public static Collection<PotionReaction> all() {
        // Several reactions may share a result: keep the first one per result.
        Map<ResourceLocation, PotionReaction> byResult = new LinkedHashMap<>();
        // byKey is filled as a HashMap, so which reaction counts as "first" for a shared result
        // follows that map's iteration order, not file order.
        for (PotionReaction reaction : byKey.values()) {
            byResult.putIfAbsent(reaction.result(), reaction);
        }
        return byResult.values();
    }

    /** The craftable reaction this composition matches, if any. */
    public static Optional<PotionReaction> match(MixedPotionComposition composition) {
        // A null composition returns empty before any key is built.
        if (composition == null)
            return Optional.empty();
        return Optional.ofNullable(byKey.get(PotionReactionKey.forComposition(composition)))
                .filter(PotionReactionRegistry::craftable);
    }

    /**
     * With the vanilla-only config option on, only reactions whose result potion has
     * vanilla effects only are craftable; otherwise every reaction is.
     */
    public static boolean craftable(PotionReaction reaction) {
        if (!CreatePotionAlchemyConfig.vanillaOnlyUnstableRecipes())
            return true;
        // An id with no registered potion makes the reaction uncraftable under the vanilla-only
        // option.
        Potion potion = BuiltInRegistries.POTION.get(reaction.result());
        return potion != null && ModPotions.vanillaEffectsOnly(potion);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Built in a fresh map so lookups keep the previous set until the swap below.
        Map<String, PotionReaction> loaded = new HashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> file : files.entrySet()) {
            try {
                PotionReaction reaction = parse(file.getValue().getAsJsonObject());
                String key = PotionReactionKey.forReaction(reaction);
                // put replaces an existing entry, so of two files with the same key, the one
                // iterated later is the one that matches.
                PotionReaction previous = loaded.put(key, reaction);
                if (previous != null) {
                    LOGGER.warn("Potion reaction {} shares its component ratio with another reaction; only one will match", file.getKey());
                }
            } catch (RuntimeException e) {
                // A missing field, a wrong JSON type or an unparsable result id throws a
                // RuntimeException during parsing, so only that file is dropped.
                LOGGER.error("Skipping malformed potion reaction {}", file.getKey(), e);
            }
        }
        byKey = loaded;
        // Discovery results depend on the reaction set, so drop its cache.
        PotionDiscovery.invalidateCache();
    }

    private static PotionReaction parse(com.google.gson.JsonObject json) {
        List<PotionReaction.Part> parts = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("components")) {
            com.google.gson.JsonObject component = element.getAsJsonObject();
            String effect = component.get("effect").getAsString();
            // Amplifier is optional and defaults to 0, while effect and count are required.
            int amplifier = component.has("amplifier") ? component.get("amplifier").getAsInt() : 0;
            int count = component.get("count").getAsInt();
            parts.add(new PotionReaction.Part(effect, amplifier, count));
        }
        String unstableName = json.get("unstable_name").getAsString();
        ResourceLocation result = ResourceLocation.parse(json.get("result").getAsString());
        return new PotionReaction(parts, unstableName, result);
    }
}
