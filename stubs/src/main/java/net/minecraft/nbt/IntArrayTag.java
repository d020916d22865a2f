// Stand-in for Minecraft's IntArrayTag: an array of ints.
package net.minecraft.nbt;

public record IntArrayTag(int[] value) implements Tag {
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    public Tag copy() {
        return new IntArrayTag(value.clone());
    }

    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && java.util.Arrays.equals(t.value, value);
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(value);
    }
}
