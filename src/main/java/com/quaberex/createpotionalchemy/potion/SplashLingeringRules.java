package com.quaberex.createpotionalchemy.potion;

import java.util.Optional;
import java.util.Set;

/**
 * Which items change a potion's bottle type.
 */
public final class SplashLingeringRules {

    public static final String GUNPOWDER = "minecraft:gunpowder";
    public static final String DRAGON_BREATH = "minecraft:dragon_breath";
    public static final String BREEZE_ROD = "minecraft:breeze_rod";
    public static final String SLIME_BALL = "minecraft:slime_ball";
    public static final String HONEY_BOTTLE = "minecraft:honey_bottle";
    public static final String REDSTONE = "minecraft:redstone";

    private SplashLingeringRules() {
    }

    /**
     * The bottle type the item turns {@code current} into, or empty when it
     * changes nothing. Dragon's breath only upgrades a splash bottle; every other
     * item only upgrades a regular one.
     */
    public static Optional<BottleType> upgradeFor(String itemId, BottleType current) {
        // Null maps to "" because a switch on a null String throws.
        BottleType target = switch (itemId == null ? "" : itemId) {
            // Each arm returns current for any other type, which the final check turns into empty.
            case GUNPOWDER -> current == BottleType.REGULAR ? BottleType.SPLASH : current;
            // Only splash becomes lingering; a regular bottle needs gunpowder first.
            case DRAGON_BREATH -> current == BottleType.SPLASH ? BottleType.LINGERING : current;
            case BREEZE_ROD -> current == BottleType.REGULAR ? BottleType.GAS : current;
            case SLIME_BALL -> current == BottleType.REGULAR ? BottleType.OIL : current;
            case HONEY_BOTTLE -> current == BottleType.REGULAR ? BottleType.STICKY : current;
            case REDSTONE -> current == BottleType.REGULAR ? BottleType.REMOTE : current;
            default -> current;
        };
        // Empty means the item leaves this bottle as it is, including unknown items.
        return target == current ? Optional.empty() : Optional.of(target);
    }

    /**
     * The bottle type the item produces, ignoring the current type. Empty for
     * items that produce none.
     */
    public static Optional<BottleType> producedType(String itemId) {
        // Unlike upgradeFor, this ignores the current type, so dragon's breath always reports
        // lingering.
        return switch (itemId == null ? "" : itemId) {
            case GUNPOWDER -> Optional.of(BottleType.SPLASH);
            case DRAGON_BREATH -> Optional.of(BottleType.LINGERING);
            case BREEZE_ROD -> Optional.of(BottleType.GAS);
            case SLIME_BALL -> Optional.of(BottleType.OIL);
            case HONEY_BOTTLE -> Optional.of(BottleType.STICKY);
            case REDSTONE -> Optional.of(BottleType.REMOTE);
            default -> Optional.empty();
        };
    }

    /**
     * Whether {@code itemId} is one of the additives listed by {@link #all()}.
     */
    public static boolean isAdditive(String itemId) {
        // Only these three ids count as additives; breeze rod, honey bottle and redstone return
        // false here even though producedType gives them a type.
        return GUNPOWDER.equals(itemId) || DRAGON_BREATH.equals(itemId) || SLIME_BALL.equals(itemId);
    }

    /**
     * Every additive item.
     */
    public static Set<String> all() {
        // A new immutable set is built on each call, in no fixed order.
        return Set.of(GUNPOWDER, DRAGON_BREATH, SLIME_BALL);
    }
}
