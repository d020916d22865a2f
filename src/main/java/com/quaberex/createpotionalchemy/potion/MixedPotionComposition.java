/*
 * Models a potion blend as an immutable value made of effect lots, a water volume, a total volume
 * and provenance source lots. The `of`, `combine` and `combineWeighted` factories filter and merge
 * incoming lots, then hand them to the constructor. The constructor prunes trace lots, reconciles
 * the sources against the surviving lots, folds the lots into one entry per effect, and derives
 * colour, formula and name. Every transformation (scaling, concentrating, adding or removing
 * water, draining components or sources) builds a new instance through that same constructor, so
 * the derived fields are always recomputed. Bottles read their effects and water through
 * `effectsForBottle` and `waterForBottle`. Names come from patents, then a static, globally shared
 * reaction namer, then the formula.
 */
package com.quaberex.createpotionalchemy.potion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/**
 * Instances are never mutated; every operation that changes the blend returns a new instance or
 * `this`.
 */
public final class MixedPotionComposition {

    /**
     * `normalized()` scales to this volume, and `weighInto` expresses pour shares on the same
     * million-unit scale.
     */
    public static final int NORMALIZED_BASIS_MB = 1_000_000;
    /**
     * A bottle of exactly this volume drawn from a pure lot gets that lot's full duration in
     * `effectsForBottle`.
     */
    public static final int BOTTLE_VOLUME_MB = 250;

    /**
     * Fallback tint for effects that report no colour, and the result when nothing contributes to
     * the mix.
     */
    private static final int DEFAULT_COLOR = 0x385DC6;
    /**
     * Tint contributed by water to the colour mix, weighted by `waterMb`.
     */
    private static final int WATER_COLOR = 0x3F76E4;
    /**
     * Indexed by digit value (0 to 9) when writing lot counts into the formula.
     */
    private static final char[] SUBSCRIPT_DIGITS = {'₀', '₁', '₂', '₃', '₄', '₅', '₆', '₇', '₈', '₉'};
    /**
     * Indexed by digit value when writing the water count into the formula.
     */
    private static final char[] SUPERSCRIPT_DIGITS = {'⁰', '¹', '²', '³', '⁴', '⁵', '⁶', '⁷', '⁸', '⁹'};

    // Optional resolver bound by other mods (see bindReactionNamer). Unbound,
    // it never supplies a name.
    private static Function<MixedPotionComposition, Optional<String>> reactionNamer = c -> Optional.empty();

    /** One concentration level: each level adds 0.5 to the duration multiplier. */
    private static final double CONCENTRATION_STEP = 0.5;

    /**
     * Pruned lots, kept apart by effect, amplifier, base duration and concentration level; these
     * are what every reduction drains.
     */
    private final List<Entry> lots;
    /**
     * Provenance redistributed to match the pruned lots; a source left with no attributed mass is
     * absent.
     */
    private final List<SourceLot> sources;
    /**
     * One entry per effect id, sorted by `ENTRY_ORDER`; this list drives colour, formula, naming
     * and bottle effects.
     */
    private final List<Entry> entries;
    /**
     * Denominator for every per-bottle share. It is set by the caller and is not recomputed from
     * lots plus water, so it can differ from `activeVolumeMb() + waterMb`.
     */
    private final int totalVolumeMb;
    /**
     * Never negative, because the constructor clamps it at zero.
     */
    private final int waterMb;
    /**
     * Colour, formula and name are computed once here, since every field they depend on is final.
     */
    private final int color;
    private final String formula;
    private final String displayName;

    private MixedPotionComposition(List<Entry> lots, int totalVolumeMb, int waterMb) {
        this(lots, totalVolumeMb, waterMb, List.of());
    }

    /**
     * The order of steps matters: sources are reconciled against the pruned lots, so mass dropped
     * as trace is attributed to no source. Entries are folded from those same pruned lots, and
     * colour and formula need both the entries and the clamped water.
     */
    private MixedPotionComposition(List<Entry> lots, int totalVolumeMb, int waterMb, List<SourceLot> sources) {
        this.totalVolumeMb = totalVolumeMb;
        // Prune trace contributions, then fold the surviving lots into one
        // entry per effect id.
        this.lots = List.copyOf(pruneTrace(lots, totalVolumeMb));
        // Reads `this.lots`, so it has to run after the pruning assignment above.
        this.sources = List.copyOf(reconcileSources(sanitizeSources(sources), this.lots));
        this.entries = foldByEffect(this.lots);
        this.waterMb = Math.max(0, waterMb);
        this.color = calculateColor(this.entries, this.waterMb);
        this.formula = calculateFormula(this.entries, this.waterMb);
        // Returned unchanged for regular bottles by `displayName(BottleType)` when no patent,
        // reaction or single-effect name applies.
        this.displayName = formula + " Potion";
    }

    /**
     * Drops contributions too small to matter: an instant effect contributing
     * under 0.4% of the total, or a timed effect whose share is worth under one
     * tick. If pruning would empty the mix entirely, the mix is returned
     * unchanged.
     */
    private static List<Entry> pruneTrace(List<Entry> lots, int totalVolumeMb) {
        // Returns the input untouched when the volume is not positive, which also avoids dividing
        // by zero below.
        if (totalVolumeMb <= 0 || lots.isEmpty()) {
            return lots;
        }
        List<Entry> kept = new ArrayList<>();
        for (Entry lot : lots) {
            // Example: a 2 mB lot in a 1000 mB mix has fraction 0.002. An instant lot at that
            // fraction is trace because 0.002 < 0.004. A 400-tick timed lot gives 400 × 0.002 =
            // 0.8 < 1, so it is also trace.
            double fraction = (double) lot.amountMb() / totalVolumeMb;
            boolean trace = PotionEffects.isInstant(lot.effectId())
                    ? fraction < 0.004
                    : lot.durationTicks() * fraction < 1.0;
            if (!trace) {
                kept.add(lot);
            }
        }
        // Keeping every lot when all would be pruned means a mix of only small contributions still
        // has something to show.
        return kept.isEmpty() ? lots : kept;
    }

    /**
     * Folds lots into one entry per effect id, averaging durations by amount
     * and keeping the highest amplifier.
     */
    private static List<Entry> foldByEffect(List<Entry> lots) {
        // Keyed by effect id only, so lots with different amplifiers or levels of one effect
        // collapse into a single entry.
        Map<String, MergedEntry> merged = new LinkedHashMap<>();
        for (Entry lot : lots) {
            // `merge` starts a fresh accumulator for the first lot of an effect and weights by
            // amount for each later one.
            merged.compute(lot.effectId(), (effectId, current) -> merge(current, lot, lot.amountMb()));
        }

        // Sorting by id and amplifier makes the entry order independent of the order the lots were
        // added in.
        return merged.entrySet().stream()
                .map(entry -> entry.getValue().toEntry(entry.getKey()))
                .sorted(ENTRY_ORDER)
                .toList();
    }

