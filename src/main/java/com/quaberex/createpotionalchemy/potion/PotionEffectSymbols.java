package com.quaberex.createpotionalchemy.potion;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * A short, unique symbol for every registered potion effect. Symbols are derived from the
 * effect's display name: the capitalized first letter, then a lowercase letter taken from the
 * name (see {@link #secondCandidates}). On a collision the first unused lowercase letter wins,
 * then the first unused digit. Effects are assigned in sorted id order.
 */
public final class PotionEffectSymbols {
    /**
     * Volatile so a map published by build is seen fully by other threads without taking the lock
     * on reads.
     */
    private static volatile Map<String, String> symbols;

    private PotionEffectSymbols() {
    }

    /** The effect's symbol, stable for the lifetime of the loaded registry. Ids without an
     *  assigned symbol derive one from their display name or path. */
    public static String symbol(String effectId) {
        Map<String, String> map = symbols;
        if (map == null) {
            // Built lazily once from the registry; the registry must be fully populated before the
            // first call or later effects get unstable fallback symbols.
            map = build();
        }
        String assigned = map.get(effectId);
        // Unassigned ids get a symbol computed against an empty used set, so it may duplicate an
        // assigned symbol.
        return assigned != null ? assigned : fallback(displayName(effectId), new LinkedHashSet<>());
    }

    private static synchronized Map<String, String> build() {
        if (symbols != null) {
            return symbols;
        }
        TreeMap<String, String> result = new TreeMap<>();
        LinkedHashSet<String> used = new LinkedHashSet<>();
        List<String> ids = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.MOB_EFFECT.keySet()) {
            ids.add(id.toString());
        }
        // Assignment is first come first served, so sorting by id keeps each symbol stable across
        // runs. Adding an effect that sorts earlier can shift others' symbols.
        ids.sort(String::compareTo); // deterministic regardless of registration order
        for (String id : ids) {
            String symbol = fallback(displayName(id), used);
            result.put(id, symbol);
            used.add(symbol);
        }
        symbols = result;
        return result;
    }

    private static String displayName(String effectId) {
        return PotionEffects.displayName(effectId)
                .map(component -> component.getString())
                .orElseGet(() -> titleFromId(effectId));
    }

    /** Two-character symbol from a display name, avoiding symbols already used where possible. */
    private static String fallback(String name, LinkedHashSet<String> used) {
        String cleaned = name == null ? "" : name.trim();
        if (cleaned.isEmpty()) {
            cleaned = "X";
        }
        char first = Character.toUpperCase(firstLetter(cleaned));
        for (char second : secondCandidates(cleaned)) {
            String candidate = "" + first + second;
            if (!used.contains(candidate)) {
                return candidate;
            }
        }
        for (char letter = 'a'; letter <= 'z'; letter++) {
            String candidate = "" + first + letter;
            if (!used.contains(candidate)) {
                return candidate;
            }
        }
        // All letters taken for this initial: fall back to a free digit
        for (char digit = '0'; digit <= '9'; digit++) {
            String candidate = "" + first + digit;
            if (!used.contains(candidate)) {
                return candidate;
            }
        }
        // Only reached when all 26 letters and 10 digits are taken for this initial; the single
        // letter may then repeat.
        return String.valueOf(first);
    }

    /** Lowercase candidates for the second glyph, in order: the first word's second letter, the
     *  initials of the later words, the rest of the first word, then the rest of the later words. */
    private static List<Character> secondCandidates(String name) {
        String[] words = name.split("\\s+");
        LinkedHashSet<Character> seconds = new LinkedHashSet<>();
        String firstWord = words.length > 0 ? words[0] : name;
        // The second letter of the first word comes before later word initials. Example: Slow
        // Falling tries l, then f, then o and w.
        if (firstWord.length() > 1) {
            addLetter(seconds, firstWord.charAt(1));
        }
        for (int w = 1; w < words.length; w++) {
            if (!words[w].isEmpty()) {
                addLetter(seconds, words[w].charAt(0));
            }
        }
        for (int i = 2; i < firstWord.length(); i++) {
            addLetter(seconds, firstWord.charAt(i));
        }
        for (int w = 1; w < words.length; w++) {
            for (int i = 1; i < words[w].length(); i++) {
                addLetter(seconds, words[w].charAt(i));
            }
        }
        return new ArrayList<>(seconds);
    }

    private static void addLetter(LinkedHashSet<Character> set, char c) {
        // Non-letters such as digits or punctuation are never candidates; they only appear through
        // the digit fallback.
        if (Character.isLetter(c)) {
            set.add(Character.toLowerCase(c));
        }
    }

    private static char firstLetter(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) {
                return text.charAt(i);
            }
        }
        // A name with no letter at all uses X as its initial.
        return 'X';
    }

    /** "minecraft:slow_falling" -> "slow falling" when no registry name is available. */
    private static String titleFromId(String effectId) {
        String path = effectId.contains(":") ? effectId.substring(effectId.indexOf(':') + 1) : effectId;
        return path.replace('_', ' ');
    }

}
