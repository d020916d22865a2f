package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;
import com.quaberex.createpotionalchemy.potion.PotionEffects;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Slime;

/**
 * Applies the effects of a mixed potion to entities hit by it, either as a held area (spray or
 * lingering cloud), as a direct impact, or scaled by a factor. Entries are always processed with
 * the largest share first. Imbued slimes ignore the mix, except for instant damage from a
 * lingering area.
 */
public final class MixedPotionSprayEffects {

    /**
     * This fraction is passed to the instant effects of every held-area and held-instant
     * application.
     */
    private static final double AREA_INSTANT_FACTOR = 0.2;
    /**
     * This fraction is passed to the instant effects of a direct impact. A scaled application
     * passes its own factor instead.
     */
    private static final double IMPACT_INSTANT_FACTOR = 0.75;
    private static final String INSTANT_DAMAGE = "minecraft:instant_damage";

    private MixedPotionSprayEffects() {}

    private static java.util.List<MixedPotionComposition.Entry> byShare(
        java.util.List<MixedPotionComposition.Entry> entries) {
        java.util.List<MixedPotionComposition.Entry> sorted = new java.util.ArrayList<>(entries);
        // Sorts descending by amountMb. The sort is stable, so entries with equal amounts keep
        // their input order. A copy is sorted, so the caller's list is never reordered.
        sorted.sort(java.util.Comparator.comparingInt(MixedPotionComposition.Entry::amountMb).reversed());
        return sorted;
    }

    /** Held area: timed effects refreshed up to {@code refreshTicks} plus every instant effect at
     *  the area fraction. Imbued slimes are skipped; only a lingering area still deals its
     *  instant damage to them. */
    public static void applyHeldArea(LivingEntity target, java.util.List<MixedPotionComposition.Entry> entries, int refreshTicks) {
        applyHeldArea(target, entries, refreshTicks, null, null, false);
    }

    public static void applyHeldArea(LivingEntity target, java.util.List<MixedPotionComposition.Entry> entries,
                                     int refreshTicks, @Nullable Entity source, @Nullable Entity owner) {
        applyHeldArea(target, entries, refreshTicks, source, owner, false);
    }

    public static void applyHeldArea(LivingEntity target, java.util.List<MixedPotionComposition.Entry> entries,
                                     int refreshTicks, @Nullable Entity source,
                                     @Nullable Entity owner, boolean lingering) {
        // An imbued slime gets no timed or instant effects from a held area. The only exception is
        // instant damage from a lingering area.
        if (target instanceof Slime slime && SlimeImbue.isImbued(slime)) {
            if (lingering) {
                for (MixedPotionInstantEffects.InstantEntry instant
                    : MixedPotionInstantEffects.fromBottleEntries(byShare(entries))) {
                    // Among the instant effects, only this id passes through to an imbued slime.
                    if (instant.effectId().equals(INSTANT_DAMAGE)) {
                        MixedPotionInstantEffects.apply(
                            instant,
                            source,
                            owner,
                            target,
                            AREA_INSTANT_FACTOR
                        );
                    }
                }
            }
            return;
        }
        java.util.List<MixedPotionComposition.Entry> ordered = byShare(entries);
        // Timed effects are applied before instant ones, in both cases largest share first.
        applyTimed(target, ordered, refreshTicks);
        for (MixedPotionInstantEffects.InstantEntry instant
            : MixedPotionInstantEffects.fromBottleEntries(ordered)) {
            MixedPotionInstantEffects.apply(instant, source, owner, target, AREA_INSTANT_FACTOR);
        }
    }

    /** Applies only the instant effects at the area fraction, without a source or owner; timed
     *  effects are not touched. Imbued slimes are skipped. */
    public static void applyHeldInstants(LivingEntity target,
                                         java.util.List<MixedPotionComposition.Entry> entries) {
        if (target instanceof Slime slime && SlimeImbue.isImbued(slime)) {
            return;
        }
        for (MixedPotionInstantEffects.InstantEntry instant
            : MixedPotionInstantEffects.fromBottleEntries(byShare(entries))) {
            // No source or owner is passed here, so the instant effects are applied without
            // attribution.
            MixedPotionInstantEffects.apply(instant, null, null, target, AREA_INSTANT_FACTOR);
        }
    }

    /** Tops up each timed effect by {@code share} of its full duration, never past the full
     *  duration. An existing effect only counts if its amplifier matches. Imbued slimes are
     *  skipped. */
    public static void soakTimed(LivingEntity target, java.util.List<MixedPotionComposition.Entry> entries, double share) {
        if (target instanceof Slime slime && SlimeImbue.isImbued(slime)) {
            return;
        }
        for (MixedPotionComposition.Entry entry : byShare(entries)) {
            if (PotionEffects.isInstant(entry.effectId())) {
                continue;
            }
            Optional<Holder<MobEffect>> effect = PotionEffects.holder(entry.effectId());
            if (effect.isEmpty()) {
                continue;
            }
            // Clamps the long duration into 1..Integer.MAX_VALUE so the int cast cannot wrap. A
            // zero or negative duration still counts as one tick.
            int full = (int) Math.max(1L, Math.min(Integer.MAX_VALUE, entry.durationTicks()));
            // Rounds up with a floor of one tick, so a tiny share still adds time. Example: full
            // 600 and share 0.05 grant 30 ticks, and full 10 with share 0.01 grants 1.
            int granted = Math.max(1, (int) Math.ceil(full * share));
            var held = target.getEffect(effect.get());
            // An effect held at a different amplifier counts as nothing carried, so the new
            // instance starts from the granted amount alone.
            int carried = held != null && held.getAmplifier() == entry.amplifier() ? held.getDuration() : 0;
            // Already at or past full duration, so topping up would add nothing; skipping also
            // leaves a longer existing effect untouched.
            if (carried >= full) {
                continue;
            }
            target.addEffect(new MobEffectInstance(
                effect.get(),
                Math.min(full, carried + granted),
                entry.amplifier()
            ));
        }
    }

