/*
 * Handles the three wildcard effects in three settings. onEffectApplied dispatches on the effect's
 * registry id and acts on the entity's other active effects. react runs when two potion fluid
 * stacks are merged, and resolveWithinMix runs on a single mixed payload's composition. Separation
 * looks up PotionReactionRegistry for a reaction whose result is the compound effect and splits it
 * into its parts, sharing the volume by part count. Collapse keeps one entry: at random on
 * entities, and picked by a hash of volume and entries in fluids, so the same mix always yields
 * the same entry. Mimicium lengthens entity timers but, in fluids, only drops the wildcard.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.quaberex.createpotionalchemy.potion.PotionReaction;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Wildcard effects (separatium, mimicium, collapsium): their effect on
 * entities, on potion fluids being mixed, and inside a single mixed payload.
 */
public final class AlchemyFluids {

        /**
         * Registry ids of the wildcards, compared as strings against registry keys and composition
         * entry ids.
         */
        private static final String SEPARATIUM = "create_potioneering:separatium";
        private static final String MIMICIUM = "create_potioneering:mimicium";
        private static final String COLLAPSIUM = "create_potioneering:collapsium";
        /**
         * Persistent-data key that stores the game time at which mimicium may act on the entity
         * again.
         */
        private static final String MIMIC_COOLDOWN_KEY = "cpa_mimic_cooldown";
        private static final int MIMIC_COOLDOWN_TICKS = 100;
        /**
         * Upper bound in ticks for a timer lengthened by mimicium.
         */
        private static final int MIMIC_MAX_DURATION = 24_000;

        private AlchemyFluids() {}

        /**
         * Used only by kindOf and react to say which wildcard the merging operand carries.
         */
        private enum Kind {
                SEPARATIUM,
                MIMICIUM,
                COLLAPSIUM
        }

        /** Runs the wildcard's action when one of the wildcard effects is applied to an entity. */
        public static void onEffectApplied(LivingEntity target, MobEffect effect) {
                // An effect with no registry key falls through to the default branch and nothing
                // happens.
                String id = BuiltInRegistries.MOB_EFFECT.getKey(effect) == null
                                ? ""
                                : BuiltInRegistries.MOB_EFFECT.getKey(effect).toString();
                switch (id) {
                        case SEPARATIUM -> separatiumOnEntity(target);
                        case MIMICIUM -> mimiciumOnEntity(target);
                        case COLLAPSIUM -> collapsiumOnEntity(target);
                        default -> {
                        }
                }
        }

