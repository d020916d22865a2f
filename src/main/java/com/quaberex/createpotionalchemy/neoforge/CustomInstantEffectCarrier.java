package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * Carries a mixed potion's instant effects, block entries and dormant seal alongside an object
 * that implements it.
 */
public interface CustomInstantEffectCarrier {
    /**
     * The method names carry a prefix to avoid clashing with members of the classes that implement
     * this.
     */
    void createPotionAlchemy$setInstantEffects(List<MixedPotionInstantEffects.InstantEntry> entries);

    List<MixedPotionInstantEffects.InstantEntry> createPotionAlchemy$getInstantEffects();

    void createPotionAlchemy$setBlockEntries(List<MixedPotionComposition.Entry> entries);

    List<MixedPotionComposition.Entry> createPotionAlchemy$getBlockEntries();

    /** Stores a dormant seal tag together with its tick count. */
    void createPotionAlchemy$setDormantSeal(CompoundTag envelope, int totalTicks);
}
