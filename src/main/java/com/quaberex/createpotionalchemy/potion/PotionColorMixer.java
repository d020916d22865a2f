/*
 * Blends weighted RGB colors into one potion color, then makes the result more vivid. mix takes
 * the weighted mean of each channel, and boostSaturation sends that mean through HSV space to
 * raise saturation and brightness before converting it back.
 */
package com.quaberex.createpotionalchemy.potion;

import java.util.List;

public final class PotionColorMixer {
    private static final double SATURATION_BOOST = 1.55D;
    private static final double VALUE_BOOST = 1.05D;

    private PotionColorMixer() {
    }

    /**
     * Example: 0xFF0000 and 0x0000FF at weight 1 each give the mean (128, 0, 128), since 127.5
     * rounds up. Boosting then pushes saturation to 1 and value to 0.527, which yields (134, 0,
     * 134).
     */
    public static int mix(List<ColorContribution> contributions, int fallbackColor) {
        long totalWeight = 0L;
        double red = 0D;
        double green = 0D;
        double blue = 0D;

        for (ColorContribution contribution : contributions) {
            // Entries with zero or negative weight add nothing. When no entry has a positive
            // weight, the fallback is returned.
            if (contribution.weight() <= 0L) {
                continue;
            }

            totalWeight += contribution.weight();
            red += channel(contribution.rgb(), 16) * (double) contribution.weight();
            green += channel(contribution.rgb(), 8) * (double) contribution.weight();
            blue += channel(contribution.rgb(), 0) * (double) contribution.weight();
        }

        if (totalWeight <= 0L) {
            // The mask drops any alpha byte, so only 24-bit RGB is returned.
            return fallbackColor & 0xFFFFFF;
        }

        int mixedRed = clampChannel((int) Math.round(red / totalWeight));
        int mixedGreen = clampChannel((int) Math.round(green / totalWeight));
        int mixedBlue = clampChannel((int) Math.round(blue / totalWeight));
        return boostSaturation((mixedRed << 16) | (mixedGreen << 8) | mixedBlue);
    }

    /**
     * Converts to HSV, multiplies saturation by 1.55 and value by 1.05, caps both at 1, then
     * converts back. A gray has delta 0 and stays gray but gets brighter: 100 becomes 105.
     */
    private static int boostSaturation(int rgb) {
        double red = channel(rgb, 16) / 255.0D;
        double green = channel(rgb, 8) / 255.0D;
        double blue = channel(rgb, 0) / 255.0D;
        double max = Math.max(red, Math.max(green, blue));
        double min = Math.min(red, Math.min(green, blue));
        double delta = max - min;
        double hue;

        if (delta == 0.0D) {
            hue = 0.0D;
        } else if (max == red) {
            // Java's % keeps the sign of the dividend, so this can be negative. The +360 below
            // brings it back into 0..360.
            hue = ((green - blue) / delta) % 6.0D;
        } else if (max == green) {
            hue = ((blue - red) / delta) + 2.0D;
        } else {
            hue = ((red - green) / delta) + 4.0D;
        }

        hue *= 60.0D;
        if (hue < 0.0D) {
            hue += 360.0D;
        }

        double saturation = max == 0.0D ? 0.0D : delta / max;
        saturation = Math.min(1.0D, saturation * SATURATION_BOOST);

        double value = Math.min(1.0D, max * VALUE_BOOST);
        double chroma = value * saturation;
        // x is the second-largest component for the hue's 60-degree sector.
        double x = chroma * (1.0D - Math.abs(((hue / 60.0D) % 2.0D) - 1.0D));
        double match = value - chroma;

        double outRed;
        double outGreen;
        double outBlue;
        if (hue < 60.0D) {
            outRed = chroma;
            outGreen = x;
            outBlue = 0.0D;
        } else if (hue < 120.0D) {
            outRed = x;
            outGreen = chroma;
            outBlue = 0.0D;
        } else if (hue < 180.0D) {
            outRed = 0.0D;
            outGreen = chroma;
            outBlue = x;
        } else if (hue < 240.0D) {
            outRed = 0.0D;
            outGreen = x;
            outBlue = chroma;
        } else if (hue < 300.0D) {
            outRed = x;
            outGreen = 0.0D;
            outBlue = chroma;
        } else {
            outRed = chroma;
            outGreen = 0.0D;
            outBlue = x;
        }

        return (clampChannel((int) Math.round((outRed + match) * 255.0D)) << 16)
                | (clampChannel((int) Math.round((outGreen + match) * 255.0D)) << 8)
                | clampChannel((int) Math.round((outBlue + match) * 255.0D));
    }

    /**
     * Extracts the 8-bit channel at the given shift: 16 for red, 8 for green, 0 for blue.
     */
    private static int channel(int rgb, int shift) {
        return (rgb >> shift) & 0xFF;
    }

    private static int clampChannel(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * One color's share of a mix. Only a positive weight counts.
     */
    public record ColorContribution(int rgb, long weight) {
    }
}
