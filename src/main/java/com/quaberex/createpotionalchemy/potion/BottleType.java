package com.quaberex.createpotionalchemy.potion;

import java.util.Optional;

/**
 * The shape of a bottle: the three vanilla shapes plus the special bottles
 * (gas, oil, sticky, remote).
 */
public enum BottleType {
    REGULAR("regular"),
    SPLASH("splash"),
    LINGERING("lingering"),
    GAS("gas"),
    OIL("oil"),
    STICKY("sticky"),
    REMOTE("remote");

    /**
     * Persisted in item data, so renaming a serialized name orphans bottles already written with
     * it.
     */
    private final String serializedName;

    BottleType(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return this.serializedName;
    }

    /** Maps a serialized name back to its type, or {@link Optional#empty()} for null or unknown names. */
    public static Optional<BottleType> bySerializedName(String name) {
        if (name == null)
            return Optional.empty();
        for (BottleType type : values())
            if (type.serializedName.equals(name))
                return Optional.of(type);
        return Optional.empty();
    }

    /** Two equal types combine to that type; differing types fall back to REGULAR. */
    public static BottleType combine(BottleType a, BottleType b) {
        // Mixing any two different shapes, even two special ones, yields a plain REGULAR bottle.
        return a == b ? a : REGULAR;
    }

    /** Adding splash powder: splash, lingering and the special bottles are not overwritten by the lesser step. */
    public BottleType withSplash() {
        // Relies on declaration order: every constant declared after SPLASH counts as at least
        // splash, so reordering the enum changes this rule.
        return ordinal() >= SPLASH.ordinal() ? this : SPLASH;
    }

    /** Adding lingering powder: lingering always wins (it supersedes splash). */
    public BottleType withLingering() {
        return LINGERING;
    }

    /**
     * Unconditional, so gas replaces any shape, including splash, lingering or another special
     * bottle.
     */
    public BottleType withGas() {
        return GAS;
    }

    public BottleType withOil() {
        return OIL;
    }

}
