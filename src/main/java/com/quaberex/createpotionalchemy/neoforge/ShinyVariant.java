/*
 * Lists shiny variants, each with a rarity tier and an optional name colour, and maps each tier to
 * a pressMb amount. byId turns a stored integer back into a variant by declaration order.
 */
package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.ChatFormatting;

/**
 * Shiny variants, each with a rarity tier and a name color.
 */
public enum ShinyVariant {

    /**
     * NONE has a null colour, so callers of nameColor must handle null.
     */
    NONE(RarityTier.COMMON, null),
    ALBINO(RarityTier.UNCOMMON, ChatFormatting.WHITE),
    GLYPHIC(RarityTier.UNCOMMON, ChatFormatting.GOLD),
    GLOWING(RarityTier.UNCOMMON, ChatFormatting.YELLOW),
    INVERTED(RarityTier.RARE, ChatFormatting.DARK_PURPLE),
    COSMIC(RarityTier.ULTRA_RARE, ChatFormatting.BLUE),
    PRISMATIC(RarityTier.ULTRA_RARE, ChatFormatting.LIGHT_PURPLE),
    CHARGED(RarityTier.ULTRA_RARE, ChatFormatting.AQUA),
    SCULK(RarityTier.ULTRA_RARE, ChatFormatting.DARK_AQUA),
    NETHER(RarityTier.RARE, ChatFormatting.RED);

    public enum RarityTier {
        COMMON(10),
        UNCOMMON(15),
        RARE(25),
        ULTRA_RARE(50);

        private final int pressMb;

        RarityTier(int pressMb) {
            this.pressMb = pressMb;
        }

        /**
         * The amounts rise with rarity: COMMON gives 10 and ULTRA_RARE gives 50.
         */
        public int pressMb() {
            return pressMb;
        }
    }

    private final RarityTier tier;
    private final ChatFormatting nameColor;

    ShinyVariant(RarityTier tier, ChatFormatting nameColor) {
        this.tier = tier;
        this.nameColor = nameColor;
    }

    public RarityTier tier() {
        return tier;
    }

    public ChatFormatting nameColor() {
        return nameColor;
    }

    public boolean isShiny() {
        return this != NONE;
    }

    /**
     * values() is cached once so byId does not copy the array on every call. Ids follow
     * declaration order, so reordering the constants changes what stored ids mean.
     */
    private static final ShinyVariant[] BY_ID = values();

    public static ShinyVariant byId(int id) {
        // For example, byId(4) gives INVERTED, while byId(-1) or byId(10) falls back to NONE.
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : NONE;
    }
}
