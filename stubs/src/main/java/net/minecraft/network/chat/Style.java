// Stand-in for Minecraft's Style: a text colour and italic flag.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Bold, underline and others are ignored here, unlike Minecraft.
 */
public record Style(Integer color, boolean italic) {
    public static final Style EMPTY = new Style(null, false);

    public Style withColor(int rgb) {
        return new Style(rgb, italic);
    }

    public Style withColor(ChatFormatting format) {
        return format.getColor() == null ? this : new Style(format.getColor(), italic);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, Boolean.TRUE.equals(italic));
    }

    public Style applyFormat(ChatFormatting format) {
        return format == ChatFormatting.ITALIC ? withItalic(true) : withColor(format);
    }
}
