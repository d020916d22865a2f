// Stand-in for Minecraft's LookControl: what a mob wants to look at (the head is not turned here).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Ignores both turn limits, unlike Minecraft, which caps each tick's head turn by them.
     */
    public void setLookAt(Entity entity, float deltaYaw, float deltaPitch) {
        wantedX = entity.getX();
        wantedY = entity.getEyeY();
        wantedZ = entity.getZ();
    }
}
