/*
 * Holds everything needed to rebuild a carried slime: kind, size, color, shiny ordinal, generation
 * and imbue tag. It travels as an item data component, with one codec for saving and one for
 * network sync. It also supplies the item's display text.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A slime packed for travel: its kind, size, color, shiny variant, generation and imbue data.
 */
public record CarriedSlimeData(
        boolean magma,
        int size,
        int color,
        int shiny,
        int generation,
        CompoundTag imbue  // imbue data of the slime
) {
    /**
     * Saved form keyed by field name; every field is required, so a saved entry missing one fails
     * to decode.
     */
    public static final Codec<CarriedSlimeData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("magma").forGetter(CarriedSlimeData::magma),
            Codec.INT.fieldOf("size").forGetter(CarriedSlimeData::size),
            Codec.INT.fieldOf("color").forGetter(CarriedSlimeData::color),
            Codec.INT.fieldOf("shiny").forGetter(CarriedSlimeData::shiny),
            Codec.INT.fieldOf("generation").forGetter(CarriedSlimeData::generation),
            CompoundTag.CODEC.fieldOf("imbue").forGetter(CarriedSlimeData::imbue)
    ).apply(instance, CarriedSlimeData::new));

    /**
     * Network form in constructor order. Color is a fixed four-byte int, since ARGB values with a
     * high alpha are negative and would take the full five bytes as a varint. Size, shiny and
     * generation are small numbers and stay varints.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CarriedSlimeData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, CarriedSlimeData::magma,
            ByteBufCodecs.VAR_INT, CarriedSlimeData::size,
            ByteBufCodecs.INT, CarriedSlimeData::color,
            ByteBufCodecs.VAR_INT, CarriedSlimeData::shiny,
            ByteBufCodecs.VAR_INT, CarriedSlimeData::generation,
            ByteBufCodecs.COMPOUND_TAG, CarriedSlimeData::imbue,
            CarriedSlimeData::new
    );

    /**
     * Maps the stored number back to the enum; dataOf stores the variant's ordinal.
     */
    public ShinyVariant shinyVariant() {
        return ShinyVariant.byId(shiny);
    }

    /** What it is: the shiny variant name, the imbue formula, then "Slime" or "Magma Slime". */
    public String descriptor() {
        StringBuilder sb = new StringBuilder();
        ShinyVariant shinyVariant = shinyVariant();
        if (shinyVariant.isShiny()) {
            String name = shinyVariant.name();
            // Title-cases the enum constant's name by keeping the first character and lower-casing
            // the rest, followed by a space.
            sb.append(name.charAt(0)).append(name.substring(1).toLowerCase(Locale.ROOT)).append(' ');
        }
        String formula = SlimeImbue.imbueFormula(imbue);
        // The imbue formula is included only when it is non-empty, so a plain slime reads just
        // "Slime".
        if (!formula.isEmpty()) sb.append(formula).append(' ');
        sb.append(magma ? "Magma Slime" : "Slime");
        return sb.toString();
    }
}
