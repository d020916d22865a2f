/*
 * Keeps a mixed potion's per-bottle payload in the stack's custom data component: an effect list,
 * an optional water share, optional source lots and an optional gas type, each under its own key.
 * Each writer copies the existing custom data tag, changes only its own key and sets a fresh
 * component, so other keys survive. Because write deletes the sources key, writeSources must run
 * after write, which is the order MixedPotionBottling uses. Readers fall back to an empty list, 0
 * or REGULAR when the stack, component or key is missing, and tooltipLines formats entries as
 * shares of a 250 mB bottle.
 */
package com.quaberex.createpotionalchemy.potion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Reads and writes the mixed-potion payload on a bottled potion stack.
 */
public final class MixedPotionBottleData {
    public static final String ROOT_KEY = "create_potioneering_bottle";
    private static final String WATER_KEY = "create_potioneering_water";
    private static final String SOURCES_KEY = "create_potioneering_sources";
    private static final String GAS_TYPE_KEY = "create_potioneering_gas_type";

    private MixedPotionBottleData() {
    }

    public static void write(ItemStack stack, List<MixedPotionComposition.Entry> entries) {
        write(stack, entries, 0);
    }

    /** Writes effects, the water share that traveled in the same filling, and drops any leftover sources tag. */
    public static void write(ItemStack stack, List<MixedPotionComposition.Entry> entries, int waterMb) {
        // Nothing is written for a null or empty stack or for no entries, so an earlier payload
        // stays in place rather than being cleared.
        if (stack == null || stack.isEmpty() || entries == null || entries.isEmpty())
            return;

        // Starting from a copy of the existing tag keeps keys written by other code, such as the
        // gas type or instant effects.
        CompoundTag custom = new CompoundTag();
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        if (existing != null)
            custom = existing.copyTag();

        ListTag list = new ListTag();
        // Largest amount first, with ties broken by effect id and then amplifier, so the same
        // entries always serialize in the same order; ids "a" and "b" at 100 mB each come before a
        // 50 mB entry, with "a" first.
        List<MixedPotionComposition.Entry> sorted = entries.stream()
                .sorted(Comparator.comparingInt(MixedPotionComposition.Entry::amountMb)
                        .reversed()
                .thenComparing(MixedPotionComposition.Entry::effectId)
                .thenComparingInt(MixedPotionComposition.Entry::amplifier))
                .toList();
        for (MixedPotionComposition.Entry entry : sorted) {
            CompoundTag tag = new CompoundTag();
            tag.putString("effect", entry.effectId());
            tag.putInt("amplifier", entry.amplifier());
            tag.putLong("duration_ticks", entry.durationTicks());
            tag.putInt("amount_mb", entry.amountMb());
            tag.putLong("base_duration_ticks", entry.baseDurationTicks());
            // The flag is stored only when true, and read treats a missing flag as false.
            if (entry.capped())
                tag.putBoolean("capped", true);
            list.add(tag);
        }

        custom.put(ROOT_KEY, list);
        // Zero or negative water removes the key, so a refilled bottle does not keep an old water
        // share.
        if (waterMb > 0)
            custom.putInt(WATER_KEY, waterMb);
        else
            custom.remove(WATER_KEY);
        // Sources here describe the previous contents; callers write fresh lots afterwards with
        // writeSources.
        custom.remove(SOURCES_KEY);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
    }

