/*
 * Converts a vanilla potion's effect list into a mixed-bottle composition with a single source
 * lot. Each effect that has a registry key becomes one entry, and the given volume is split across
 * those entries. The lot is labelled with the potion's registry id, a fallback id that parses, or
 * "custom". Instant effects get a fixed length, and negative durations are capped.
 */
package com.quaberex.createpotionalchemy.potion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * Imports a native potion item into a hand-brewed mixed bottle.
 */
public final class PotionIntake {

    public static final int INSTANT_POTENCY_TICKS = 100;
    private static final int INFINITE_CAP_TICKS = 72000;

    private PotionIntake() {
    }

    /**
     * Same as the three-argument form with no fallback id, so a potion without a registry key is
     * labelled "custom".
     */
    public static Optional<MixedPotionComposition> fromPotionContents(PotionContents contents, int volumeMb) {
        return fromPotionContents(contents, volumeMb, null);
    }

    public static Optional<MixedPotionComposition> fromPotionContents(
            PotionContents contents,
            int volumeMb,
            String originPotionId
    ) {
        if (contents == null || volumeMb <= 0) return Optional.empty();
        List<IntakeEffect> intakeEffects = new ArrayList<>();
        for (MobEffectInstance instance : contents.getAllEffects()) {
            Optional<String> effectId = instance.getEffect().unwrapKey()
                    .map(key -> key.location().toString());
            // Effects whose holder has no registry key cannot be named by id, so they are dropped
            // before the split and get no share of the volume.
            if (effectId.isEmpty()) continue;
            intakeEffects.add(new IntakeEffect(effectId.get(), instance));
        }
        // Returning here also keeps the division below from running with a zero divisor.
        if (intakeEffects.isEmpty()) return Optional.empty();

        // Split the volume evenly; the first effects take the leftover millibuckets.
        int baseAmountMb = volumeMb / intakeEffects.size();
        // Example: 250 mB over 3 effects gives a base of 83 and a remainder of 1, so the first
        // entry gets 84 and the other two get 83 each, which sums back to 250.
        int remainderMb = volumeMb % intakeEffects.size();
        List<MixedPotionComposition.Entry> components = new ArrayList<>();
        for (int i = 0; i < intakeEffects.size(); i++) {
            IntakeEffect imported = intakeEffects.get(i);
            MobEffectInstance instance = imported.instance();
            long nativeDuration = nativeDurationTicks(instance.getDuration());
            boolean instantaneous = instance.getEffect().value().isInstantenous();
            // Instantaneous effects use INSTANT_POTENCY_TICKS instead of their native length, and
            // that value fills both duration slots of the entry.
            long componentDuration = instantaneous ? INSTANT_POTENCY_TICKS : nativeDuration;
            if (componentDuration <= 0) continue;
            int amountMb = baseAmountMb + (i < remainderMb ? 1 : 0);
            components.add(new MixedPotionComposition.Entry(
                    imported.effectId(),
                    Math.max(0, instance.getAmplifier()),
                    componentDuration,
                    amountMb,
                    componentDuration,
                    false
            ));
        }

        // Prefers the potion holder's own registry id. Otherwise it uses the caller's
        // originPotionId if that parses as a ResourceLocation, and "custom" if not.
        String potionId = contents.potion()
                .flatMap(holder -> holder.unwrapKey().map(key -> key.location().toString()))
                .orElseGet(() -> originPotionId != null && ResourceLocation.tryParse(originPotionId) != null
                        ? originPotionId
                        : "custom");
        List<MixedPotionComposition.SourceLot> sources = List.of(new MixedPotionComposition.SourceLot(
                potionId,
                volumeMb,
                components
        ));
        return MixedPotionComposition.of(components, volumeMb, 0, sources);
    }

    private static long nativeDurationTicks(int duration) {
        // Negative durations, such as MobEffectInstance's -1 infinite marker, become
        // INFINITE_CAP_TICKS. Zero is raised to 1 tick, so each entry keeps a positive length.
        if (duration == -1 || duration < 0) return INFINITE_CAP_TICKS;
        return Math.max(1, duration);
    }

    private record IntakeEffect(String effectId, MobEffectInstance instance) {
    }
}
