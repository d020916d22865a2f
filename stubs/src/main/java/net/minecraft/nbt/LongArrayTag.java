// Stand-in for Minecraft's LongArrayTag: an array of longs.
package net.minecraft.nbt;

/**
 * Equality compares array identity here; the game's LongArrayTag compares contents.
 */
public record LongArrayTag(long[] value) implements Tag {
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    public Tag copy() {
        return new LongArrayTag(value.clone());
    }
}
