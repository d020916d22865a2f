// Stand-in for Minecraft's DifficultyInstance: the difficulty in force at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    /**
     * Time, inhabited time and moon brightness are ignored; Minecraft derives effective difficulty
     * from them.
     */
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
    }
}
