package com.quaberex.createpotionalchemy.potion;

import java.util.Optional;

/**
 * Which gas a gas bottle carries.
 */
public enum GasType {
    REGULAR("regular"),
    EXPANDING("expanding"),
    LINGERING("lingering"),
    DENSE("dense");

    private final String serializedName;

    GasType(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return this.serializedName;
    }

    /**
     * Unknown or null names become REGULAR, the gas that writeGasType never stores under a key.
     */
    public static GasType bySerializedNameOrDefault(String name) {
        return bySerializedName(name).orElse(REGULAR);
    }

    public static Optional<GasType> bySerializedName(String name) {
        if (name == null)
            return Optional.empty();
        for (GasType type : values())
            if (type.serializedName.equals(name))
                return Optional.of(type);
        return Optional.empty();
    }

    /**
     * Maps a bottle type to its gas: splash expands, lingering lingers, oil is dense,
     * everything else (including null) is regular.
     */
    public static GasType fromBottleType(BottleType bottleType) {
        if (bottleType == null)
            return REGULAR;
        // GAS, STICKY, REMOTE and REGULAR all fall to the default, so only three shapes change the
        // gas.
        return switch (bottleType) {
            case SPLASH -> EXPANDING;
            case LINGERING -> LINGERING;
            case OIL -> DENSE;
            default -> REGULAR;
        };
    }
}