        /**
         * Returns a new list of the entity's active effects with the three wildcards left out, so
         * no wildcard acts on another.
         */
        private static List<MobEffectInstance> ordinaryEffects(LivingEntity target) {
                List<MobEffectInstance> out = new ArrayList<>();
                for (MobEffectInstance instance : target.getActiveEffects()) {
                        ResourceLocation key =
                                BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value());
                        String id = key == null ? "" : key.toString();
                        if (!SEPARATIUM.equals(id) && !MIMICIUM.equals(id)
                                        && !COLLAPSIUM.equals(id)) {
                                out.add(instance);
                        }
                }
                return out;
        }

        /** Splits each compound effect into its component effects. */
        private static void separatiumOnEntity(LivingEntity target) {
                // The wildcard is removed first so it never takes part in its own action. The loop
                // then works over a snapshot, so removing and adding effects on the entity does
                // not disturb the iteration.
                target.removeEffect(effectHolder(SEPARATIUM));
                for (MobEffectInstance instance : new ArrayList<>(ordinaryEffects(target))) {
                        ResourceLocation key = BuiltInRegistries.MOB_EFFECT.getKey(
                                instance.getEffect().value());
                        if (key == null) {
                                continue;
                        }
                        String id = key.toString();
                        // The first reaction whose result matches this effect wins. The compound
                        // is removed, and each part is added with the compound's remaining
                        // duration and the part's amplifier. Parts whose ids are not registered
                        // are skipped, and effects with no matching reaction stay as they are.
                        for (PotionReaction reaction : PotionReactionRegistry.all()) {
                                if (!reaction.result().toString().equals(id)) {
                                        continue;
                                }
                                target.removeEffect(instance.getEffect());
                                for (PotionReaction.Part part : reaction.parts()) {
                                        Holder<MobEffect> component = effectHolder(part.effectId());
                                        if (component != null) {
                                                target.addEffect(new MobEffectInstance(component,
                                                        instance.getDuration(), part.amplifier()));
                                        }
                                }
                                break;
                        }
                }
        }

        /** +50% timers (capped), with a 100-tick cooldown. */
        private static void mimiciumOnEntity(LivingEntity target) {
                target.removeEffect(effectHolder(MIMICIUM));
                // A missing key reads as 0, so the first use on an entity passes the check.
                long now = target.level().getGameTime();
                CompoundTag data = target.getPersistentData();
                if (now < data.getLong(MIMIC_COOLDOWN_KEY)) {
                        return;
                }
                // The next allowed time is stored before any timer changes; for example, a use at
                // time 1000 blocks further uses until 1100.
                data.putLong(MIMIC_COOLDOWN_KEY, now + MIMIC_COOLDOWN_TICKS);
                for (MobEffectInstance instance : new ArrayList<>(ordinaryEffects(target))) {
                        if (instance.isInfiniteDuration()) {
                                continue;
                        }
                        // Adds half the remaining time, rounded down, then caps the result. For
                        // example, 600 becomes 900, and 20000 would be 30000 but is capped to
                        // 24000. A 1-tick effect, or one already at the cap, gains nothing and is
                        // skipped.
                        int restored = Math.min(MIMIC_MAX_DURATION,
                                instance.getDuration() + instance.getDuration() / 2);
                        if (restored <= instance.getDuration()) {
                                continue;
                        }
                        // The effect is re-added with the longer time, keeping its amplifier and
                        // its ambient, visible and icon flags.
                        target.addEffect(new MobEffectInstance(instance.getEffect(), restored,
                                instance.getAmplifier(), instance.isAmbient(), instance.isVisible(),
                                instance.showIcon()));
                }
        }

        /** Keeps one random effect. */
        private static void collapsiumOnEntity(LivingEntity target) {
                target.removeEffect(effectHolder(COLLAPSIUM));
                List<MobEffectInstance> ordinary = ordinaryEffects(target);
                // With zero or one ordinary effect there is nothing to drop.
                if (ordinary.size() <= 1) {
                        return;
                }
                // A uniformly random index survives, and every other ordinary effect is removed.
                int keep = target.getRandom().nextInt(ordinary.size());
                for (int i = 0; i < ordinary.size(); i++) {
                        if (i != keep) {
                                target.removeEffect(ordinary.get(i).getEffect());
                        }
                }
        }

        /**
         * Returns null when the id does not parse or is not registered, so callers must check the
         * result before using it.
         */
        private static Holder<MobEffect> effectHolder(String id) {
                ResourceLocation location = ResourceLocation.tryParse(id);
                if (location == null) {
                        return null;
                }
                return BuiltInRegistries.MOB_EFFECT.getHolder(location).orElse(null);
        }

        /** Whether the payload's composition holds a wildcard effect. */
        public static boolean containsWildcard(CompoundTag data) {
                // A null or empty tag, or one without a readable composition, has no wildcard.
                if (data == null || data.isEmpty()) {
                        return false;
                }
                java.util.Optional<MixedPotionComposition> comp =
                        MixedPotionData.readComposition(data);
                if (comp.isEmpty()) {
                        return false;
                }
                for (MixedPotionComposition.Entry entry : comp.get().entries()) {
                        if (isWildcardId(entry.effectId())) {
                                return true;
                        }
                }
                return false;
        }

        private static boolean isWildcardId(String effectId) {
                return SEPARATIUM.equals(effectId)
                                || MIMICIUM.equals(effectId)
                                || COLLAPSIUM.equals(effectId);
        }

        /**
         * Applies wildcard transforms inside a single payload, absorbing the
         * wildcard entries. Dormant payloads are left as they are; catalyst_kind
         * stays untouched, only the composition changes.
         */
        public static CompoundTag resolveWithinMix(CompoundTag data) {
                // The input object is returned unchanged for null, empty or dormant data, and when
                // the composition cannot be read.
                if (data == null || data.isEmpty() || TriggerBlockData.isDormant(data)) {
                        return data;
                }
                java.util.Optional<MixedPotionComposition> read =
                        MixedPotionData.readComposition(data);
                if (read.isEmpty()) {
                        return data;
                }
                MixedPotionComposition comp = read.get();
                boolean changed = false;
                // Each round absorbs one wildcard entry. The cap of 8 rounds bounds the loop even
                // if a transform keeps producing wildcards.
                for (int rounds = 0; rounds < 8; rounds++) {
                        List<MixedPotionComposition.Entry> entries = comp.entries();
                        MixedPotionComposition.Entry wildcard = null;
                        // Priority is fixed: separatium before mimicium before collapsium,
                        // whatever order the entries are in.
                        for (String id : List.of(SEPARATIUM, MIMICIUM, COLLAPSIUM)) {
                                for (MixedPotionComposition.Entry entry : entries) {
                                        if (id.equals(entry.effectId())) {
                                                wildcard = entry;
                                                break;
                                        }
                                }
                                if (wildcard != null) {
                                        break;
                                }
                        }
                        // Stops when no wildcard remains, or when the wildcard is the only entry
                        // and has nothing to act on.
                        if (wildcard == null || entries.size() <= 1) {
                                break;
                        }
                        List<MixedPotionComposition.Entry> rest = new ArrayList<>();
                        for (MixedPotionComposition.Entry entry : entries) {
                                if (entry != wildcard) {
                                        rest.add(entry);
                                }
                        }
                        // Total volume and water are carried into each transform unchanged.
                        int total = comp.totalVolumeMb();
                        int water = comp.waterMb();
                        java.util.Optional<MixedPotionComposition> next = switch (wildcard.effectId()) {
                                case SEPARATIUM -> separateWithin(rest, total, water);
                                // Mimicium keeps the other entries as they are, so its only effect
                                // is that the wildcard entry is absorbed.
                                case MIMICIUM -> MixedPotionComposition.of(rest, total, water);
                                case COLLAPSIUM -> collapseWithin(rest, total, water);
                                default -> java.util.Optional.<MixedPotionComposition>empty();
                        };
                        // An empty result ends the loop, but the composition from earlier
                        // successful rounds is kept and still written out.
                        if (next.isEmpty()) {
                                break;
                        }
                        comp = next.get();
                        changed = true;
                }
                if (!changed) {
                        // The same instance is returned when nothing changed, so callers can
                        // detect a no-op by identity.
                        return data;
                }
                // Bottle type, gas type, impurity and catalyst kind are copied from the input, and
                // only the composition is replaced.
                CompoundTag rebuilt = MixedPotionData.createPayload(
                        MixedPotionData.readBottleType(data),
                        comp,
                        MixedPotionData.readGasType(data),
                        MixedPotionData.readImpure(data),
                        MixedPotionData.readCatalystKind(data));
                // When unwrap yields a different tag than the input, the input is treated as
                // wrapped and the rebuilt payload is wrapped to match; otherwise the bare payload
                // is returned.
                return MixedPotionData.unwrap(data) != data
                        ? MixedPotionData.wrap(rebuilt)
                        : rebuilt;
        }

        private static java.util.Optional<MixedPotionComposition> separateWithin(
                        List<MixedPotionComposition.Entry> rest, int total, int water) {
                // Entries without a reaction, or whose reaction has no parts, are kept as they
                // are. Each compound entry is replaced by its parts.
                List<MixedPotionComposition.Entry> parts = new ArrayList<>();
                for (MixedPotionComposition.Entry entry : rest) {
                        PotionReaction reaction = reactionFor(entry.effectId());
                        if (reaction == null || reaction.parts().isEmpty()) {
                                parts.add(entry);
                                continue;
                        }
                        int totalCount = 0;
                        for (PotionReaction.Part part : reaction.parts()) {
                                totalCount += Math.max(1, part.count());
                        }
                        for (PotionReaction.Part part : reaction.parts()) {
                                // Splits the entry's volume by part count, treating counts below 1
                                // as 1 and rounding down with a floor of 1 mb. For example, 300 mb
                                // with counts 2 and 1 gives 200 and 100. Each part takes the
                                // entry's duration as both its current and base duration and is
                                // marked uncapped.
                                int share = Math.max(1,
                                        (entry.amountMb() * Math.max(1, part.count()))
                                                        / totalCount);
                                parts.add(new MixedPotionComposition.Entry(part.effectId(),
                                        part.amplifier(), entry.durationTicks(), share,
                                        entry.durationTicks(), false));
                        }
                }
                return MixedPotionComposition.of(parts, total, water);
        }

        private static java.util.Optional<MixedPotionComposition> collapseWithin(
                        List<MixedPotionComposition.Entry> rest, int total, int water) {
                // The hash mixes the total volume with each entry's id String hash and its amount.
                // floorMod keeps the index in range even when the int arithmetic overflows to a
                // negative value.
                int hash = total;
                for (MixedPotionComposition.Entry entry : rest) {
                        hash = hash * 31 + entry.effectId().hashCode() + entry.amountMb();
                }
                MixedPotionComposition.Entry chosen =
                        rest.get(Math.floorMod(hash, rest.size()));
                // The chosen entry takes all of the non-water volume, with at least 1 mb.
                MixedPotionComposition.Entry one = new MixedPotionComposition.Entry(
                        chosen.effectId(), chosen.amplifier(), chosen.durationTicks(),
                        Math.max(1, total - water), chosen.baseDurationTicks(), chosen.capped());
                return MixedPotionComposition.of(List.of(one), total, water);
        }

        /**
         * Matches either the reaction result's full id or its path under the create_potioneering
         * namespace. The first match in registry order is returned, or null when none matches.
         */
        private static PotionReaction reactionFor(String effectId) {
                for (PotionReaction candidate : PotionReactionRegistry.all()) {
                        if (effectId.equals("create_potioneering:" + candidate.result().getPath())
                                        || effectId.equals(candidate.result().toString())) {
                                return candidate;
                        }
                }
                return null;
        }

        /**
         * The first wildcard in entry order decides the kind, unlike the fixed priority in
         * resolveWithinMix. Returns null for a null composition or when no wildcard is present.
         */
        private static Kind kindOf(MixedPotionComposition comp) {
                if (comp == null) {
                        return null;
                }
                for (MixedPotionComposition.Entry entry : comp.entries()) {
                        switch (entry.effectId()) {
                                case SEPARATIUM:
                                        return Kind.SEPARATIUM;
                                case MIMICIUM:
                                        return Kind.MIMICIUM;
                                case COLLAPSIUM:
                                        return Kind.COLLAPSIUM;
                                default:
                        }
                }
                return null;
        }

        /**
         * Mixing merge rule. Exactly one operand must carry a wildcard;
         * its kind is applied to the other operand.
         */
        public static Optional<FluidStack> react(
                        FluidStack existing, FluidStack resource, int totalMb) {
                Optional<MixedPotionProcessor.Resolved> resolvedExisting =
                        CreatePotionFluidAccess.resolve(existing);
                Optional<MixedPotionProcessor.Resolved> resolvedResource =
                        CreatePotionFluidAccess.resolve(resource);
                // Both stacks must resolve as mixed potions; otherwise no wildcard merge happens.
                if (resolvedExisting.isEmpty() || resolvedResource.isEmpty()) {
                        return Optional.empty();
                }
                Kind existingKind = kindOf(resolvedExisting.get().composition());
                Kind resourceKind = kindOf(resolvedResource.get().composition());
                // True when both operands carry a wildcard or neither does; either way this rule
                // does not apply.
                if ((existingKind == null) == (resourceKind == null)) {
                        return Optional.empty();
                }
                Kind kind = existingKind != null ? existingKind : resourceKind;
                // The wildcard is applied to the operand that does not carry it.
                MixedPotionProcessor.Resolved target = existingKind != null
                                ? resolvedResource.get()
                                : resolvedExisting.get();
                return switch (kind) {
                        case SEPARATIUM -> separate(target, totalMb);
                        // Mimicium keeps the other operand's composition, rescaled to the merged
                        // volume, so the wildcard side contributes only volume.
                        case MIMICIUM -> result(target.bottleType(), target.gasType(),
                                target.composition().scaleToAmount(totalMb), totalMb);
                        case COLLAPSIUM -> collapse(target, totalMb);
                };
        }

        /** Keeps a single effect, picked by a deterministic hash. */
        private static Optional<FluidStack> collapse(
                        MixedPotionProcessor.Resolved target, int totalMb) {
                // An empty composition cannot collapse, so the merge rule does not apply.
                List<MixedPotionComposition.Entry> entries = target.composition().entries();
                if (entries.isEmpty()) {
                        return Optional.empty();
                }
                // Same hash as collapseWithin, but seeded with the merged volume. The chosen entry
                // takes all of totalMb, and no water amount is passed to the composition.
                int hash = totalMb;
                for (MixedPotionComposition.Entry entry : entries) {
                        hash = hash * 31 + entry.effectId().hashCode() + entry.amountMb();
                }
                MixedPotionComposition.Entry chosen =
                        entries.get(Math.floorMod(hash, entries.size()));
                MixedPotionComposition.Entry one = new MixedPotionComposition.Entry(
                        chosen.effectId(), chosen.amplifier(), chosen.durationTicks(),
                        totalMb, chosen.baseDurationTicks(), chosen.capped());
                return MixedPotionComposition.of(List.of(one), totalMb)
                        .flatMap(comp -> result(target.bottleType(), target.gasType(), comp, totalMb));
        }

        /** Splits a compound effect into its parts; single-effect payloads only. */
        private static Optional<FluidStack> separate(
                        MixedPotionProcessor.Resolved target, int totalMb) {
                List<MixedPotionComposition.Entry> entries = target.composition().entries();
                // Only a payload with exactly one entry is split; any other count declines the
                // merge.
                if (entries.size() != 1) {
                        return Optional.empty();
                }
                String resultEffect = entries.get(0).effectId();
                long sourceDuration = entries.get(0).durationTicks();
                PotionReaction reaction = null;
                // Same two-way id match as reactionFor; the first matching reaction is used.
                for (PotionReaction candidate : PotionReactionRegistry.all()) {
                        if (resultEffect.equals("create_potioneering:" + candidate.result().getPath())
                                        || resultEffect.equals(candidate.result().toString())) {
                                reaction = candidate;
                                break;
                        }
                }
                if (reaction == null || reaction.parts().isEmpty()) {
                        return Optional.empty();
                }
                int totalCount = 0;
                for (PotionReaction.Part part : reaction.parts()) {
                        totalCount += Math.max(1, part.count());
                }
                List<MixedPotionComposition.Entry> parts = new ArrayList<>();
                for (PotionReaction.Part part : reaction.parts()) {
                        // For example, 1000 mb with counts 3 and 1 gives shares of 750 and 250.
                        // Counts below 1 are treated as 1, and each share is at least 1 mb.
                        int share = Math.max(1, (totalMb * Math.max(1, part.count())) / totalCount);
                        parts.add(new MixedPotionComposition.Entry(part.effectId(),
                                part.amplifier(), sourceDuration, share, sourceDuration, false));
                }
                // If the composition cannot be built, the empty result means the merge is
                // declined.
                return MixedPotionComposition.of(parts, totalMb)
                        .flatMap(comp -> result(target.bottleType(), target.gasType(), comp, totalMb));
        }

        private static Optional<FluidStack> result(
                        BottleType bottleType,
                        GasType gasType,
                        MixedPotionComposition comp,
                        int totalMb) {
                // The payload is always wrapped and is built from only bottle type, composition
                // and gas type.
                CompoundTag wrapped = MixedPotionData.wrap(
                        MixedPotionData.createPayload(bottleType, comp, gasType));
                return Optional.of(NeoForgeFluidStackAdapter.mixedPotionStack(totalMb, wrapped));
        }
}