    /** Combines lots with the same effect, amplifier, base duration and concentration level into one lot. */
    private static List<Entry> mergeLots(List<Entry> rawLots) {
        Map<String, Entry> byKey = new LinkedHashMap<>();
        for (Entry lot : rawLots) {
            // Lots with zero or negative volume never reach a composition through this path.
            if (lot.amountMb() <= 0) {
                continue;
            }
            // Only lots with identical keys combine. A lot at a different concentration level
            // stays separate even when the effect and base match.
            byKey.merge(lotKey(lot), lot, MixedPotionComposition::combineSameLot);
        }
        return new ArrayList<>(byKey.values());
    }

    /**
     * Uses the rounded concentration level rather than the raw duration, so lots whose durations
     * round to the same level share a key.
     */
    private static String lotKey(Entry lot) {
        return lot.effectId() + "|" + lot.amplifier() + "|" + lot.baseDurationTicks()
                + "|" + levelOf(lot.durationTicks(), lot.baseDurationTicks());
    }

    private static Entry combineSameLot(Entry a, Entry b) {
        // Example: 100 mB at 4800 ticks plus 300 mB at 5200 ticks gives 400 mB at (480000 +
        // 1560000) / 400 = 5100 ticks.
        int amount = a.amountMb() + b.amountMb();
        long duration = Math.max(1L, Math.round(
                (a.durationTicks() * (double) a.amountMb() + b.durationTicks() * (double) b.amountMb()) / amount));
        // The capped flag is recomputed from the combined duration against base × configured
        // maximum, not copied from either input.
        long cap = Math.max(1L, Math.round(a.baseDurationTicks() * MixedPotionTuning.maxConcentrationMultiplier()));
        return new Entry(a.effectId(), a.amplifier(), duration, amount, a.baseDurationTicks(), duration >= cap);
    }

    /** Inverse of the multiplier schedule: x1.0 -> level 0, x1.5 -> level I, x2.0 -> level II, ... */
    private static int levelOf(long durationTicks, long baseDurationTicks) {
        // Lots with no positive base duration are all treated as level 0.
        if (baseDurationTicks <= 0) {
            return 0;
        }
        double max = MixedPotionTuning.maxConcentrationMultiplier();
        // The ratio is clamped into [1, max], so durations below base count as level 0 and
        // durations beyond the cap count as the top level.
        double ratio = Math.max(1.0D, Math.min(max, durationTicks / (double) baseDurationTicks));
        // Example: 5400 ticks over a base of 3600 gives a ratio of 1.5, so level 1. A ratio of
        // 1.74 gives 1.48, which rounds to level 1 as well.
        return (int) Math.round((ratio - 1.0D) / CONCENTRATION_STEP);
    }

    /**
     * No water and no provenance.
     */
    public static Optional<MixedPotionComposition> of(List<Entry> components, int volumeMb) {
        return of(components, volumeMb, 0);
    }

    public static Optional<MixedPotionComposition> of(List<Entry> components, int volumeMb, int waterMb) {
        return of(components, volumeMb, waterMb, List.of());
    }

    /** Builds a composition carrying provenance: the source lots that produced it. */
    public static Optional<MixedPotionComposition> of(List<Entry> components, int volumeMb, int waterMb, List<SourceLot> sources) {
        // No components or no volume yields no composition rather than an empty one.
        if (components == null || components.isEmpty() || volumeMb <= 0) {
            return Optional.empty();
        }

        List<Entry> rawLots = new ArrayList<>();
        for (Entry component : components) {
            // Components with no duration, or whose effect id `PotionEffects` rejects, are
            // silently dropped.
            if (component.durationTicks() <= 0 || !PotionEffects.isValid(component.effectId())) {
                continue;
            }

            // A component without its own volume contributes the full volumeMb.
            int amountMb = component.amountMb() > 0 ? component.amountMb() : volumeMb;
            // Reuses the component when its amount is already right, to avoid a needless copy.
            rawLots.add(component.amountMb() == amountMb
                    ? component
                    : component.withAmount(amountMb));
        }

        // Identical blends combine here.
        List<Entry> lots = mergeLots(rawLots);

        // Empty when every component was filtered out.
        if (lots.isEmpty()) {
            return Optional.empty();
        }

        // Water is clamped into [0, volumeMb − 1], so at least 1 mB of the volume is left for
        // effects. Example: volume 1000 with water 1500 gives 999.
        int clampedWater = Math.max(0, Math.min(waterMb, volumeMb - 1));
        return Optional.of(new MixedPotionComposition(lots, volumeMb, clampedWater, sources));
    }

    /** Combines several compositions into one. */
    public static Optional<MixedPotionComposition> combine(List<MixedPotionComposition> compositions) {
        if (compositions == null || compositions.isEmpty()) {
            return Optional.empty();
        }

        List<Entry> allLots = new ArrayList<>();
        List<SourceLot> sources = new ArrayList<>();
        // Volumes and water are summed as given, and pruning then runs against the combined total.
        int volume = 0;
        int water = 0;
        for (MixedPotionComposition composition : compositions) {
            volume += composition.totalVolumeMb;
            water += composition.waterMb;
            allLots.addAll(composition.lots);
            sources.addAll(composition.sources);
        }

        // Lots from different compositions with the same effect, amplifier, base and level merge
        // here by weighted duration.
        List<Entry> lots = mergeLots(allLots);
        if (lots.isEmpty() || volume <= 0) {
            return Optional.empty();
        }

        return Optional.of(new MixedPotionComposition(lots, volume, water, sources));
    }

