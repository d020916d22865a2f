/*
 * Holds a gel's contents as effect entries with percentage shares, and builds, shows and converts
 * them. fromEntries turns raw per-effect millibucket amounts into shares in 10% steps that are
 * nudged toward a total of 100. The item code reads colorArgb, abbreviation, tooltip and hasVeil,
 * while applicationEntries and fluidEntries turn shares back into composition entries. Their
 * durations come from a lazily built, lock-guarded map of vanilla potion durations that all
 * instances share. CODEC and STREAM_CODEC carry the data to saved data and to the network.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.PotionEffects;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;

/**
 * Gel contents: a list of effects with percentage shares in 10% steps,
 * each with its amplifier.
 */
public record GelData(List<GelEntry> entries) {

    public record GelEntry(String effectId, int sharePct, int amplifier) {
        /**
         * Saved data may omit "amplifier"; it then reads as 0, while "effect" and "share" must be
         * present.
         */
        public static final Codec<GelEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("effect").forGetter(GelEntry::effectId),
                Codec.INT.fieldOf("share").forGetter(GelEntry::sharePct),
                Codec.INT.optionalFieldOf("amplifier", 0).forGetter(GelEntry::amplifier)
        ).apply(i, GelEntry::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, GelEntry> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, GelEntry::effectId,
                        ByteBufCodecs.VAR_INT, GelEntry::sharePct,
                        ByteBufCodecs.VAR_INT, GelEntry::amplifier,
                        GelEntry::new);
    }

    public static final Codec<GelData> CODEC =
            GelEntry.CODEC.listOf().xmap(GelData::new, GelData::entries);

    /**
     * The network form sends the entry list field by field, so both sides must use the same entry
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GelData> STREAM_CODEC =
            GelEntry.STREAM_CODEC.apply(ByteBufCodecs.list())
                    .map(GelData::new, GelData::entries);

    /** Build gel data from arbitrary per-effect amounts: normalize + snap to 10% steps. */
    public static GelData fromEntries(List<MixedPotionComposition.Entry> raw) {
        // Duplicate effect ids merge here: their amounts add up and the highest amplifier wins.
        Map<String, long[]> byId = new HashMap<>(); // effectId -> [totalMb, maxAmp]
        for (MixedPotionComposition.Entry entry : raw) {
            long[] agg = byId.computeIfAbsent(entry.effectId(), k -> new long[2]);
            // Zero or negative amounts still count as 1 mb, so every listed effect has some
            // weight.
            agg[0] += Math.max(1, entry.amountMb());
            agg[1] = Math.max(agg[1], entry.amplifier());
        }
        // If raw is empty, total is 0; Math.max(1, total) below keeps the division defined, and
        // the result is an empty GelData.
        long total = byId.values().stream().mapToLong(a -> a[0]).sum();
        List<GelEntry> out = new ArrayList<>();
        for (var e : byId.entrySet()) {
            // The share is rounded to the nearest 10%: 300, 150 and 50 mb of a 500 mb total give
            // 60, 30 and 10. Equal thirds each give round(3.33)=3, so 30.
            int pct = (int) Math.round(
                    (double) e.getValue()[0] * 100.0 / Math.max(1, total) / 10.0) * 10;
            // Effects that round below 10% are dropped.
            if (pct >= 10) {
                out.add(new GelEntry(e.getKey(), pct, (int) e.getValue()[1]));
            }
        }
        // This happens when every effect rounds to 0, for example thirty equal effects at 3.3%
        // each; the largest amount then takes all 100%.
        if (out.isEmpty() && !byId.isEmpty()) {
            // Degenerate input (e.g. only trace amounts): keep the dominant effect.
            var best = byId.entrySet().stream()
                    .max(Comparator.comparingLong(e -> e.getValue()[0])).orElseThrow();
            out.add(new GelEntry(best.getKey(), 100, (int) best.getValue()[1]));
        }
        // The sort puts the largest share first and breaks ties by id, so the nudging below and
        // the abbreviation follow a fixed order.
        out.sort(Comparator.comparingInt((GelEntry g) -> -g.sharePct())
                .thenComparing(GelEntry::effectId));
        // Rounding may leave the total off; nudge entries in turn, largest first, toward 100.
        int sum = out.stream().mapToInt(GelEntry::sharePct).sum();
        int fix = 0;
        // Three equal thirds sum to 90; the first entry is raised to 40 and the loop ends at 100.
        while (sum != 100 && !out.isEmpty()) {
            GelEntry g = out.get(fix % out.size());
            int corrected = g.sharePct() + (sum < 100 ? 10 : -10);
            // A share is never lowered below 10, so a step that would do so is skipped and the
            // loop moves on to the next entry.
            if (corrected >= 10) {
                out.set(fix % out.size(), new GelEntry(g.effectId(), corrected, g.amplifier()));
                sum = sum + (sum < 100 ? 10 : -10);
            }
            // After 65 steps the loop stops, even if the sum is still not 100; for example, twenty
            // 10% entries cannot be lowered.
            if (++fix > 64) break;
        }
        return new GelData(List.copyOf(out));
    }

    /** Composite tint: each effect's native color weighted by its share. */
    public int colorArgb() {
        double r = 0;
        double g = 0;
        double b = 0;
        int totalShare = 0;
        // The channels are averaged, weighted by share: a 50% red 0xFF0000 and a 50% blue 0x0000FF
        // give 0xFF7F007F.
        for (GelEntry entry : entries) {
            MobEffect effect = BuiltInRegistries.MOB_EFFECT
                    .get(ResourceLocation.parse(entry.effectId()));
            // An effect missing from the registry is tinted with this fixed fallback color.
            int col = effect != null ? effect.getColor() : 0x385DC6;
            r += ((col >> 16) & 0xFF) * entry.sharePct();
            g += ((col >> 8) & 0xFF) * entry.sharePct();
            b += (col & 0xFF) * entry.sharePct();
            totalShare += entry.sharePct();
        }
        // With no entries there is nothing to average, so opaque white is returned.
        if (totalShare == 0) return 0xFFFFFFFF;
        return 0xFF000000
                | (((int) (r / totalShare)) << 16)
                | (((int) (g / totalShare)) << 8)
                | (int) (b / totalShare);
    }

    public boolean hasVeil() {
        for (GelEntry entry : entries) {
            // Only this one exact id counts, and it is compared as written, with no change of
            // case.
            if ("create_potioneering:veil".equals(entry.effectId())) return true;
        }
        return false;
    }

    /**
     * The first two letters of each effect's path in entry order, the first
     * upper-cased and the second lower-cased. A "v_" prefix is skipped.
     */
    public String abbreviation() {
        StringBuilder out = new StringBuilder();
        for (GelEntry entry : entries) {
            String path = ResourceLocation.parse(entry.effectId()).getPath();
            // The namespace is dropped and a leading "v_" is skipped: "minecraft:speed" then
            // "x:v_strength" give "SpSt".
            if (path.startsWith("v_")) path = path.substring(2);
            out.append(Character.toUpperCase(path.charAt(0)));
            if (path.length() > 1) out.append(Character.toLowerCase(path.charAt(1)));
        }
        return out.toString();
    }

    /** Tooltip lines: share, effect name and potency of each entry. */
    public List<Component> tooltip() {
        List<Component> lines = new ArrayList<>();
        for (GelEntry entry : entries) {
            MobEffect effect = BuiltInRegistries.MOB_EFFECT
                    .get(ResourceLocation.parse(entry.effectId()));
            Component name = effect != null
                    ? Component.translatable(effect.getDescriptionId())
                    : Component.literal(entry.effectId());
            MutableComponent line = Component.literal(entry.sharePct() + "% ").append(name);
            // Amplifier 0 adds no potency; amplifier 1 adds the vanilla "potion.potency.1" text.
            if (entry.amplifier() > 0) {
                line = line.append(" ").append(Component.translatable(
                        "potion.potency." + entry.amplifier()));
            }
            lines.add(line.withStyle(style -> style.withColor(0xB0A6D8)));
        }
        return lines;
    }

    // --- conversions ------------------------------------------------------

    /**
     * Effect entries with each duration set to the native duration times the
     * share; instant effects get no duration.
     */
    public List<MixedPotionComposition.Entry> applicationEntries() {
        return applicationEntries(1f);
    }

    /** Like {@link #applicationEntries()} but every duration is scaled. */
    public List<MixedPotionComposition.Entry> applicationEntries(float durationScale) {
        return applicationEntries(durationScale, 1f);
    }

    /** Effect entries with scaled durations and amounts scaled from the shares. */
    public List<MixedPotionComposition.Entry> applicationEntries(
            float durationScale, float amountScale) {
        List<MixedPotionComposition.Entry> out = new ArrayList<>();
        for (GelEntry entry : entries) {
            // The native duration is scaled by the share before durationScale: 3600 ticks at 30%
            // give 1080, and a scale of 0.5 gives 540. Instant effects get 0, and any other effect
            // gets at least 1 tick.
            long duration = PotionEffects.isInstant(entry.effectId()) ? 0
                    : Math.max(1, (long) ((long) nativeDuration(entry.effectId())
                            * entry.sharePct() / 100L * durationScale));
            // The amount is the share times amountScale, rounded, with a floor of 1; 30% at scale
            // 0.5 gives 15.
            int amount = Math.max(1, Math.round(entry.sharePct() * amountScale));
            out.add(new MixedPotionComposition.Entry(
                    entry.effectId(), entry.amplifier(), duration, amount));
        }
        return out;
    }

    /**
     * Potion-fluid entries: each effect's share becomes the amount, its
     * duration the native duration times the share (100 for instants).
     */
    public List<MixedPotionComposition.Entry> fluidEntries() {
        List<MixedPotionComposition.Entry> out = new ArrayList<>();
        for (GelEntry entry : entries) {
            // Instant effects get a fixed duration of 100 here, unlike the 0 given by
            // applicationEntries.
            long duration = PotionEffects.isInstant(entry.effectId()) ? 100
                    : Math.max(1, (long) nativeDuration(entry.effectId())
                            * entry.sharePct() / 100L);
            out.add(new MixedPotionComposition.Entry(
                    entry.effectId(), entry.amplifier(), duration, Math.max(1, entry.sharePct())));
        }
        return out;
    }

    /**
     * Built once on first use and shared by every GelData; it is read and written only under its
     * own lock.
     */
    private static final Map<String, Integer> NATIVE_DURATION = new HashMap<>();

    /**
     * Native potion duration of an effect in ticks. Plain potions are read
     * first, then the long/strong variants fill in effects not yet seen.
     * Unknown effects fall back to 1200 ticks.
     */
    private static int nativeDuration(String effectId) {
        synchronized (NATIVE_DURATION) {
            // The map is filled only while it is empty; if the registry yields no effects, it is
            // rebuilt on each call.
            if (NATIVE_DURATION.isEmpty()) {
                for (boolean plainOnly : new boolean[]{true, false}) {
                    for (Potion potion : BuiltInRegistries.POTION) {
                        ResourceLocation key = BuiltInRegistries.POTION.getKey(potion);
                        if (key == null) continue;
                        String path = key.getPath();
                        boolean variant = path.startsWith("long_") || path.startsWith("strong_");
                        // The first pass reads only plain potions and the second only
                        // long_/strong_ variants, so putIfAbsent keeps the plain duration whenever
                        // one exists.
                        if (plainOnly == variant) continue;
                        for (MobEffectInstance e : potion.getEffects()) {
                            ResourceLocation fx = BuiltInRegistries.MOB_EFFECT
                                    .getKey(e.getEffect().value());
                            if (fx != null) {
                                // Keys are lower-cased here and at lookup, so ids that differ only
                                // in case meet.
                                NATIVE_DURATION.putIfAbsent(
                                        fx.toString().toLowerCase(Locale.ROOT),
                                        e.getDuration());
                            }
                        }
                    }
                }
            }
            // Effects with no vanilla potion default to 1200 ticks.
            return NATIVE_DURATION.getOrDefault(effectId.toLowerCase(Locale.ROOT), 1200);
        }
    }
}
