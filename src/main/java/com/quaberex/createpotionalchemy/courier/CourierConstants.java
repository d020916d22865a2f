package com.quaberex.createpotionalchemy.courier;

import java.util.function.DoubleSupplier;

public final class CourierConstants {

    public static final int MAX_ROUTE_POINTS = 5;

    /** Straight-line limit (blocks) between two consecutive points in a route. */
    public static final double DEFAULT_MAX_HOP_DISTANCE = 100.0;

    /** The live hop limit; {@link #DEFAULT_MAX_HOP_DISTANCE} until rebound. */
    private static DoubleSupplier maxHopDistance = () -> DEFAULT_MAX_HOP_DISTANCE;

    /**
     * Read through the supplier on every call, so a rebound value takes effect immediately.
     */
    public static double maxHopDistance() { return maxHopDistance.getAsDouble(); }

    public static void bindMaxHopDistance(DoubleSupplier supplier) {
        maxHopDistance = supplier;
    }

    /** Flight speed while moving between points, in blocks per second. */
    public static final double FLIGHT_BLOCKS_PER_SECOND = 8.0;

    /**
     * Both durations are in game ticks; at 20 ticks per second, 60 ticks is 3 seconds.
     */
    public static final int DEFAULT_REST_TICKS = 60;
    public static final int RETRY_TICKS = 60;

    public static final String ALLAY_ID =
            "minecraft:allay";

    private CourierConstants() {}
}