    public MixedPotionComposition scaleToAmount(int targetVolumeMb) {
        // A non-positive or unchanged target returns the same instance.
        if (targetVolumeMb <= 0 || targetVolumeMb == totalVolumeMb) {
            return this;
        }

        // Example: 1000 mB scaled to 250 mB gives a factor of 0.25, so 400 mB of water becomes 100
        // mB.
        double factor = targetVolumeMb / (double) totalVolumeMb;
        // Scale the water share first, leaving at least one mB for the effect
        // lots, which are apportioned out of the rest of the target.
        int scaledWater = Math.max(0, (int) Math.round(waterMb * factor));
        if (!lots.isEmpty()) {
            // The water cap keeps at least 1 mB of the target for the lots whenever there are lots
            // to hold it.
            scaledWater = Math.min(scaledWater, targetVolumeMb - 1);
        }
        int[] weights = new int[lots.size()];
        for (int i = 0; i < lots.size(); i++) {
            weights[i] = lots.get(i).amountMb();
        }
        // Apportion the effect volume instead of rounding each layer on its own;
        // every lot with a positive weight keeps at least one mB.
        int[] shares = apportionByWeight(targetVolumeMb - scaledWater, weights);
        List<Entry> scaled = new ArrayList<>();
        int effectMb = 0;
        for (int i = 0; i < lots.size(); i++) {
            // Raising a zero share to 1 mB can push the lot total above the apportioned amount,
            // which is why the total is rebuilt from actual shares below.
            int share = weights[i] > 0 ? Math.max(1, shares[i]) : shares[i];
            if (share > 0) {
                scaled.add(lots.get(i).withAmount(share));
                effectMb += share;
            }
        }
        // The new total is what was actually allocated, so it can exceed `targetVolumeMb` when
        // small lots were bumped to 1 mB.
        int resultTotal = scaledWater + effectMb;
        // When no lot got volume, for example with an empty lot list, the old lots are kept at the
        // requested total.
        if (scaled.isEmpty()) {
            scaled = lots;
            resultTotal = targetVolumeMb;
        }
        List<SourceLot> scaledSources = new ArrayList<>();
        for (SourceLot source : sources) {
            // Each source lot scales by the same factor with a 1 mB floor, and the constructor
            // then re-attributes them to the scaled lots.
            scaledSources.add(source.scale(factor));
        }
        return new MixedPotionComposition(scaled, resultTotal, scaledWater, scaledSources);
    }

    /** The same blend rescaled to the normalization volume. */
    public MixedPotionComposition normalized() {
        return scaleToAmount(NORMALIZED_BASIS_MB);
    }

    /**
     * Multiplies the duration of every timed effect (instant effects are kept
     * as-is) by {@code numerator / denominator}, keeping the volume fixed.
     */
    public MixedPotionComposition multiplyTimedEffectDurations(int numerator, int denominator) {
        // Non-positive or equal factors leave the blend as it is.
        if (numerator <= 0 || denominator <= 0 || numerator == denominator) {
            return this;
        }
        List<Entry> boosted = new ArrayList<>();
        for (Entry lot : lots) {
            long duration = lot.durationTicks();
            if (!PotionEffects.isInstant(lot.effectId())) {
                // Example: 3600 ticks × 3/2 gives 5400 ticks. A duration never drops below 1 tick.
                duration = Math.max(1L, Math.round(duration * (numerator / (double) denominator)));
            }
            // Instant lots pass through with their duration unchanged. The existing capped flag is
            // carried over and nothing here clamps to the cap.
            boosted.add(lot.withDuration(duration, lot.capped()));
        }
        return new MixedPotionComposition(boosted, totalVolumeMb, waterMb, sources);
    }

    public MixedPotionComposition addWater(int amountMb) {
        if (amountMb <= 0) {
            return this;
        }

        // The lots are unchanged while the total grows, so every lot's share of a bottle shrinks
        // in `effectsForBottle`.
        return new MixedPotionComposition(lots, totalVolumeMb + amountMb, waterMb + amountMb, sources);
    }

    /**
     * Removes up to {@code mb} of the named effect's lots (shrinking or consuming
     * them). Returns empty if nothing would remain.
     */
    public Optional<MixedPotionComposition> reduceComponent(String effectId, int mb) {
        // A non-positive amount returns the current blend unchanged.
        if (mb <= 0) {
            return Optional.of(this);
        }
        int remaining = mb;
        List<Entry> newLots = new ArrayList<>();
        for (Entry lot : lots) {
            // Drains matching lots in list order, across all amplifiers and levels of that effect,
            // until `mb` has been taken.
            if (remaining > 0 && lot.effectId().equals(effectId)) {
                int take = Math.min(remaining, lot.amountMb());
                remaining -= take;
                int left = lot.amountMb() - take;
                if (left > 0) {
                    newLots.add(lot.withAmount(left));
                }
            } else {
                newLots.add(lot);
            }
        }
        // Empty when draining took every lot, even if water remains.
        if (newLots.isEmpty()) {
            return Optional.empty();
        }
        // The total shrinks only by what was actually taken. Example: asking for 500 mB when only
        // 300 mB of the effect exists leaves `remaining` at 200, so 300 mB is removed.
        int newVolume = Math.max(1, totalVolumeMb - (mb - remaining));
        // Water is re-clamped so it stays below the new total.
        return Optional.of(new MixedPotionComposition(newLots, newVolume, Math.min(waterMb, newVolume - 1), sources));
    }

    /** A planned draw from a source lot: the removable amount and its per-component removals. */
    public record SourceDraw(SourceLot source, int amountMb, int[] removals) {}

    /**
     * Per-component potency multipliers for consuming {@code draw}: for each
     * component, the amount-weighted average duration-to-base ratio of the lots
     * it drains from, or 1 when nothing is drained.
     */
    public double[] drawPotencyMultipliers(SourceDraw draw) {
        List<Entry> components = draw.source().components();
        double[] multipliers = new double[components.size()];
        for (int i = 0; i < components.size(); i++) {
            multipliers[i] = 1.0D;
            // Components beyond the end of `removals` are treated as having nothing removed.
            int remaining = i < draw.removals().length ? draw.removals()[i] : 0;
            if (remaining <= 0) {
                continue;
            }
            // Matching ignores the concentration level, so concentrated and unconcentrated lots of
            // one component both count.
            String key = attributionKey(components.get(i));
            double weighted = 0.0D;
            int taken = 0;
            // Walks the lots in the same list order that `applyRemovals` drains them in, so the
            // average reflects the lots that would actually be consumed.
            for (Entry lot : lots) {
                if (remaining <= 0) {
                    break;
                }
                if (!attributionKey(lot).equals(key)) {
                    continue;
                }
                int fromLot = Math.min(remaining, lot.amountMb());
                // Example: removing 250 mB from a 200 mB lot at ratio 1.5 followed by a 100 mB lot
                // at ratio 1.0 gives (200 × 1.5 + 50 × 1.0) / 250 = 1.4.
                double ratio = lot.baseDurationTicks() > 0
                        ? lot.durationTicks() / (double) lot.baseDurationTicks() : 1.0D;
                weighted += ratio * fromLot;
                taken += fromLot;
                remaining -= fromLot;
            }
            if (taken > 0) {
                multipliers[i] = weighted / taken;
            }
        }
        return multipliers;
    }

    /** The first source lot with anything removable, limited to {@code maxMb}. */
    public Optional<SourceDraw> frontSourceDraw(int maxMb) {
        // A non-positive limit never plans a draw.
        if (maxMb <= 0) {
            return Optional.empty();
        }
        for (SourceLot source : sources) {
            // A draw never asks for more than the source lot itself holds.
            int take = Math.min(maxMb, source.amountMb());
            int[] removals = clampedRemovals(source, take);
            int removable = sumRemovals(removals);
            // Source lots whose components are absent from the blend give zero removals and are
            // skipped, so the next source is tried.
            if (removable > 0) {
                return Optional.of(new SourceDraw(source, removable, removals));
            }
        }
        return Optional.empty();
    }

