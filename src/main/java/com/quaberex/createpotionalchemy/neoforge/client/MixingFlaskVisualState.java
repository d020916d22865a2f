/*
 * Turns a fill fraction into five display steps, whose fillLevel the flask renderer uses to set
 * the liquid height.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

public enum MixingFlaskVisualState {
    EMPTY(0f),
    QUARTER_FULL(0.25f),
    HALF_FULL(0.5f),
    THREE_QUARTERS_FULL(0.75f),
    FULL(1f);

    private final float fillLevel;

    MixingFlaskVisualState(float fillLevel) {
        this.fillLevel = fillLevel;
    }

    public float fillLevel() {
        return fillLevel;
    }

    public static MixingFlaskVisualState fromFraction(float fillFraction) {
        if (fillFraction <= 0f) return EMPTY;
        // Rounds up to the next quarter, so 0.3 gives ceil(1.2) = 2, HALF_FULL. The lookup depends
        // on the order the constants are declared in.
        int step = Math.min(4, (int) Math.ceil(Math.min(1f, fillFraction) * 4f));
        return values()[step];
    }
}
