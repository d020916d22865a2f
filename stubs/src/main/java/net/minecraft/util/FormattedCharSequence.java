// Stand-in for Minecraft's FormattedCharSequence: a line of styled text as drawn by the font.
package net.minecraft.util;

/**
 * Unlike Minecraft's, this has no accept method, so no characters can be read.
 */
public interface FormattedCharSequence {
}
