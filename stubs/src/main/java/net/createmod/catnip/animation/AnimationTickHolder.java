// Stand-in for Catnip's AnimationTickHolder: the client animation clock, counted in ticks.
package net.createmod.catnip.animation;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public final class AnimationTickHolder {
    private static int ticks;

    private AnimationTickHolder() {}

    /**
     * Nothing advances ticks here, so this always returns 0; Catnip's counter rises each client
     * tick.
     */
    public static int getTicks() {
        return ticks;
    }

    public static float getRenderTime(LevelAccessor level) {
        return level instanceof Level l ? l.getGameTime() : ticks;
    }
}
