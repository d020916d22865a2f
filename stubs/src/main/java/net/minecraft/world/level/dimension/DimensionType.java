// Stand-in for Minecraft's DimensionType: the dimension facts the mod reads (sky light, ultra-warm like the Nether).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean ultraWarm) {
}
