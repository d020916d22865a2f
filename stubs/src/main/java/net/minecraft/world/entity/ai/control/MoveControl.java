// Stand-in for Minecraft's MoveControl: how fast a mob wants to move (nothing moves it here).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected final Mob mob;
    protected double speedModifier;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }
}
