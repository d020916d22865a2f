/*
 * Holds the client's copy of codex data as static immutable snapshots, so UI code can read them
 * without copying. Each setter replaces a whole field with an immutable copy, so later changes to
 * the caller's collection never show up here. The favorite and read toggles change the local copy
 * at once, and the next setUserData call overwrites them with whatever the server sends. Queries
 * read whichever snapshot is current, and vanilla ids bypass the stored state map.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-side mirror of the potion codex: discovery states, the reaction and
 * brew lists, favorites, read entries and known catalysts. Filled by
 * {@link PotionDiscoverySync}.
 */
public final class PotionDiscoveryClientData {

    public record Part(String effectId, int amplifier, int count) {}

    public record Reaction(ResourceLocation result, String unstableName, List<Part> parts) {}

    public record Brew(ResourceLocation result, ResourceLocation ingredient) {}

    /**
     * These start empty, so before the first sync every state query returns 0 and every favorite,
     * read or catalyst check returns false.
     */
    private static List<Reaction> reactions = List.of();
    private static List<Brew> brews = List.of();
    private static Map<ResourceLocation, Integer> states = Map.of();
    private static Set<ResourceLocation> favorites = Set.of();
    private static Set<ResourceLocation> read = Set.of();
    private static Set<String> catalysts = Set.of(); // known modifier ids (see PotionTrigger; "dissolve" = pot catalyst)

    private PotionDiscoveryClientData() {}

    public static void setReactions(List<Reaction> value) {
        reactions = List.copyOf(value);
    }

    public static void setBrews(List<Brew> value) {
        brews = List.copyOf(value);
    }

    public static List<Brew> brews() {
        return brews;
    }

    public static void setStates(Map<ResourceLocation, Integer> value) {
        states = Map.copyOf(value);
    }

    public static List<Reaction> reactions() {
        return reactions;
    }

    /** States are result -> state; vanilla (minecraft) results are treated as DISCOVERED. */
    public static int state(ResourceLocation resultId) {
        // The namespace check runs first, so any stored value for a minecraft id is ignored and
        // vanilla entries always show as discovered.
        if (isVanilla(resultId)) return 2;  // PotionDiscovery.DISCOVERED
        return states.getOrDefault(resultId, 0); // PotionDiscovery.UNDISCOVERED
    }

    public static boolean isVanilla(ResourceLocation id) {
        return "minecraft".equals(id.getNamespace());
    }

    /** Every vanilla potion id, excluding empty, mundane, thick and the long_/strong_ variants. */
    public static List<ResourceLocation> vanillaPotionIds() {
        List<ResourceLocation> ids = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.POTION.keySet()) {
            if (!"minecraft".equals(id.getNamespace())) continue;
            String path = id.getPath();
            // For example, minecraft:long_swiftness and minecraft:strong_swiftness are skipped
            // while minecraft:swiftness is kept; ids from other namespaces were already dropped by
            // the check above.
            if (path.equals("empty") || path.equals("mundane") || path.equals("thick") || path.startsWith("long_") || path.startsWith("strong_")) continue;
            ids.add(id);
        }
        return ids;
    }

    public static void setCatalysts(Set<String> value) {
        catalysts = Set.copyOf(value);
    }

    public static boolean knowsCatalyst(String triggerId) {
        return catalysts.contains(triggerId);
    }

    public static void setUserData(Set<ResourceLocation> favs, Set<ResourceLocation> readSet) {
        favorites = Set.copyOf(favs);
        read = Set.copyOf(readSet);
    }

    public static boolean isFavorite(ResourceLocation id) {
        return favorites.contains(id);
    }

    /** Read = opened. */
    public static boolean isRead(ResourceLocation id) {
        return read.contains(id);
    }

    /** Optimistic local toggle. */
    public static void toggleFavoriteLocal(ResourceLocation id) {
        // remove returns false only when the id was absent, so one branch flips the flag: absent
        // becomes present, present becomes absent. A mutable copy is needed because the field
        // holds an immutable set.
        Set<ResourceLocation> updatedFavorites = new HashSet<>(favorites);
        if (!updatedFavorites.remove(id)) updatedFavorites.add(id);
        favorites = Set.copyOf(updatedFavorites);
    }

    /** Optimistic local mark-read. */
    public static void markReadLocal(ResourceLocation id) {
        Set<ResourceLocation> updatedRead = new HashSet<>(read);
        // Adding an id that is already read leaves the set equal, but a new copy is still stored.
        updatedRead.add(id);
        read = Set.copyOf(updatedRead);
    }
}
