// Stand-in for Minecraft's TickRateManager: the level's ticks per second (20, the game's default).
package net.minecraft.world;

public class TickRateManager {
    /**
     * Never changes here, unlike Minecraft, where the tick command can set it.
     */
    private final float tickrate = 20.0F;

    public float tickrate() {
        return tickrate;
    }
}
