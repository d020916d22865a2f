package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.nbt.CompoundTag;

/**
 * Magic-slime state exposed by slimes. Everything references this interface,
 * never the Slime class directly.
 */
public interface MagicSlimeAccess {
    /**
     * Colors are packed ARGB ints, with alpha in the high byte.
     */
    int colorArgb();
    void setColorArgb(int argb);

    ShinyVariant shiny();
    void setShiny(ShinyVariant variant);

    String mixColors();
    void setMixColors(String mixColors);

    /**
     * The imbue and color are stored as separate state here, so implementations are responsible
     * for keeping them consistent.
     */
    boolean isImbued();
    CompoundTag imbueTag();
    void setImbueTag(CompoundTag tag);

    int generation();
    void setGeneration(int generation);

    boolean tired();
    void setTired(boolean tired);
}
