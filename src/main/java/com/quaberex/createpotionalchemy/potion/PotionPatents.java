package com.quaberex.createpotionalchemy.potion;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Read-side view of the potion patent office.
 *
 * <p>Patents are identified by a brew's <b>reaction signature</b>
 * ({@link PotionReactionKey}) rather than its instance, so a diluted brew finds
 * the same patent. The source of truth is the overworld's
 * {@link PotionPatentData}; this class keeps an immutable snapshot that can be
 * read from anywhere.</p>
 */
public final class PotionPatents {

    private static final String DILUTED = "Diluted ";

    /**
     * Copy-on-write snapshot: each writer swaps in a fresh unmodifiable map, so readers never see
     * a half-updated map.
     */
    private static volatile Map<String, PotionPatent> patents = Map.of();

    /** Names for brews nobody has filed; returns null when there is none. */
    private static volatile Function<String, String> privateNamer = key -> null;

    private PotionPatents() {
    }

    /**
     * Bind the lookup for names of unfiled brews. A null namer is ignored.
     */
    public static void bindPrivateNamer(Function<String, String> namer) {
        if (namer != null) privateNamer = namer;
    }

    public static Map<String, PotionPatent> all() {
        return patents;
    }

    public static Optional<PotionPatent> of(MixedPotionComposition composition) {
        if (composition == null) return Optional.empty();
        return Optional.ofNullable(patents.get(PotionReactionKey.forPatent(composition)));
    }

    /** Look up by reaction key — for items carrying their key explicitly. */
    public static Optional<PotionPatent> byKey(String key) {
        return key == null ? Optional.empty() : Optional.ofNullable(patents.get(key));
    }

    public static void replaceAll(Map<String, PotionPatent> filed) {
        // The map is copied, so later changes to the caller's map do not leak in.
        patents = filed == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(filed));
    }

    public static void put(PotionPatent patent) {
        if (patent == null) return;
        Map<String, PotionPatent> next = new LinkedHashMap<>(patents);
        next.put(patent.key(), patent);
        patents = Collections.unmodifiableMap(next);
    }

    public static void remove(String key) {
        if (key == null || !patents.containsKey(key)) return;
        Map<String, PotionPatent> next = new LinkedHashMap<>(patents);
        next.remove(key);
        patents = Collections.unmodifiableMap(next);
    }

    /**
     * The name stamped on a bottle of this brew, if it carries one. Names attach
     * to the reaction, not the receptacle, so a diluted brew keeps its name with
     * a "Diluted " prefix.
     */
    public static Optional<String> nameOf(MixedPotionComposition composition) {
        if (composition == null) return Optional.empty();
        String key = PotionReactionKey.forPatent(composition);
        // A private name takes precedence over the filed patent's name.
        String own = privateNamer.apply(key);
        // An empty private name counts as no name and falls through to the filed patent.
        String named = own != null && !own.isEmpty()
                ? own
                : Optional.ofNullable(patents.get(key)).map(PotionPatent::name).orElse(null);
        if (named == null) return Optional.empty();
        // Water is left out of the patent key, so the diluted brew finds the same patent; the
        // prefix marks the dilution.
        return Optional.of(composition.waterMb() > 0 ? DILUTED + named : named);
    }

    /** The office's length and content rules. */
    public static boolean nameAllowed(String name) {
        if (name == null) return false;
        String trimmed = name.trim();
        if (trimmed.isEmpty() || trimmed.length() > PotionPatent.MAX_NAME) return false;
        // Section signs would let a name reformat the tooltip it appears in.
        for (int i = 0; i < trimmed.length(); i++) {
            char current = trimmed.charAt(i);
            // Control characters are refused too, including newlines and tabs inside the trimmed
            // name.
            if (current == '\u00A7' || Character.isISOControl(current)) return false;
        }
        return true;
    }

    /** Trim and collapse runs of whitespace into single spaces. */
    public static String tidy(String name) {
        // Example: "  Swift   Brew " becomes "Swift Brew".
        return name == null ? "" : name.trim().replaceAll("\\s+", " ");
    }
}
