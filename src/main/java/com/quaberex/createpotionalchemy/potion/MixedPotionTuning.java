/*
 * Holds the heat-dependent tuning numbers behind one swappable static provider. Each static
 * accessor forwards to whichever provider is current when it is called, so nothing is cached: a
 * provider set later takes effect on the next read. The constants are also the values the built-in
 * DEFAULT provider returns.
 */
package com.quaberex.createpotionalchemy.potion;

/**
 * Tuning values that differ by heat level, read through a swappable provider. The DEFAULT
 * provider applies until another one is set.
 */
public final class MixedPotionTuning {
    public static final double DEFAULT_HEATED_CONCENTRATION_EFFICIENCY = 0.6;
    public static final double DEFAULT_SUPERHEATED_CONCENTRATION_EFFICIENCY = 0.8;
    public static final double DEFAULT_MAX_CONCENTRATION_MULTIPLIER = 2.0;
    public static final double DEFAULT_HEATED_EVAPORATION_FRACTION = 0.10;
    public static final double DEFAULT_SUPERHEATED_EVAPORATION_FRACTION = 0.20;

    /** Default minimum evaporation, in mB. */
    public static final int DEFAULT_MIN_EVAPORATION_MB = 25;

    /**
     * Source of the six tuning values. An implementation can compute or look up each value,
     * because every read goes through these methods.
     */
    public interface Provider {
        /**
         * Built-in provider that returns the DEFAULT_ constants unchanged. It is the starting
         * value and what a null argument to setProvider resets to.
         */
        Provider DEFAULT = new Provider() {
            @Override
            public double heatedConcentrationEfficiency() {
                return DEFAULT_HEATED_CONCENTRATION_EFFICIENCY;
            }

            @Override
            public double superheatedConcentrationEfficiency() {
                return DEFAULT_SUPERHEATED_CONCENTRATION_EFFICIENCY;
            }

            @Override
            public double maxConcentrationMultiplier() {
                return DEFAULT_MAX_CONCENTRATION_MULTIPLIER;
            }

            @Override
            public double heatedEvaporationFraction() {
                return DEFAULT_HEATED_EVAPORATION_FRACTION;
            }

            @Override
            public double superheatedEvaporationFraction() {
                return DEFAULT_SUPERHEATED_EVAPORATION_FRACTION;
            }

            @Override
            public int minEvaporationMb() {
                return DEFAULT_MIN_EVAPORATION_MB;
            }
        };

        double heatedConcentrationEfficiency();

        double superheatedConcentrationEfficiency();

        double maxConcentrationMultiplier();

        double heatedEvaporationFraction();

        double superheatedEvaporationFraction();

        int minEvaporationMb();
    }

    /**
     * Shared state read by all six static accessors below.
     */
    private static Provider provider = Provider.DEFAULT;

    private MixedPotionTuning() {
    }

    /**
     * Passing null restores DEFAULT instead of storing null, so the accessors below always have a
     * provider to call.
     */
    public static void setProvider(Provider provider) {
        MixedPotionTuning.provider = provider == null ? Provider.DEFAULT : provider;
    }

    /**
     * Accessors read the field on every call rather than copying values, so callers see a swapped
     * provider straight away.
     */
    public static double heatedConcentrationEfficiency() {
        return provider.heatedConcentrationEfficiency();
    }

    public static double superheatedConcentrationEfficiency() {
        return provider.superheatedConcentrationEfficiency();
    }

    public static double maxConcentrationMultiplier() {
        return provider.maxConcentrationMultiplier();
    }

    public static double heatedEvaporationFraction() {
        return provider.heatedEvaporationFraction();
    }

    public static double superheatedEvaporationFraction() {
        return provider.superheatedEvaporationFraction();
    }

    public static int minEvaporationMb() {
        return provider.minEvaporationMb();
    }
}
