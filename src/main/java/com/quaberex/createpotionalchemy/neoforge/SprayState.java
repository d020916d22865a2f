package com.quaberex.createpotionalchemy.neoforge;

/**
 * Runtime state of one spray; {@link Long#MIN_VALUE} ticks and {@code -1} ids mean "none".
 */
public final class SprayState {
    /** Last tick held-area effects were applied. */
    long lastEffectTick = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE means no shot has been fired yet.
     */
    long lastShotTick = Long.MIN_VALUE;
    long chargeStartTick = Long.MIN_VALUE;
    long lastChargeTick = Long.MIN_VALUE;
    long secondBurstTick = Long.MIN_VALUE;
    /**
     * -1 means no cube or beam is active.
     */
    int cubeId = -1;
    int beamId = -1;
    int streamFront = 0;
    long lastStreamTick = Long.MIN_VALUE;
    /**
     * The trail is created with capacity argument 160.
     */
    final SprayBeam.AimTrail aimTrail = new SprayBeam.AimTrail(160);
    float velocityScale = 1.0f;
}
