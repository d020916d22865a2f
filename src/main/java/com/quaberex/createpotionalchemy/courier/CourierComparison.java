package com.quaberex.createpotionalchemy.courier;

/** Comparison applied to a signal against a threshold. */
public enum CourierComparison {

    BELOW("below"),
    EQUAL("equal"),
    ABOVE("above");

    private final String label;

    CourierComparison(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    /** True when {@code signal} compares to {@code threshold} in this way. */
    public boolean test(int signal, int threshold) {
        // Compares as plain ints, so EQUAL needs an exact match.
        return switch (this) {
            case BELOW -> signal < threshold;
            case EQUAL -> signal == threshold;
            case ABOVE -> signal > threshold;
        };
    }

    public CourierComparison next() {
        CourierComparison[] all = values();
        return all[(ordinal() + 1) % all.length];
    }

    public static CourierComparison byId(int id) {
        CourierComparison[] all = values();
        // Unknown ids default to ABOVE, unlike the other enums, which fall back to their first or
        // "none" value.
        return id >= 0 && id < all.length ? all[id] : ABOVE;
    }
}
