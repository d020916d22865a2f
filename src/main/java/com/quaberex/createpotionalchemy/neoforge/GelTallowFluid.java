/*
 * Builds and reads gel-tallow fluid stacks that record how far a cast has gone. inProgress writes
 * progress, start volume and start color into CustomData, next to the mixture payload, and tints
 * the payload's "mixed_potion" color. The readers fall back to values that make a stack with no
 * data count as finished. isFinished and isProcessing are exact opposites for non-empty gel-tallow
 * stacks, and both are false for any other fluid.
 */
package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Gel-tallow fluid helpers. An in-progress cast keeps the wrapped mixture
 * payload in CustomData plus its progress, start volume and start color;
 * its color fades toward {@link #TALLOW_SPENT} as progress rises.
 */
public final class GelTallowFluid {
    private GelTallowFluid() {}

    /**
     * Progress runs from 0 to this value; at or above it, a cast counts as finished.
     */
    public static final int MAX_PROGRESS = 1000;
    /** The color every cast fades toward. */
    public static final int TALLOW_SPENT = 0x2E2C29;

    private static final String PROGRESS_KEY = "tallow_progress";
    private static final String V0_KEY = "tallow_v0";
    private static final String START_COLOR_KEY = "tallow_start_color";

    /** An in-progress cast, its mixture color blended by progress. */
    public static FluidStack inProgress(int amountMb, CompoundTag wrappedPayload,
                                        int progress, int v0, int startColor) {
        FluidStack out = new FluidStack(CompatFluidsNeoForge.gelTallowSource(), amountMb);
        // The payload is copied so the caller's tag is not changed.
        CompoundTag newRoot = wrappedPayload.copy();
        // getCompound returns a new empty tag when the key is missing, so the put below is what
        // attaches it.
        CompoundTag mixed = newRoot.getCompound("mixed_potion");
        mixed.putInt("color",
                lerpColor(startColor, TALLOW_SPENT, progress / (float) MAX_PROGRESS));
        newRoot.put("mixed_potion", mixed);
        newRoot.putInt(PROGRESS_KEY, progress);
        newRoot.putInt(V0_KEY, v0);
        newRoot.putInt(START_COLOR_KEY, startColor);
        out.set(DataComponents.CUSTOM_DATA, CustomData.of(newRoot));
        return out;
    }

    /** A finished cast: no custom data, so its progress reads as MAX_PROGRESS. */
    public static FluidStack finished(int amountMb) {
        // Without a progress key, progress reads as MAX_PROGRESS and isFinished is true.
        return new FluidStack(CompatFluidsNeoForge.gelTallowSource(), amountMb);
    }

    public static int progress(FluidStack stack) {
        return readInt(stack, PROGRESS_KEY, MAX_PROGRESS);
    }

    public static int startVolume(FluidStack stack) {
        // With no stored start volume, the stack's current amount is used, and 0 for a null stack.
        return readInt(stack, V0_KEY, stack == null ? 0 : stack.getAmount());
    }

    public static int startColor(FluidStack stack) {
        return readInt(stack, START_COLOR_KEY, TALLOW_SPENT);
    }

    public static boolean isFinished(FluidStack stack) {
        if (stack == null || stack.isEmpty()
                || !CompatFluidsNeoForge.isGelTallowFluid(stack.getFluid())) return false;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return true;
        CompoundTag tag = data.copyTag();
        // Custom data without a progress key counts as finished.
        if (!tag.contains(PROGRESS_KEY, Tag.TAG_INT)) return true;
        return progress(stack) >= MAX_PROGRESS;
    }

    /** True for gel-tallow that carries a progress below MAX_PROGRESS. */
    public static boolean isProcessing(FluidStack stack) {
        if (stack == null || stack.isEmpty()
                || !CompatFluidsNeoForge.isGelTallowFluid(stack.getFluid())) return false;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Both the data and the progress key must be present, otherwise the stack is not
        // processing.
        return data != null && data.copyTag().contains(PROGRESS_KEY, Tag.TAG_INT)
                && progress(stack) < MAX_PROGRESS;
    }

    private static int readInt(FluidStack stack, String key, int fallback) {
        CustomData data = stack == null ? null : stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return fallback;
        CompoundTag tag = data.copyTag();
        // A key present with a non-int type also falls back.
        return tag.contains(key, Tag.TAG_INT) ? tag.getInt(key) : fallback;
    }

    private static int lerpColor(int from, int to, float t) {
        // t is clamped, so progress beyond 0..MAX_PROGRESS still gives a color between the two
        // ends.
        t = Math.max(0f, Math.min(1f, t));
        int fr = (from >> 16) & 0xFF;
        int fg = (from >> 8) & 0xFF;
        int fb = from & 0xFF;
        int tr = (to >> 16) & 0xFF;
        int tg = (to >> 8) & 0xFF;
        int tb = to & 0xFF;
        int r = Math.round(fr + (tr - fr) * t);
        int g = Math.round(fg + (tg - fg) * t);
        int b = Math.round(fb + (tb - fb) * t);
        // Only the RGB bits are returned, so any alpha byte in from or to is lost.
        return (r << 16) | (g << 8) | b;
    }
}
