/*
 * Holds one patent page as a plain record with a key, a chemical name and a color. It carries a
 * codec for saving and loading, and a factory that fills the three fields from a composition.
 */
package com.quaberex.createpotionalchemy.potion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * One patent page: a composition's reaction key, its chemical display name, and its color.
 */
public record PatentPage(String key, String chemical, int color) {
    /**
     * Stores each page as a map with the fields "key", "chemical" and "color". All three are
     * required.
     */
    public static final Codec<PatentPage> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("key").forGetter(PatentPage::key),
            Codec.STRING.fieldOf("chemical").forGetter(PatentPage::chemical),
            Codec.INT.fieldOf("color").forGetter(PatentPage::color)
    ).apply(i, PatentPage::new));

    /**
     * The key comes from PotionReactionKey; the name and color are taken from the composition as
     * they are.
     */
    public static PatentPage of(MixedPotionComposition composition) {
        return new PatentPage(PotionReactionKey.forPatent(composition), composition.displayName(), composition.color());
    }
}
