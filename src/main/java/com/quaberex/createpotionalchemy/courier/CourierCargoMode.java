/*
 * Lists the cargo modes a route can use, each with a display label, plus helpers that step through
 * them and look one up by ordinal.
 */
package com.quaberex.createpotionalchemy.courier;

/** What kind of cargo a courier route carries. */
public enum CourierCargoMode {

    OFF("Off"),
    ITEMS("Items"),
    FLUID("Fluid");

    private final String label;

    CourierCargoMode(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    /**
     * Steps to the next constant in declaration order and wraps, so FLUID goes back to OFF.
     */
    public CourierCargoMode next() {
        CourierCargoMode[] all = values();
        return all[(ordinal() + 1) % all.length];
    }

    /**
     * Any id outside 0 to 2, such as -1 or 3, falls back to OFF.
     */
    public static CourierCargoMode byId(int id) {
        CourierCargoMode[] all = values();
        return id >= 0 && id < all.length ? all[id] : OFF;
    }
}
