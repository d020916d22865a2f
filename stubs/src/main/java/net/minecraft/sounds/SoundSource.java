// Stand-in for Minecraft's SoundSource: the volume category a sound plays under.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Fewer categories than Minecraft's enum, so ordinals differ.
     */
    MASTER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT
}