    /** Direct impact: timed effects at their full duration and instant effects at the impact
     *  fraction, largest share first. Imbued slimes are skipped. */
    public static void applyImpact(LivingEntity target, java.util.List<MixedPotionComposition.Entry> entries) {
        applyImpact(target, entries, null, null);
    }

    public static void applyImpact(LivingEntity target, java.util.List<MixedPotionComposition.Entry> entries,
                                   @Nullable Entity source, @Nullable Entity owner) {
        if (target instanceof Slime slime && SlimeImbue.isImbued(slime)) {
            return;
        }
        java.util.List<MixedPotionComposition.Entry> ordered = byShare(entries);
        for (MixedPotionComposition.Entry entry : ordered) {
            if (PotionEffects.isInstant(entry.effectId())) {
                continue;
            }
            Optional<Holder<MobEffect>> effect = PotionEffects.holder(entry.effectId());
            if (effect.isEmpty()) {
                continue;
            }
            // Unlike a held area, this applies the full duration with no refresh cap. A
            // non-positive duration adds nothing.
            int duration = (int) Math.min(Integer.MAX_VALUE, entry.durationTicks());
            if (duration > 0) {
                target.addEffect(new MobEffectInstance(effect.get(), duration, entry.amplifier()));
            }
        }
        for (MixedPotionInstantEffects.InstantEntry instant
            : MixedPotionInstantEffects.fromBottleEntries(ordered)) {
            MixedPotionInstantEffects.apply(instant, source, owner, target, IMPACT_INSTANT_FACTOR);
        }
    }

    /**
     * Only timed effects are refreshed, up to refreshTicks. Unlike the other entry points, this
     * has no imbued-slime check.
     */
    public static void refreshTimed(LivingEntity target, java.util.List<MixedPotionComposition.Entry> entries, int refreshTicks) {
        applyTimed(target, byShare(entries), refreshTicks);
    }

    /** Applies timed durations and instant effects scaled by {@code factor}; does nothing for a
     *  non-positive factor. Imbued slimes are skipped. */
    public static void applyScaled(LivingEntity target, java.util.List<MixedPotionComposition.Entry> entries, double factor,
                                   @Nullable Entity source, @Nullable Entity owner) {
        // This is checked before the slime test, so a zero or negative factor never reaches the
        // instant effects, which would otherwise receive it unchanged.
        if (factor <= 0) {
            return;
        }
        if (target instanceof Slime slime && SlimeImbue.isImbued(slime)) {
            return;
        }
        java.util.List<MixedPotionComposition.Entry> ordered = byShare(entries);
        for (MixedPotionComposition.Entry entry : ordered) {
            if (PotionEffects.isInstant(entry.effectId())) {
                continue;
            }
            Optional<Holder<MobEffect>> effect = PotionEffects.holder(entry.effectId());
            if (effect.isEmpty()) {
                continue;
            }
            // The product is truncated toward zero before the cap. Example: 90 ticks at factor 0.5
            // gives 45, and 1 tick at factor 0.5 gives 0, which is then skipped.
            int duration = (int) Math.min(Integer.MAX_VALUE, (long) (entry.durationTicks() * factor));
            if (duration > 0) {
                target.addEffect(new MobEffectInstance(effect.get(), duration, entry.amplifier()));
            }
        }
        for (MixedPotionInstantEffects.InstantEntry instant
            : MixedPotionInstantEffects.fromBottleEntries(ordered)) {
            MixedPotionInstantEffects.apply(instant, source, owner, target, factor);
        }
    }

    /** Applies timed effects with their duration capped at {@code refreshTicks} (at least one
     *  tick). */
    private static void applyTimed(LivingEntity target, java.util.List<MixedPotionComposition.Entry> entries, int refreshTicks) {
        for (MixedPotionComposition.Entry entry : entries) {
            if (PotionEffects.isInstant(entry.effectId())) {
                continue;
            }
            Optional<Holder<MobEffect>> effect = PotionEffects.holder(entry.effectId());
            if (effect.isEmpty()) {
                continue;
            }
            // The duration is capped at refreshTicks and floored at one tick, so repeated area
            // ticks keep renewing a short effect and never stack the full bottle duration.
            // Example: 3600 ticks with refreshTicks 40 gives 40.
            int duration = (int) Math.min(refreshTicks, Math.max(1L, entry.durationTicks()));
            target.addEffect(new MobEffectInstance(effect.get(), duration, entry.amplifier()));
        }
    }
}