    /** Removes {@code mb} from the front source lot; returns empty if that would empty the mix. */
    public Optional<MixedPotionComposition> reduceFrontSource(int mb) {
        if (mb <= 0) {
            return Optional.of(this);
        }
        // A working copy; the sources list of this instance is never changed.
        List<SourceLot> pending = new ArrayList<>(sources);
        while (!pending.isEmpty()) {
            SourceLot source = pending.get(0);
            int take = Math.min(mb, source.amountMb());
            int[] removals = clampedRemovals(source, take);
            int removed = sumRemovals(removals);
            // Such a lot is dropped from the provenance of the result and the next one is tried.
            if (removed <= 0) {
                // Nothing of this lot is contained anywhere in the blend.
                pending.remove(0);
                continue;
            }
            // Only one source lot is drained per call, because the loop returns as soon as
            // something is removed.
            List<Entry> newLots = applyRemovals(source, removals);
            pending.remove(0);
            // What is left of the source is reinserted at the front, so the same source stays
            // first for the next call.
            SourceLot rest = source.minusRemovals(removals);
            if (rest.amountMb() > 0) {
                pending.add(0, rest);
            }
            if (newLots.isEmpty()) {
                return Optional.empty();
            }
            // The new total drops by the amount actually removed, and water is re-clamped below
            // it.
            int newVolume = Math.max(1, totalVolumeMb - removed);
            return Optional.of(new MixedPotionComposition(
                    newLots, newVolume, Math.min(waterMb, newVolume - 1), pending));
        }
        return Optional.empty();
    }

    /** Clamps a component breakdown to what the blend actually contains. */
    private int[] clampedRemovals(SourceLot source, int take) {
        // Starts from a largest-remainder split of `take` across the source's components.
        int[] removals = source.componentRemovals(take);
        for (int i = 0; i < removals.length; i++) {
            if (removals[i] <= 0) {
                continue;
            }
            String key = attributionKey(source.components().get(i));
            int available = 0;
            for (Entry lot : lots) {
                if (attributionKey(lot).equals(key)) {
                    available += lot.amountMb();
                }
            }
            // Caps each removal at the blend's total across all lots with that key, so the sum can
            // be less than `take`.
            removals[i] = Math.min(removals[i], available);
        }
        return removals;
    }

    private static int sumRemovals(int[] removals) {
        int sum = 0;
        for (int removal : removals) {
            sum += removal;
        }
        return sum;
    }

    private List<Entry> applyRemovals(SourceLot source, int[] removals) {
        // Each component drains the lots in list order. The next component sees the list left by
        // the previous one, and lots that reach zero are removed.
        List<Entry> reduced = new ArrayList<>(lots);
        for (int i = 0; i < source.components().size(); i++) {
            int remove = removals[i];
            if (remove <= 0) {
                continue;
            }
            String key = attributionKey(source.components().get(i));
            int remaining = remove;
            List<Entry> next = new ArrayList<>();
            for (Entry lot : reduced) {
                if (remaining > 0 && attributionKey(lot).equals(key)) {
                    int taken = Math.min(remaining, lot.amountMb());
                    remaining -= taken;
                    int left = lot.amountMb() - taken;
                    if (left > 0) {
                        next.add(lot.withAmount(left));
                    }
                } else {
                    next.add(lot);
                }
            }
            reduced = next;
        }
        return reduced;
    }

    public MixedPotionComposition reduceWater(int amountMb) {
        // Removal is clamped to [0, waterMb], so asking for more water than exists removes only
        // what is there.
        int removed = Math.min(Math.max(0, amountMb), waterMb);
        if (removed <= 0) {
            return this;
        }
        // Lots and sources are untouched; only water and total shrink.
        return new MixedPotionComposition(lots, totalVolumeMb - removed, waterMb - removed, sources);
    }

    public boolean canConcentrate(double evaporationFraction) {
        // A blend of at most 1 mB cannot shrink, and a non-positive fraction evaporates nothing.
        if (evaporationFraction <= 0.0D || totalVolumeMb <= 1) {
            return false;
        }
        // Water can always evaporate, even when every lot is capped.
        if (waterMb > 0) {
            return true;
        }

        double max = MixedPotionTuning.maxConcentrationMultiplier();
        // Otherwise some lot must be above 1 mB and below the configured concentration cap.
        return lots.stream().anyMatch(lot -> lot.amountMb() > 1 && !isCapped(lot, max));
    }

    /** Whether a lot's duration is at its concentration cap. */
    private static boolean isCapped(Entry lot, double maxMultiplier) {
        if (lot.capped()) {
            return true;
        }
        // Example: a base of 3600 ticks with a maximum multiplier of 3.0 gives a cap of 10800
        // ticks.
        long cap = Math.max(1L, Math.round(lot.baseDurationTicks() * maxMultiplier));
        return lot.durationTicks() >= cap;
    }

