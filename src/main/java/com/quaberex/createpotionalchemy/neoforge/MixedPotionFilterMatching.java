/*
 * Decides whether a filter item accepts a mixed-potion fluid stack, and only mixed-potion fluids
 * with a readable composition can match. When SplashLingeringRules yields a produced bottle type
 * for the filter's item id, only that bottle type is compared. Otherwise the filter item's bottle
 * type must equal the candidate's, and then a filter carrying mixed-bottle data must hold exactly
 * the same entries, while a regular potion filter must have each of its effects present in the
 * candidate at the same amplifier.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.SplashLingeringRules;
import com.simibubi.create.content.fluids.potion.PotionFluidHandler;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.fluids.FluidStack;

public final class MixedPotionFilterMatching {
    private MixedPotionFilterMatching() {}

    /**
     * Null or empty inputs and any fluid other than the mixed potion return false instead of
     * throwing.
     */
    public static boolean matches(ItemStack filterStack, FluidStack candidate) {
        if (filterStack == null || filterStack.isEmpty()
                || candidate == null || candidate.isEmpty()
                || !CompatFluidsNeoForge.isMixedPotionFluid(candidate.getFluid())) {
            return false;
        }

        CompoundTag payload = NeoForgeFluidStackAdapter.customData(candidate);
        Optional<MixedPotionComposition> candidateComposition = MixedPotionData.readComposition(payload);
        // A fluid whose custom data has no composition never matches any filter.
        if (candidateComposition.isEmpty()) return false;

        BottleType candidateBottle = MixedPotionData.readBottleType(payload);
        String filterId = BuiltInRegistries.ITEM.getKey(filterStack.getItem()).toString();
        Optional<BottleType> additiveBottle = SplashLingeringRules.producedType(filterId);
        // An additive filter ignores effects entirely; a candidate passes on bottle type alone.
        if (additiveBottle.isPresent()) return candidateBottle == additiveBottle.get();

        // Create's bottle type for the filter item is converted before comparing, so, for example,
        // a splash potion filter rejects a candidate in a regular bottle.
        if (candidateBottle != CreatePotionFluidAccess.toCommon(PotionFluidHandler.bottleTypeFromItem(filterStack.getItem()))) {
            return false;
        }

        // Candidate effects are computed for a 250 mB bottle so they can be compared with what a
        // single bottle filter carries.
        List<MixedPotionComposition.Entry> candidateEntries = candidateComposition.get().effectsForBottle(250);
        if (MixedPotionBottleData.has(filterStack)) {
            return sameMixedBottleEntries(MixedPotionBottleData.read(filterStack), candidateEntries);
        }

        PotionContents contents = filterStack.get(DataComponents.POTION_CONTENTS);
        // A potion filter with no effects matches nothing.
        if (contents == null || !contents.hasEffects()) return false;
        // Matching is one-way and ignores duration: a filter with Speed at amplifier 1 accepts a
        // candidate holding Speed at amplifier 1 plus Regeneration, but rejects Speed at amplifier
        // 0.
        for (MobEffectInstance effect : contents.getAllEffects()) {
            ResourceLocation effectKey = BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value());
            if (effectKey == null
                    || !containsEffect(candidateEntries, effectKey.toString(), effect.getAmplifier())) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameMixedBottleEntries(List<MixedPotionComposition.Entry> filterEntries,
                                                  List<MixedPotionComposition.Entry> candidateEntries) {
        // Sizes must agree first; then each filter entry needs an equal candidate entry, with the
        // inner loop stopping at the first hit.
        if (filterEntries.size() != candidateEntries.size()) return false;
        for (MixedPotionComposition.Entry filterEntry : filterEntries) {
            boolean found = false;
            for (MixedPotionComposition.Entry candidateEntry : candidateEntries) {
                if (sameEntry(filterEntry, candidateEntry)) {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    private static boolean sameEntry(MixedPotionComposition.Entry first, MixedPotionComposition.Entry second) {
        // All four fields must be equal, so the same effect at a different duration or volume does
        // not count.
        return first.effectId().equals(second.effectId())
                && first.amplifier() == second.amplifier()
                && first.durationTicks() == second.durationTicks()
                && first.amountMb() == second.amountMb();
    }

    private static boolean containsEffect(List<MixedPotionComposition.Entry> entries,
                                          String effectId, int amplifier) {
        // Only the effect id and amplifier are checked here; duration and amount play no part.
        for (MixedPotionComposition.Entry entry : entries) {
            if (entry.effectId().equals(effectId)
                    && entry.amplifier() == amplifier) {
                return true;
            }
        }
        return false;
    }
}
