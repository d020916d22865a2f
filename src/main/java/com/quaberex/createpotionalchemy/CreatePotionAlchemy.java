/*
 * Holds the mod id and nine fluid name strings as constants, in a class that cannot be
 * instantiated and whose init() does nothing.
 */
package com.quaberex.createpotionalchemy;

public final class CreatePotionAlchemy {
    public static final String MOD_ID = "create_potioneering";

    public static final String MIXED_POTION_FLUID = "mixed_potion";

    public static final String LIQUID_GEL_FLUID = "liquid_gel";

    public static final String PRECURSOR_FLUID = "precursor_fluid";

    public static final String DISTILLATE_FLUID = "distillate";

    public static final String VAPOR_FLUID     = "vapor";

    public static final String GEL_TALLOW_FLUID = "gel_tallow";

    public static final String SLUDGE_FLUID    = "sludge";

    public static final String LUMINOUS_CATALYST_FLUID = "luminous_catalyst";

    public static final String TEMPORAL_CATALYST_FLUID = "temporal_catalyst";

    private CreatePotionAlchemy() {}

    /**
     * The body is empty, so a call has no effect.
     */
    public static void init() {}
}