    /**
     * Boils the blend down by {@code evaporationFraction} of its total volume.
     * Water goes first; any remainder boils off only the uncapped lots, which
     * shrink proportionally. Each shrunk lot's duration grows by
     * {@code efficiency} × (its concentration ratio − 1), capped at
     * baseDurationTicks × {@code maxMultiplier}.
     */
    public MixedPotionComposition concentrate(double evaporationFraction, double efficiency, double maxMultiplier) {
        // `canConcentrate` checks caps against the configured maximum, but the rest of this method
        // uses the `maxMultiplier` argument.
        if (!canConcentrate(evaporationFraction) || efficiency <= 0.0D || maxMultiplier <= 1.0D) {
            return this;
        }

        // Example: 1000 mB at a fraction of 0.1 gives 100 mB, raised to the configured minimum if
        // that is larger.
        int evaporationMb = Math.max(MixedPotionTuning.minEvaporationMb(), (int) Math.floor(totalVolumeMb * evaporationFraction));
        // At least 1 mB always survives the boil.
        evaporationMb = Math.min(evaporationMb, totalVolumeMb - 1);

        // Water evaporates first.
        int remainingEvaporation = evaporationMb;
        int newWater = waterMb;
        if (newWater > 0) {
            // Water is used up before any lot loses volume.
            int waterEvaporated = Math.min(newWater, remainingEvaporation);
            newWater -= waterEvaporated;
            remainingEvaporation -= waterEvaporated;
        }

        // Capped lots neither lose volume nor gain duration, so only uncapped volume takes the
        // rest of the evaporation.
        int nonCappedVolume = 0;
        for (Entry lot : lots) {
            if (!isCapped(lot, maxMultiplier)) {
                nonCappedVolume += lot.amountMb();
            }
        }
        // When water absorbed everything, or too little uncapped volume remains, the lots stay as
        // they are. The total is rebuilt as lot volume plus water.
        if (remainingEvaporation <= 0 || nonCappedVolume <= 1) {
            return new MixedPotionComposition(lots, activeVolumeMb() + newWater, newWater, sources);
        }

        // The uncapped lots shrink together to this volume, and never below 1 mB.
        int targetVolume = Math.max(1, nonCappedVolume - remainingEvaporation);
        double retainedFactor = targetVolume / (double) nonCappedVolume;
        List<Entry> result = new ArrayList<>();

        for (Entry lot : lots) {
            if (isCapped(lot, maxMultiplier)) {
                result.add(lot);
                continue;
            }

            // Example: uncapped volume 800 with 200 left to evaporate gives a factor of 0.75, so a
            // 400 mB lot becomes 300. Its ratio is 1.333; at efficiency 0.9 the multiplier is 1.3,
            // and 3600 ticks becomes about 4680.
            int newAmount = Math.max(1, (int) Math.floor(lot.amountMb() * retainedFactor));
            double concentrationRatio = lot.amountMb() / (double) newAmount;
            double multiplier = 1.0D + (concentrationRatio - 1.0D) * efficiency;
            long cap = Math.max(1L, Math.round(lot.baseDurationTicks() * maxMultiplier));
            long duration = Math.max(1L, (long) Math.floor(lot.durationTicks() * multiplier));
            boolean capped = false;
            // Durations at or above base × `maxMultiplier` are clamped and flagged, so later boils
            // skip the lot.
            if (duration >= cap) {
                duration = cap;
                capped = true;
            }
            result.add(new Entry(lot.effectId(), lot.amplifier(), duration, newAmount,
                    lot.baseDurationTicks(), capped));
        }

        // Lots that reached the same concentration level merge again here.
        List<Entry> mergedLots = mergeLots(result);
        // Flooring can remove more than planned, so the total is rebuilt from the actual lot
        // amounts.
        int newActiveVolume = mergedLots.stream().mapToInt(Entry::amountMb).sum();
        return new MixedPotionComposition(mergedLots, newActiveVolume + newWater, newWater, sources);
    }

    /**
     * The effects a bottle of the given volume applies. A timed effect lasts
     * durationTicks × amountMb / totalVolumeMb × bottleMb / BOTTLE_VOLUME_MB
     * ticks and is dropped below one tick. An instant effect keeps its
     * duration and carries its bottle share scaled by its potency (at least 1)
     * as its amount.
     */
    public List<Entry> effectsForBottle(int bottleMb) {
        // A non-positive bottle volume yields no effects.
        if (bottleMb <= 0) {
            return List.of();
        }
        List<Entry> result = new ArrayList<>();
        for (Entry entry : entries) {
            // Long arithmetic avoids int overflow before dividing. Example: 500 mB of a 1000 mB
            // mix in a 250 mB bottle gives 125, and the result is at least 1.
            int amountMb = (int) Math.max(1L, (long) entry.amountMb() * bottleMb / totalVolumeMb);
            // Potency relative to the base duration scales instant effects' amount.
            double potencyMultiplier = entry.baseDurationTicks() <= 0
                    ? 1.0D
                    : entry.durationTicks() / (double) entry.baseDurationTicks();
            if (PotionEffects.isInstant(entry.effectId())) {
                // Example: that 125 mB share at potency 1.5 carries 187 as its amount.
                int instantAmount = (int) Math.max(1.0D,
                        Math.floor(amountMb * potencyMultiplier));
                result.add(entry.withAmountAndDuration(instantAmount, entry.durationTicks()));
                continue;
            }

            // Example: 3600 ticks × (500 / 1000) × (250 / 250) gives 1800 ticks.
            long duration = (long) Math.floor(entry.durationTicks()
                    * (entry.amountMb() / (double) totalVolumeMb)
                    * (bottleMb / (double) BOTTLE_VOLUME_MB));
            if (duration < 1L) {
                continue;
            }
            result.add(entry.withAmountAndDuration(amountMb, duration));
        }
        return result;
    }

    /**
     * Weighted mix of two compositions: each side's lots contribute by their
     * share of that side times the side's share of the pour, expressed on the
     * normalization basis. Water is not carried over.
     */
    public static Optional<MixedPotionComposition> combineWeighted(
            MixedPotionComposition first, int firstMb, MixedPotionComposition second, int secondMb) {
        if (first == null || second == null) {
            return Optional.empty();
        }

        // Summed as doubles so that two large pours cannot overflow an int.
        double totalMb = (double) firstMb + (double) secondMb;
        if (totalMb <= 0.0D || first.totalVolumeMb <= 0 || second.totalVolumeMb <= 0) {
            return Optional.empty();
        }

        List<Entry> merged = new ArrayList<>(first.lots.size() + second.lots.size());
        int volume = 0;
        // Example: pouring 750 of 1000 mB total gives a share of 0.75. A 500 mB lot in a 1000 mB
        // side then contributes 0.5 × 0.75 = 0.375, stored as 375000.
        volume += weighInto(merged, first, firstMb / totalMb);
        volume += weighInto(merged, second, secondMb / totalMb);
        if (merged.isEmpty() || volume <= 0) {
            return Optional.empty();
        }

        List<SourceLot> sources = new ArrayList<>(first.sources);
        sources.addAll(second.sources);
        // Water is set to 0. Because a side's lot shares are taken against its total volume, which
        // includes water, its water fraction drops out and the summed volume falls below the
        // basis.
        return Optional.of(new MixedPotionComposition(mergeLots(merged), volume, 0, sources));
    }

    private static int weighInto(List<Entry> into, MixedPotionComposition side, double shareOfPour) {
        int volume = 0;
        for (Entry lot : side.lots) {
            double share = (lot.amountMb() / (double) side.totalVolumeMb) * shareOfPour;
            // Every lot keeps at least one unit, however small its share.
            int amount = (int) Math.max(1L, Math.round(share * 1_000_000D));
            into.add(lot.withAmount(amount));
            volume += amount;
        }

        return volume;
    }

    /**
     * One entry per effect, already folded and sorted by effect id and amplifier.
     */
    public List<Entry> entries() {
        return entries;
    }

    /** The individually-tracked lots of the blend, before folding by effect. */
    public List<Entry> lots() {
        return lots;
    }

    /** Provenance: the source lots that produced this blend. */
    public List<SourceLot> sources() {
        return sources;
    }

    /** Entries ordered by amount, largest first, ties by effect id and amplifier. */
    public List<Entry> entriesByComposition() {
        return entries.stream()
                .sorted(COMPOSITION_ORDER)
                .toList();
    }

    public int totalVolumeMb() {
        return totalVolumeMb;
    }

    public int waterMb() {
        return waterMb;
    }

    /**
     * Sums the lots; this need not equal `totalVolumeMb - waterMb`, because the total is set
     * independently.
     */
    public int activeVolumeMb() {
        return lots.stream().mapToInt(Entry::amountMb).sum();
    }

