package com.quaberex.createpotionalchemy.courier.route;

/**
 * The courier route state machine; persisted with the route.
 */
public enum CourierState {
    /**
     * Enum names are saved as strings, so renaming a constant makes old saves fall back to
     * IDLE_AT_POST.
     */
    IDLE_AT_POST,
    CHECK_SENDING_SLOT,
    PICK_UP_ITEM,
    FLYING_TO_NEXT_POST,
    TRY_DELIVER,
    WAIT_DESTINATION_FULL,
    RESTING,
    ROUTE_INVALID;

    /** Whether the allay is currently traveling a hop path. */
    public boolean isFlying() {
        // Only the flying state counts as traveling a hop path.
        return this == FLYING_TO_NEXT_POST;
    }
}
