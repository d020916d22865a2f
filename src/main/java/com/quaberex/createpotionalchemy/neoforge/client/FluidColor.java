package com.quaberex.createpotionalchemy.neoforge.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * The screen colour of a fluid: its tint multiplied by the average colour of its still texture's first frame.
 * Averages are cached per texture.
 */
public final class FluidColor {

    /**
     * This is a plain HashMap with no eviction, so it assumes client-thread-only access; a stale
     * average survives a texture reload.
     */
    private static final Map<ResourceLocation, Integer> AVERAGE_CACHE = new HashMap<>();

    private FluidColor() {
    }

    /** The fluid's screen colour as RGB, without alpha. */
    public static int of(FluidStack fluid) {
        IClientFluidTypeExtensions fc = IClientFluidTypeExtensions.of(fluid.getFluid());
        // The alpha byte is masked off because the result is RGB only.
        int tint = fc.getTintColor(fluid) & 0xFFFFFF;
        int average = averageColor(fc.getStillTexture(fluid));
        return multiply(tint, average);
    }

    private static int averageColor(ResourceLocation still) {
        Integer cached = AVERAGE_CACHE.get(still);
        if (cached != null) return cached;
        int average = sample(still);
        AVERAGE_CACHE.put(still, average);
        return average;
    }

    private static int sample(ResourceLocation still) {
        try {
            TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(still);
            NativeImage image = sprite.contents().getOriginalImage();
            // The first frame only: an animation strip is that many times taller than it's wide.
            int frame = Math.min(image.getWidth(), image.getHeight());
            long rs = 0, gs = 0, bs = 0;
            int n = 0;
            for (int y = 0; y < frame; y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int px = image.getPixelRGBA(x, y);
                    // Nearly transparent pixels are skipped so they don't darken the average.
                    if (((px >> 24) & 0xFF) < 16) continue;
                    // getPixelRGBA returns pixels packed as ABGR, so red is the low byte and blue
                    // is bits 16 to 23.
                    rs += px & 0xFF;
                    gs += (px >> 8) & 0xFF;
                    bs += (px >> 16) & 0xFF;
                    n++;
                }
            }
            // A fully transparent frame counts as white, so the tint passes through unchanged.
            return n == 0 ? 0xFFFFFF : (int) (rs / n) << 16 | (int) (gs / n) << 8 | (int) (bs / n);
        } catch (Exception ignored) {
            // A missing or unreadable texture counts as white.
            return 0xFFFFFF;
        }
    }

    private static int multiply(int tint, int average) {
        int ar = (tint >> 16) & 0xFF, ag = (tint >> 8) & 0xFF, ab = tint & 0xFF;
        int br = (average >> 16) & 0xFF, bg = (average >> 8) & 0xFF, bb = average & 0xFF;
        // Multiplying by a channel over 255 scales it down: 255 keeps the tint as is, and 128
        // roughly halves it.
        return (ar * br / 255) << 16 | (ag * bg / 255) << 8 | (ab * bb / 255);
    }
}