    /** The water a bottle of this volume carries: its proportional share of the diluent, at least 1 mB. */
    public int waterForBottle(int bottleMb) {
        if (bottleMb <= 0 || waterMb <= 0) {
            return 0;
        }
        // Example: 200 mB of water in a 1000 mB mix gives 50 mB for a 250 mB bottle, and at least
        // 1 mB whenever water exists.
        return (int) Math.max(1L, (long) waterMb * bottleMb / totalVolumeMb);
    }

    public int color() {
        return color;
    }

    public String displayName() {
        return displayName;
    }

    public String formula() {
        return formula;
    }

    public String displayName(BottleType bottleType) {
        // A regular bottle gets no type word, so its names read like the plain potion's.
        String typeWord = switch (bottleType) {
            case REGULAR -> "";
            case SPLASH -> "Splash ";
            case LINGERING -> "Lingering ";
            case GAS -> "Gas ";
            case OIL -> "Oil ";
            case STICKY -> "Sticky ";
            case REMOTE -> "Remote ";
        };

        // A patented name takes precedence over every other naming rule.
        Optional<String> patented = PotionPatents.nameOf(this);
        if (patented.isPresent()) {
            return typeWord + patented.get();
        }

        // The bound reaction namer is consulted only after patents.
        Optional<String> unstable = reactionNamer.apply(this);
        if (unstable.isPresent()) {
            // The reaction name passes through unchanged; only the type word
            // precedes it.
            return typeWord.isEmpty() ? unstable.get() : typeWord + unstable.get();
        }

        // Only a single effect with no water gets the "Potion of …" form, falling back to the
        // formula when the effect has no display name.
        if (isSingleEffect() && waterMb == 0) {
            String effectName = PotionEffects.displayName(entries.get(0).effectId())
                    .map(Component::getString)
                    .orElse(formula);
            return typeWord + "Potion of " + effectName;
        }

        // Example: a regular bottle returns the cached "formula Potion", while a splash bottle
        // returns "formula Splash Potion".
        return typeWord.isEmpty() ? displayName : formula + " " + typeWord + "Potion";
    }

    /**
     * The gas-type variant of {@link #displayName(BottleType)}: the gas type's
     * word precedes "Gas" ("Dense Gas Potion of Invisibility"). Other bottle
     * types fall back to {@link #displayName(BottleType)}.
     */
    public String displayName(BottleType bottleType, GasType gasType) {
        if (bottleType != BottleType.GAS) {
            return displayName(bottleType);
        }

        // A null gas type is named like the regular one, which adds no word.
        String character = switch (gasType == null ? GasType.REGULAR : gasType) {
            case REGULAR -> "";
            case LINGERING -> "Lingering ";
            case DENSE -> "Dense ";
            case EXPANDING -> "Expanding ";
        };

        Optional<String> patented = PotionPatents.nameOf(this);
        if (patented.isPresent()) {
            return character + "Gas " + patented.get();
        }

        Optional<String> unstable = reactionNamer.apply(this);
        if (unstable.isPresent()) {
            return character + "Gas " + unstable.get();
        }

        if (isSingleEffect() && waterMb == 0) {
            String effectName = PotionEffects.displayName(entries.get(0).effectId())
                    .map(Component::getString)
                    .orElse(formula);
            return character + "Gas Potion of " + effectName;
        }

        // Mirrors the multi-effect fallback above, but the gas-type word comes before the formula.
        return character + formula + " Gas Potion";
    }

    public boolean isSingleEffect() {
        // Counts folded entries, so several lots of one effect at different levels still make a
        // single effect.
        return entries.size() == 1;
    }

    /**
     * Binds a resolver that supplies reaction names for compositions.
     * Returning a name overrides the default display name; returning empty
     * keeps the default. The bound function must never return null. A null
     * resolver is ignored.
     */
    public static void bindReactionNamer(Function<MixedPotionComposition, Optional<String>> namer) {
        if (namer != null) {
            // The binding is static, so it replaces the previous resolver for every composition.
            reactionNamer = namer;
        }
    }

    private static int calculateColor(List<Entry> entries, int waterMb) {
        List<PotionColorMixer.ColorContribution> contributions = new ArrayList<>();
        for (Entry entry : entries) {
            // Each entry's colour is weighted by its volume, falling back to the default tint.
            int rgb = PotionEffects.color(entry.effectId(), DEFAULT_COLOR);
            contributions.add(new PotionColorMixer.ColorContribution(rgb, entry.amountMb()));
        }
        if (waterMb > 0) {
            contributions.add(new PotionColorMixer.ColorContribution(WATER_COLOR, waterMb));
        }
        return PotionColorMixer.mix(contributions, DEFAULT_COLOR);
    }

    private static String calculateFormula(List<Entry> entries, int waterMb) {
        // Sorted by effect id and amplifier, so the formula text does not depend on the order of
        // the entries.
        List<Entry> ordered = entries.stream().sorted(ENTRY_ORDER).toList();
        // The smallest positive amount becomes the unit each count is measured in, and water
        // competes for that unit too.
        int baseAmount = ordered.stream().mapToInt(Entry::amountMb).filter(amount -> amount > 0).min()
                .orElse(Integer.MAX_VALUE);
        if (waterMb > 0) {
            baseAmount = Math.min(baseAmount, waterMb);
        }
        // Falls back to a unit of 1 when nothing has a positive amount, so the division below is
        // always defined.
        if (baseAmount == Integer.MAX_VALUE || baseAmount <= 0) {
            baseAmount = 1;
        }

        StringBuilder name = new StringBuilder();
        for (Entry entry : ordered) {
            name.append(PotionEffectSymbols.symbol(entry.effectId()));
            // Example: entries of 200 mB and 600 mB with 400 mB of water give a unit of 200. That
            // yields counts 1 and 3 and a water count of 2, read as "X Y₃(l) + ²H₂O(l)". An amount
            // of 500 gives 2.5, which rounds to 3.
            int count = Math.max(1, (int) Math.round(entry.amountMb() / (double) baseAmount));
            if (count > 1) {
                appendSubscript(name, count);
            }
        }

        if (waterMb > 0) {
            // With no effect symbols before it, the water term begins with "+ " and no "(l)"
            // marker.
            name.append(name.isEmpty() ? "+ " : "(l) + ");
            int waterCount = Math.max(1, (int) Math.round(waterMb / (double) baseAmount));
            if (waterCount > 1) {
                appendSuperscript(name, waterCount);
            }
            name.append("H₂O(l)");
        }

        // "Mixed" is returned only when nothing at all was appended.
        return name.isEmpty() ? "Mixed" : name.toString();
    }