    /** Writes source lots, or removes the sources key when there are none. */
    public static void writeSources(ItemStack stack, List<MixedPotionComposition.SourceLot> sources) {
        if (stack == null || stack.isEmpty())
            return;

        CompoundTag custom = new CompoundTag();
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        if (existing != null)
            custom = existing.copyTag();

        if (sources == null || sources.isEmpty()) {
            custom.remove(SOURCES_KEY);
        } else {
            // The tag comes from MixedPotionData.createSourcesTag, and readSources wraps the
            // stored list under "sources" before handing it back, so both sides rely on that
            // shape.
            custom.put(SOURCES_KEY, MixedPotionData.createSourcesTag(sources));
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
    }

    /**
     * Rebuilds the composition from a stored bottle: its effects plus the stored water
     * share, with the volume taken as their sum (at least 1).
     */
    public static Optional<MixedPotionComposition> readComposition(ItemStack stack) {
        List<MixedPotionComposition.Entry> entries = read(stack);
        if (entries.isEmpty())
            return Optional.empty();
        int water = readWaterMb(stack);
        // Volume is water plus every non-negative amount: water 50 with entries of 100 and 100
        // gives 250; the floor of 1 keeps the volume positive when all amounts are 0.
        int volume = water;
        for (MixedPotionComposition.Entry entry : entries)
            volume += Math.max(0, entry.amountMb());
        return MixedPotionComposition.of(entries, Math.max(1, volume), water);
    }

    public static List<MixedPotionComposition.Entry> read(ItemStack stack) {
        if (stack == null || stack.isEmpty())
            return List.of();

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null)
            return List.of();

        CompoundTag custom = customData.copyTag();
        // NBT type 9 is a list; a key holding another tag type counts as absent.
        if (!custom.contains(ROOT_KEY, 9))
            return List.of();

        // Type 10 asks for a list of compounds.
        ListTag list = custom.getList(ROOT_KEY, 10);
        List<MixedPotionComposition.Entry> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            // Tags without a long (type 4) base duration fall back to the current duration, and
            // capped needs a byte (type 1) tag.
            entries.add(new MixedPotionComposition.Entry(
                    tag.getString("effect"),
                    tag.getInt("amplifier"),
                    tag.getLong("duration_ticks"),
                    tag.getInt("amount_mb"),
                    tag.contains("base_duration_ticks", 4) ? tag.getLong("base_duration_ticks") : tag.getLong("duration_ticks"),
                    tag.contains("capped", 1) && tag.getBoolean("capped")
            ));
        }
        return entries;
    }

    /**
     * Stores the gas type; REGULAR or null leaves the key absent.
     */
    public static void writeGasType(ItemStack stack, GasType gasType) {
        if (stack == null || stack.isEmpty())
            return;

        CompoundTag custom = new CompoundTag();
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        if (existing != null)
            custom = existing.copyTag();

        // REGULAR is not stored because readGasType turns a missing key back into REGULAR, so the
        // round trip still holds.
        if (gasType == null || gasType == GasType.REGULAR)
            custom.remove(GAS_TYPE_KEY);
        else
            custom.putString(GAS_TYPE_KEY, gasType.serializedName());

        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
    }

    /** A known gas name wins; no key & unknown keys mean REGULAR. */
    public static GasType readGasType(ItemStack stack) {
        CustomData customData = stack == null ? null : stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null)
            return GasType.REGULAR;
        CompoundTag custom = customData.copyTag();
        // Type 8 is a string tag; an unknown name also resolves to REGULAR.
        if (!custom.contains(GAS_TYPE_KEY, 8))
            return GasType.REGULAR;
        return GasType.bySerializedNameOrDefault(custom.getString(GAS_TYPE_KEY));
    }

    public static boolean has(ItemStack stack) {
        CustomData customData = stack == null ? null : stack.get(DataComponents.CUSTOM_DATA);
        // Only the presence of the effect list is checked, so an empty list still counts.
        return customData != null && customData.copyTag().contains(ROOT_KEY, 9);
    }

    /** Millibuckets of water stored with the effects; 0 when absent. */
    public static int readWaterMb(ItemStack stack) {
        CustomData customData = stack == null ? null : stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null)
            return 0;
        CompoundTag custom = customData.copyTag();
        // Type 3 is an int tag; a negative stored value reads as 0.
        return custom.contains(WATER_KEY, 3) ? Math.max(0, custom.getInt(WATER_KEY)) : 0;
    }

    public static List<MixedPotionComposition.SourceLot> readSources(ItemStack stack) {
        CustomData customData = stack == null ? null : stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null)
            return List.of();

        CompoundTag custom = customData.copyTag();
        if (!custom.contains(SOURCES_KEY, 9))
            return List.of();

        CompoundTag payload = new CompoundTag();
        // Rewrapping under "sources" gives MixedPotionData.readSources the same payload shape that
        // createSourcesTag produced.
        payload.put("sources", custom.getList(SOURCES_KEY, 10));
        return MixedPotionData.readSources(payload);
    }

    public static List<Component> tooltipLines(List<MixedPotionComposition.Entry> entries) {
        return tooltipLines(entries, 0);
    }

    /**
     * One line per effect showing its percentage share of a 250 mB bottle, followed by
     * a water line in its own color when waterMb is positive.
     */
    public static List<Component> tooltipLines(List<MixedPotionComposition.Entry> entries, int waterMb) {
        if (entries == null || entries.isEmpty())
            return List.of();

        List<Component> lines = new ArrayList<>();
        for (MixedPotionComposition.Entry entry : entries) {
            Component name = PotionEffects.displayName(entry.effectId())
                    .orElseGet(() -> Component.literal(entry.effectId()));
            // Shares are computed against a fixed 250 mB, not the bottle's actual size.
            lines.add(Component.literal("  ")
                    .append(Component.literal(MixedPotionInstantEffects.percentShare(entry.amountMb(),
                            250) + " "))
                    .append(name)
                    .append(Component.literal(effectSuffix(entry)))
                    .withStyle(ChatFormatting.GREEN));
        }
        // The water line is added only for a positive share and gets its own color.
        if (waterMb > 0)
            lines.add(Component.literal("  ")
                    .append(Component.literal(MixedPotionInstantEffects.percentShare(waterMb,
                            250) + " Water"))
                    .withStyle(ChatFormatting.AQUA));
        return lines;
    }

    /** Roman level, then instant power text for instant effects or duration for timed ones, plus " (Max)" when capped. */
    private static String effectSuffix(MixedPotionComposition.Entry entry) {
        // Amplifier 0 shows as level roman(1).
        String suffix = " " + MixedPotionInstantEffects.roman(entry.amplifier() + 1);
        if (PotionEffects.isInstant(entry.effectId())) {
            return suffix + MixedPotionInstantEffects.instantPowerText(new MixedPotionInstantEffects.InstantEntry(
                    entry.effectId(), entry.amplifier(), entry.amountMb())) + maxSuffix(entry);
        }
        // Timed effects show their duration, while instant ones show power text instead.
        return suffix + " - " + formatTicks(entry.durationTicks()) + maxSuffix(entry);
    }

    private static String maxSuffix(MixedPotionComposition.Entry entry) {
        return entry.capped() ? " (Max)" : "";
    }

    private static String formatTicks(long ticks) {
        // Leftover ticks below a second are dropped: 2450 ticks is 122 seconds, shown as "2:02".
        long seconds = ticks / 20L;
        return String.format("%d:%02d", seconds / 60L, seconds % 60L);
    }

}
