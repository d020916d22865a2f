package com.quaberex.createpotionalchemy.potion;

import java.util.Optional;

/** The kind of catalyst, with its serialized name. */
public enum CatalystKind {
    NONE("none"),
    POTENT("potent"),
    EXTENDED("extended");

    /**
     * Stored in item data; renaming a value makes older stacks read back as NONE through the
     * defaulting lookup.
     */
    private final String serializedName;

    CatalystKind(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return this.serializedName;
    }

    /** The capitalized word that precedes a name; empty for NONE. */
    public String nameWord() {
        // The trailing space lets callers prepend the word directly to a name; NONE adds nothing,
        // so no double space appears.
        return switch (this) {
            case POTENT -> "Potent ";
            case EXTENDED -> "Extended ";
            case NONE -> "";
        };
    }

    /** Null or unknown names fall back to NONE. */
    public static CatalystKind bySerializedNameOrDefault(String name) {
        return bySerializedName(name).orElse(NONE);
    }

    public static Optional<CatalystKind> bySerializedName(String name) {
        if (name == null)
            return Optional.empty();
        for (CatalystKind kind : values())
            if (kind.serializedName.equals(name))
                return Optional.of(kind);
        return Optional.empty();
    }
}