    private static void appendSubscript(StringBuilder builder, int value) {
        String digits = Integer.toString(value);
        for (int i = 0; i < digits.length(); i++) {
            // Subtracting '0' maps each decimal digit to its glyph; the count is positive here, so
            // there is no minus sign.
            builder.append(SUBSCRIPT_DIGITS[digits.charAt(i) - '0']);
        }
    }

    private static void appendSuperscript(StringBuilder builder, int value) {
        String digits = Integer.toString(value);
        for (int i = 0; i < digits.length(); i++) {
            builder.append(SUPERSCRIPT_DIGITS[digits.charAt(i) - '0']);
        }
    }

    /**
     * Lexical order by effect id, then ascending amplifier.
     */
    private static final Comparator<Entry> ENTRY_ORDER = Comparator.comparing(Entry::effectId)
            .thenComparingInt(Entry::amplifier);

    /**
     * `reversed()` is applied before the tie-breakers, so only the amount is descending.
     */
    private static final Comparator<Entry> COMPOSITION_ORDER = Comparator
            .comparingInt(Entry::amountMb).reversed()
            .thenComparing(ENTRY_ORDER);

    private static MergedEntry merge(MergedEntry current, Entry incoming, int amountMb) {
        if (current == null) {
            // The first lot of an effect seeds the accumulator unchanged.
            return new MergedEntry(incoming.amplifier(), incoming.durationTicks(), amountMb,
                    incoming.baseDurationTicks(), incoming.capped());
        }

        // The strongest amplifier wins, while durations are averaged by volume.
        int amplifier = Math.max(current.amplifier(), incoming.amplifier());
        int mergedAmount = current.amountMb() + amountMb;
        // Same-effect entries combine by amount-weighted duration and base duration.
        long duration = Math.max(1L, Math.round((current.durationTicks() * (double) current.amountMb()
                + incoming.durationTicks() * (double) amountMb) / mergedAmount));
        // The base duration is averaged by volume as well, so the folded entry's potency ratio is
        // a blend of its lots.
        long baseDuration = Math.max(1L, Math.round((current.baseDurationTicks() * (double) current.amountMb()
                + incoming.baseDurationTicks() * (double) amountMb) / mergedAmount));
        // The folded entry is capped if any of its lots was.
        return new MergedEntry(amplifier, duration, mergedAmount, baseDuration,
                current.capped() || incoming.capped());
    }

    /** Merges provenance lots by mix identity, combining same-effect components by weighted duration. */
    private static List<SourceLot> sanitizeSources(List<SourceLot> sources) {
        if (sources == null || sources.isEmpty()) {
            return List.of();
        }
        Map<String, SourceLot> merged = new LinkedHashMap<>();
        for (SourceLot source : sources) {
            // Null entries, empty lots, blank potion ids and lots without components are
            // discarded.
            if (source == null || source.amountMb() <= 0
                    || source.potionId().isBlank() || source.components().isEmpty()) {
                continue;
            }
            // Components are first rescaled to sum to the lot's amount; lots with the same potion
            // id and component signatures then merge.
            merged.merge(source.mergeKey(), source.normalizedComponents(), MixedPotionComposition::combineSources);
        }
        return new ArrayList<>(merged.values());
    }

    /** Attribution identity of a component: effect, amplifier, base duration. */
    private static String attributionKey(Entry component) {
        // Unlike `lotKey`, this leaves out the concentration level, so concentrated and
        // unconcentrated lots attribute to the same source components.
        return component.effectId() + "|" + component.amplifier() + "|" + component.baseDurationTicks();
    }

