// Stand-in for Minecraft's StringUtil: text helpers the mod calls.
package net.minecraft.util;

public final class StringUtil {
    private StringUtil() {}

    /** Ticks as m:ss (or h:mm:ss), at the given tick rate. */
    public static String formatTickDuration(int ticks, float ticksPerSecond) {
        int seconds = Mth.floor(ticks / ticksPerSecond);
        int minutes = seconds / 60;
        seconds %= 60;
        int hours = minutes / 60;
        minutes %= 60;
        // Uses the default locale; Minecraft formats with Locale.ROOT.
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }
}
