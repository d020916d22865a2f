/*
 * Lists the jobs done at the end of a route, each with a display label, plus helpers to step
 * through them and look one up by ordinal.
 */
package com.quaberex.createpotionalchemy.courier;

/** What the courier does when it has travelled a route to the end. */
public enum CourierJob {

    DELIVERY("Delivery"),
    USE_BLOCK("Use block"),
    USE_HELD_ITEM("Use held item"),
    EMIT_SIGNAL("Emit signal"),
    NONE("Nothing");

    private final String label;

    CourierJob(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    /**
     * Only the two use jobs report that a block side matters.
     */
    public boolean usesSide() {
        return this == USE_BLOCK || this == USE_HELD_ITEM;
    }

    /**
     * Cycles in declaration order, so NONE wraps back to DELIVERY.
     */
    public CourierJob next() {
        CourierJob[] all = values();
        return all[(ordinal() + 1) % all.length];
    }

    /**
     * An id outside 0 to 4, such as 5, falls back to NONE.
     */
    public static CourierJob byId(int id) {
        CourierJob[] all = values();
        return (id >= 0 && id < all.length) ? all[id] : NONE;
    }
}
