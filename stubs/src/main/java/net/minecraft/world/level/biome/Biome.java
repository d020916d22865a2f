// Stand-in for Minecraft's Biome: named only so a ColorResolver has its parameter type (no biomes are kept here).
package net.minecraft.world.level.biome;

public class Biome {
}
