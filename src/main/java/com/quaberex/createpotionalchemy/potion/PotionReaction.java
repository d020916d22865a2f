package com.quaberex.createpotionalchemy.potion;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Shared read model for a potion reaction.
 *
 * @param parts         what was mixed
 * @param unstableName  display name of the unstable mix
 * @param result        the potion the reaction finishes into
 */
public record PotionReaction(List<PotionReaction.Part> parts, String unstableName, ResourceLocation result) {

    /**
     * count is the part's weight in the reaction key, the same role amountMb plays for
     * compositions.
     */
    public record Part(String effectId, int amplifier, int count) {
    }
}
