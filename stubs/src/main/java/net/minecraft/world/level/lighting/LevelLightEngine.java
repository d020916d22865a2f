// Stand-in for Minecraft's LevelLightEngine: the light engine a level view hands the renderer (no lighting is computed here).
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
