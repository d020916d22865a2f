package com.quaberex.createpotionalchemy.neoforge;

/** A slime's one-word mood. */
public enum SlimeMood {
    /**
     * The order of constants matters if ordinals are stored.
     */
    AWAKE, HUNGRY, TIRED
}
