// Stand-in for Minecraft's StringRepresentable: a value with a fixed lower-case name (as saved and shown).
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
