package com.quaberex.createpotionalchemy.neoforge;

/**
 * Mixin interface for steering a slime's hops.
 */
public interface SlimeHopControl {

    /**
     * Makes one hop toward {@code targetYaw}.
     */
    void createPotionAlchemy$hopToward(float targetYaw);
}