    /**
     * Distributes each live lot's mass across the source lots that contain
     * its attribution key, weighted by their component amounts. Source lots
     * left with no mass are dropped.
     */
    private static List<SourceLot> reconcileSources(List<SourceLot> sources, List<Entry> lots) {
        if (sources.isEmpty()) {
            return sources;
        }
        // The total live volume for each attribution key, across all lots.
        Map<String, Integer> lotTotals = new LinkedHashMap<>();
        for (Entry lot : lots) {
            lotTotals.merge(attributionKey(lot), lot.amountMb(), Integer::sum);
        }
        Map<String, int[]> shares = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> bucket : lotTotals.entrySet()) {
            int[] weights = new int[sources.size()];
            for (int i = 0; i < sources.size(); i++) {
                weights[i] = sources.get(i).componentAmount(bucket.getKey());
            }
            // Example: 300 mB of a key with source A listing 100 and source B listing 200 gives A
            // 100 and B 200. A key no source lists gets all zeros.
            shares.put(bucket.getKey(), apportionByWeight(bucket.getValue(), weights));
        }
        List<SourceLot> reconciled = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            SourceLot source = sources.get(i);
            List<Entry> components = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            int amount = 0;
            for (Entry component : source.components()) {
                String key = attributionKey(component);
                // A key repeated within one source is handled once, since `componentAmount`
                // already summed every copy of it.
                if (!seen.add(key)) {
                    continue;
                }
                int[] share = shares.get(key);
                // A component whose key has no live lot gets nothing and disappears from the
                // source.
                int mb = share == null ? 0 : share[i];
                if (mb > 0) {
                    components.add(mb == component.amountMb() ? component : component.withAmount(mb));
                    amount += mb;
                }
            }
            if (amount > 0) {
                // The amount of the source becomes the sum of its reconciled components.
                reconciled.add(new SourceLot(source.potionId(), amount, components));
            }
        }
        return reconciled;
    }

    /** Largest-remainder apportionment: shares sum to total exactly, ties break by lowest index. */
    static int[] apportionByWeight(int total, int[] weights) {
        int[] shares = new int[weights.length];
        long weightSum = 0L;
        for (int weight : weights) {
            // Negative weights count as zero.
            weightSum += Math.max(0, weight);
        }
        // With nothing to share, or no positive weight, every share is zero.
        if (total <= 0 || weightSum <= 0L) {
            return shares;
        }
        double[] fractions = new double[weights.length];
        int assigned = 0;
        for (int i = 0; i < weights.length; i++) {
            double exact = total * (Math.max(0, weights[i]) / (double) weightSum);
            shares[i] = (int) Math.floor(exact);
            fractions[i] = exact - shares[i];
            assigned += shares[i];
        }
        // Each leftover unit goes to the largest remaining fraction, and an index is marked used
        // after receiving one. Example: 10 over weights 1, 1, 1 gives floors of 3 each, and the
        // extra unit goes to index 0, giving 4, 3, 3.
        for (; assigned < total; assigned++) {
            int best = 0;
            for (int i = 1; i < fractions.length; i++) {
                if (fractions[i] > fractions[best]) {
                    best = i;
                }
            }
            shares[best]++;
            fractions[best] = -1.0D;
        }
        return shares;
    }

    private static SourceLot combineSources(SourceLot a, SourceLot b) {
        List<Entry> combined = new ArrayList<>(a.components());
        for (Entry incoming : b.components()) {
            int index = -1;
            // Components match by effect id alone, so different amplifiers of one effect are
            // merged here.
            for (int i = 0; i < combined.size(); i++) {
                if (combined.get(i).effectId().equals(incoming.effectId())) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                combined.add(incoming);
            } else {
                Entry current = combined.get(index);
                int amount = current.amountMb() + incoming.amountMb();
                long duration = Math.max(1L, Math.round((current.durationTicks() * (double) current.amountMb()
                        + incoming.durationTicks() * (double) incoming.amountMb()) / amount));
                long baseDuration = Math.max(1L, Math.round((current.baseDurationTicks() * (double) current.amountMb()
                        + incoming.baseDurationTicks() * (double) incoming.amountMb()) / amount));
                combined.set(index, new Entry(current.effectId(),
                        Math.max(current.amplifier(), incoming.amplifier()), duration, amount, baseDuration,
                        current.capped() || incoming.capped()));
            }
        }
        // The merged lot takes the first lot's potion id and the summed volume.
        return new SourceLot(a.potionId(), a.amountMb() + b.amountMb(), combined);
    }

    /**
     * {@code amountMb} is the component's volume within the whole mix (see
     * {@link MixedPotionComposition#effectsForBottle}).
     *
     * <p>{@code baseDurationTicks} is the unconcentrated duration and
     * {@code capped} marks a lot at the concentration ceiling.</p>
     */
    public record Entry(String effectId, int amplifier, long durationTicks, int amountMb,
                        long baseDurationTicks, boolean capped) {

        public Entry(String effectId, int amplifier, long durationTicks, int amountMb) {
            // The base duration equals the given duration, so the lot starts at level 0 and
            // uncapped.
            this(effectId, amplifier, durationTicks, amountMb, durationTicks, false);
        }

        public Entry(String effectId, int amplifier, long durationTicks) {
            // An amount of 0 makes `of` treat this component as filling the whole volume.
            this(effectId, amplifier, durationTicks, 0);
        }

        Entry withAmount(int amountMb) {
            return new Entry(effectId, amplifier, durationTicks, amountMb, baseDurationTicks, capped);
        }

        Entry withDuration(long durationTicks, boolean capped) {
            return new Entry(effectId, amplifier, durationTicks, amountMb, baseDurationTicks, capped);
        }

        Entry withAmountAndDuration(int amountMb, long durationTicks) {
            return new Entry(effectId, amplifier, durationTicks, amountMb, baseDurationTicks, capped);
        }

    }

    /** A provenance lot: a source potion's volume and its per-effect components. */
    public record SourceLot(String potionId, int amountMb, List<Entry> components) {

        public SourceLot {
            // A null id becomes blank, which `sanitizeSources` then discards.
            potionId = potionId == null ? "" : potionId;
            components = components == null ? List.of() : List.copyOf(components);
        }

        SourceLot scale(double factor) {
            return resized(Math.max(1, (int) Math.round(amountMb * factor)));
        }

        SourceLot resized(int newAmount) {
            // The lot is returned as it is when its amount and its component sum already match.
            if (newAmount == amountMb && componentSum() == amountMb) {
                return this;
            }
            // The component split reuses the removal apportionment, applied to the new total
            // rather than to an amount taken.
            int[] shares = componentRemovals(newAmount);
            List<Entry> resizedComponents = new ArrayList<>();
            for (int i = 0; i < components.size(); i++) {
                if (shares[i] > 0) {
                    resizedComponents.add(components.get(i).withAmount(shares[i]));
                }
            }
            // When every share rounds to zero, the old components are kept rather than leaving the
            // lot empty.
            return new SourceLot(potionId, newAmount, resizedComponents.isEmpty() ? components : resizedComponents);
        }

        SourceLot normalizedComponents() {
            // Rescales the components so they sum exactly to `amountMb`.
            return resized(amountMb);
        }

        int componentAmount(String key) {
            int sum = 0;
            for (Entry component : components) {
                if (MixedPotionComposition.attributionKey(component).equals(key)) {
                    sum += component.amountMb();
                }
            }
            return sum;
        }

        SourceLot minusRemovals(int[] removals) {
            List<Entry> reduced = new ArrayList<>();
            int amount = 0;
            for (int i = 0; i < components.size(); i++) {
                // Missing or negative removals count as zero.
                int removal = i < removals.length ? Math.max(0, removals[i]) : 0;
                int left = components.get(i).amountMb() - removal;
                if (left > 0) {
                    reduced.add(removal == 0 ? components.get(i) : components.get(i).withAmount(left));
                    amount += left;
                }
            }
            // The amount is recomputed from what remains, so it always equals the component sum.
            return new SourceLot(potionId, amount, reduced);
        }

        /** Identity of the source mix: potion id plus its sorted component signatures. */
        String mergeKey() {
            // The signatures are sorted, so component order does not affect identity; they use
            // current duration, not base duration.
            StringBuilder key = new StringBuilder(potionId);
            components.stream()
                    .map(component -> component.effectId() + "|" + component.amplifier() + "|"
                            + component.durationTicks())
                    .sorted()
                    .forEach(signature -> key.append(';').append(signature));
            return key.toString();
        }

        private int componentSum() {
            int sum = 0;
            for (Entry component : components) {
                sum += component.amountMb();
            }
            return sum;
        }

        /** Largest-remainder split of {@code takeMb} across the components by their amounts. */
        int[] componentRemovals(int takeMb) {
            int[] removals = new int[components.size()];
            if (takeMb <= 0 || components.isEmpty()) {
                return removals;
            }
            // The proportions come from the component amounts, not from `amountMb`.
            int total = components.stream().mapToInt(Entry::amountMb).sum();
            if (total <= 0) {
                return removals;
            }
            double[] fractions = new double[components.size()];
            int assigned = 0;
            for (int i = 0; i < components.size(); i++) {
                double exact = takeMb * (components.get(i).amountMb() / (double) total);
                int whole = (int) Math.floor(exact);
                removals[i] = whole;
                fractions[i] = exact - whole;
                assigned += whole;
            }
            // The same largest-remainder rule as `apportionByWeight`: ties go to the lowest index,
            // and the removals sum to `takeMb`.
            for (; assigned < takeMb; assigned++) {
                int best = 0;
                for (int i = 1; i < fractions.length; i++) {
                    if (fractions[i] > fractions[best]) {
                        best = i;
                    }
                }
                removals[best]++;
                fractions[best] = -1.0D;
            }
            return removals;
        }
    }

    /**
     * A per-effect accumulator used only while folding lots; the effect id is carried by the map
     * key.
     */
    private record MergedEntry(int amplifier, long durationTicks, int amountMb,
                               long baseDurationTicks, boolean capped) {

        Entry toEntry(String effectId) {
            return new Entry(effectId, amplifier, durationTicks, amountMb, baseDurationTicks, capped);
        }
    }
}
