package com.quaberex.createpotionalchemy.potion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Canonical "reaction signature" for a brew — what a potion patent is keyed on.
 *
 * <p>The signature is the effect set plus the <b>relative ratios</b> between
 * ingredients, never the volumes: each weight is divided by the smallest one and
 * rounded.</p>
 *
 * <p>Everything reduces to one canonical {@code id@amplifier=parts;...} string,
 * sorted, so the same parts always give the same key.</p>
 */
public final class PotionReactionKey {

    public static final String WATER_ID = "minecraft:water";

    private PotionReactionKey() {
    }

    public static String forComposition(MixedPotionComposition composition) {
        List<KeyPart> parts = new ArrayList<>();
        for (MixedPotionComposition.Entry entry : composition.entries()) {
            // Unlike forPatent, water counts here as its own ingredient.
            parts.add(new KeyPart(entry.effectId(), entry.amplifier(), entry.amountMb()));
        }
        if (composition.waterMb() > 0) {
            parts.add(new KeyPart(WATER_ID, 0, composition.waterMb()));
        }
        return canonical(parts);
    }

    /**
     * The recipe a patent stands on: effects and ratios, water excluded, so a
     * diluted brew finds the same patent. A composition with no weighted
     * entries reduces to the empty string.
     */
    public static String forPatent(MixedPotionComposition composition) {
        List<KeyPart> parts = new ArrayList<>();
        for (MixedPotionComposition.Entry entry : composition.entries()) {
            parts.add(new KeyPart(entry.effectId(), entry.amplifier(), entry.amountMb()));
        }
        return canonical(parts);
    }

    public static String forReaction(PotionReaction reaction) {
        List<KeyPart> parts = new ArrayList<>();
        for (PotionReaction.Part part : reaction.parts()) {
            // Ids are normalized here as well as in canonical; normalizing twice changes nothing.
            parts.add(new KeyPart(normalize(part.effectId()), part.amplifier(), part.count()));
        }
        return canonical(parts);
    }

    private static String canonical(List<KeyPart> parts) {
        // The unit is the smallest positive weight. Example: 250 and 500 mB give unit 250, so the
        // parts are 1 and 2.
        long unit = parts.stream()
                .mapToLong(KeyPart::weight)
                .filter(weight -> weight > 0L)
                .min()
                .orElse(1L);
        // With no positive weights the unit stays 1 and the key is "".
        unit = Math.max(1L, unit);
        List<String> tokens = new ArrayList<>();
        for (KeyPart part : parts) {
            if (part.weight() <= 0L) continue;
            // Ratios are rounded. Example: 300 and 500 give 1 and 2 (500/300 is about 1.67), and
            // nothing drops below 1.
            int normalized = Math.max(1, (int) Math.round(part.weight() / (double) unit));
            tokens.add(normalize(part.id()) + "@" + part.amplifier() + "=" + normalized);
        }
        // Sorting makes the key independent of entry order.
        Collections.sort(tokens);
        return String.join(";", tokens);
    }

    private static String normalize(String id) {
        // A null or bare "water" id maps to the water id; other ids without a namespace get
        // "minecraft:".
        if (id == null || id.equals("water")) return WATER_ID;
        return id.contains(":") ? id : "minecraft:" + id;
    }

    private record KeyPart(String id, int amplifier, long weight) {
    }
}
