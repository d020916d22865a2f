package com.quaberex.createpotionalchemy.potion;

/**
 * How a thrown projectile affects the world on landing.
 */
public enum ImpactEffect {
    NONE,
    APPLY_TO_HIT,
    SLAB,
    SPLASH,
    LINGERING,
    GAS;

    /** Case-insensitive lookup by constant name; null or unknown values give NONE. */
    public static ImpactEffect fromString(String value) {
        // Matches the Java constant names, so renaming a constant changes which strings are
        // accepted.
        if (value == null)
            return NONE;
        for (ImpactEffect effect : values())
            if (effect.name().equalsIgnoreCase(value))
                return effect;
        return NONE;
    }
}
