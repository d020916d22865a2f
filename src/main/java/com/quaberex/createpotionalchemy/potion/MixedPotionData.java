/*
 * Converts a mixed potion's bottle type, normalized composition, gas type, impurity flag and
 * catalyst into an NBT compound, and reads each of them back. createPayload builds a flat payload,
 * and wrap nests a copy of it under ROOT_KEY. Every reader first calls unwrap, so it accepts
 * either the wrapped root or the bare payload. The water, gas, impure, catalyst, sources and
 * capped fields are written only when they differ from their defaults, and readers fall back to
 * those defaults when a key is absent. readComposition and readSources rebuild what
 * createCompositionTag and createSourcesTag write.
 */
package com.quaberex.createpotionalchemy.potion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class MixedPotionData {
    public static final String ROOT_KEY = "mixed_potion";
    private MixedPotionData() {}

    /**
     * This overload and the next two chain into the full version, supplying GasType.REGULAR, then
     * not impure, then CatalystKind.NONE.
     */
    public static CompoundTag createPayload(BottleType bottleType, MixedPotionComposition composition) {
        return createPayload(bottleType, composition, GasType.REGULAR);
    }

    public static CompoundTag createPayload(BottleType bottleType, MixedPotionComposition composition, GasType gasType) {
        return createPayload(bottleType, composition, gasType, false);
    }

    public static CompoundTag createPayload(
            BottleType bottleType, MixedPotionComposition composition, GasType gasType, boolean impure) {
        return createPayload(bottleType, composition, gasType, impure, CatalystKind.NONE);
    }

    public static CompoundTag createPayload(
            BottleType bottleType,
            MixedPotionComposition composition,
            GasType gasType,
            boolean impure,
            CatalystKind catalyst
    ) {
        // Everything stored below, including color, name, total volume, water and entries, comes
        // from the normalized form, not from the raw argument.
        MixedPotionComposition normalized = composition.normalized();
        CompoundTag data = new CompoundTag();
        data.putString("bottle_type", bottleType.serializedName());
        data.putInt("color", normalized.color());
        data.putString("name", normalized.displayName());
        data.putInt("total_mb", normalized.totalVolumeMb());
        // A zero or negative water amount is not written, and readComposition reads a missing
        // water_mb as 0.
        if (normalized.waterMb() > 0) {
            data.putInt("water_mb", normalized.waterMb());
        }
        // A null gas type and REGULAR both write nothing, so readGasType receives null for either
        // case.
        if (gasType != null && gasType != GasType.REGULAR) {
            data.putString("gas_type", gasType.serializedName());
        }
        if (impure) {
            data.putBoolean("impure", true);
        }
        if (catalyst != null && catalyst != CatalystKind.NONE) {
            data.putString("catalyst", catalyst.serializedName());
        }
        // The composition list is always written, even when it is empty, because its presence is
        // what isMixedPotion tests.
        data.put("composition", createCompositionTag(normalized));
        if (!normalized.sources().isEmpty()) {
            data.put("sources", createSourcesTag(normalized.sources()));
        }
        return data;
    }

    /**
     * Passes null when the key is missing or is not a string, which leaves the choice of fallback
     * to CatalystKind.bySerializedNameOrDefault.
     */
    public static CatalystKind readCatalystKind(CompoundTag data) {
        CompoundTag payload = unwrap(data);
        return CatalystKind.bySerializedNameOrDefault(
                payload.contains("catalyst", Tag.TAG_STRING) ? payload.getString("catalyst") : null);
    }

    public static GasType readGasType(CompoundTag data) {
        CompoundTag payload = unwrap(data);
        return GasType.bySerializedNameOrDefault(
                payload.contains("gas_type", Tag.TAG_STRING) ? payload.getString("gas_type") : null);
    }

    /**
     * A missing key reads as false, which matches createPayload writing the flag only when it is
     * true.
     */
    public static boolean readImpure(CompoundTag data) {
        return unwrap(data).getBoolean("impure");
    }

    /**
     * The payload is copied, so later changes to the caller's payload do not reach the returned
     * root.
     */
    public static CompoundTag wrap(CompoundTag payload) {
        CompoundTag root = new CompoundTag();
        root.put(ROOT_KEY, payload.copy());
        return root;
    }

    /**
     * A tag with no compound under ROOT_KEY is treated as an already unwrapped payload.
     */
    public static CompoundTag unwrap(CompoundTag data) {
        if (data.contains(ROOT_KEY, Tag.TAG_COMPOUND)) {
            return data.getCompound(ROOT_KEY);
        }
        return data;
    }

    /**
     * A tag counts as a mixed potion exactly when its payload has a composition list.
     */
    public static boolean isMixedPotion(CompoundTag data) {
        return readComposition(data).isPresent();
    }

    /**
     * Any stored name that bySerializedName does not resolve falls back to BottleType.REGULAR.
     */
    public static BottleType readBottleType(CompoundTag data) {
        CompoundTag payload = unwrap(data);
        return BottleType.bySerializedName(payload.getString("bottle_type")).orElse(BottleType.REGULAR);
    }

    public static Optional<MixedPotionComposition> readComposition(CompoundTag data) {
        CompoundTag payload = unwrap(data);
        if (!payload.contains("composition", Tag.TAG_LIST)) {
            return Optional.empty();
        }

        // A missing total_mb defaults to 1,000,000. That value also becomes the amount of any
        // entry that lacks amount_mb.
        int volume = payload.contains("total_mb", Tag.TAG_INT) ? payload.getInt("total_mb") : 1_000_000;
        int waterMb = payload.contains("water_mb", Tag.TAG_INT) ? payload.getInt("water_mb") : 0;
        ListTag compositionTag = payload.getList("composition", Tag.TAG_COMPOUND);
        List<MixedPotionComposition.Entry> components = new ArrayList<>();
        for (int i = 0; i < compositionTag.size(); i = i + 1) {
            CompoundTag entry = compositionTag.getCompound(i);
            // Each entry with no base_duration_ticks reuses its duration_ticks. capped is true
            // only when it is stored as a byte holding true, which is the form putBoolean writes.
            components.add(new MixedPotionComposition.Entry(
                    entry.getString("effect"),
                    entry.getInt("amplifier"),
                    entry.getLong("duration_ticks"),
                    entry.contains("amount_mb", Tag.TAG_INT) ? entry.getInt("amount_mb") : volume,
                    entry.contains("base_duration_ticks", Tag.TAG_LONG)
                            ? entry.getLong("base_duration_ticks")
                            : entry.getLong("duration_ticks"),
                    entry.contains("capped", Tag.TAG_BYTE) && entry.getBoolean("capped")
            ));
        }
        // Whether a composition is actually produced from these parts is decided by
        // MixedPotionComposition.of.
        return MixedPotionComposition.of(components, volume, waterMb, readSources(payload));
    }

    /**
     * Gives public access to the same list layout that createPayload stores under composition.
     */
    public static ListTag compositionTagFor(MixedPotionComposition composition) {
        return createCompositionTag(composition);
    }

    private static ListTag createCompositionTag(MixedPotionComposition composition) {
        ListTag compositionTag = new ListTag();
        // amount_mb and base_duration_ticks are always written, so a round trip through
        // readComposition never hits its fallbacks. capped is written only when it is true.
        for (MixedPotionComposition.Entry entry : composition.lots()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("effect", entry.effectId());
            entryTag.putInt("amplifier", entry.amplifier());
            entryTag.putLong("duration_ticks", entry.durationTicks());
            entryTag.putInt("amount_mb", entry.amountMb());
            entryTag.putLong("base_duration_ticks", entry.baseDurationTicks());
            if (entry.capped()) {
                entryTag.putBoolean("capped", true);
            }
            compositionTag.add(entryTag);
        }
        return compositionTag;
    }

    /**
     * Returns an empty immutable list when there is no sources list. A component with no amount_mb
     * takes its source lot's amount_mb instead.
     */
    static List<MixedPotionComposition.SourceLot> readSources(CompoundTag payload) {
        if (!payload.contains("sources", Tag.TAG_LIST)) {
            return List.of();
        }

        ListTag sourcesTag = payload.getList("sources", Tag.TAG_COMPOUND);
        List<MixedPotionComposition.SourceLot> sources = new ArrayList<>();
        for (int i = 0; i < sourcesTag.size(); i = i + 1) {
            CompoundTag sourceTag = sourcesTag.getCompound(i);
            ListTag componentTag = sourceTag.getList("components", Tag.TAG_COMPOUND);
            List<MixedPotionComposition.Entry> components = new ArrayList<>();
            for (int j = 0; j < componentTag.size(); j = j + 1) {
                CompoundTag entry = componentTag.getCompound(j);
                components.add(new MixedPotionComposition.Entry(
                        entry.getString("effect"),
                        entry.getInt("amplifier"),
                        entry.getLong("duration_ticks"),
                        entry.contains("amount_mb", Tag.TAG_INT)
                                ? entry.getInt("amount_mb")
                                : sourceTag.getInt("amount_mb"),
                        entry.contains("base_duration_ticks", Tag.TAG_LONG)
                                ? entry.getLong("base_duration_ticks")
                                : entry.getLong("duration_ticks"),
                        entry.contains("capped", Tag.TAG_BYTE) && entry.getBoolean("capped")
                ));
            }
            sources.add(new MixedPotionComposition.SourceLot(
                    sourceTag.getString("potion"),
                    sourceTag.getInt("amount_mb"),
                    components
            ));
        }
        return sources;
    }

    /**
     * Writes the layout readSources expects: each source holds potion, amount_mb and a components
     * list of entries in the same form as the composition entries.
     */
    static ListTag createSourcesTag(List<MixedPotionComposition.SourceLot> sources) {
        ListTag sourcesTag = new ListTag();
        for (MixedPotionComposition.SourceLot source : sources) {
            CompoundTag sourceTag = new CompoundTag();
            sourceTag.putString("potion", source.potionId());
            sourceTag.putInt("amount_mb", source.amountMb());
            ListTag componentTag = new ListTag();
            for (MixedPotionComposition.Entry entry : source.components()) {
                CompoundTag entryTag = new CompoundTag();
                entryTag.putString("effect", entry.effectId());
                entryTag.putInt("amplifier", entry.amplifier());
                entryTag.putLong("duration_ticks", entry.durationTicks());
                entryTag.putInt("amount_mb", entry.amountMb());
                entryTag.putLong("base_duration_ticks", entry.baseDurationTicks());
                if (entry.capped()) {
                    entryTag.putBoolean("capped", true);
                }
                componentTag.add(entryTag);
            }
            sourceTag.put("components", componentTag);
            sourcesTag.add(sourceTag);
        }
        return sourcesTag;
    }
}
