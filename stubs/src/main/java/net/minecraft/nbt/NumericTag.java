// Stand-in for Minecraft's NumericTag: a number-valued tag (byte, int, long, float, double).
package net.minecraft.nbt;

public record NumericTag(byte getId, Number value) implements Tag {
    public Tag copy() {
        return this;
    }

    public String getAsString() {
        return value.toString();
    }
}
