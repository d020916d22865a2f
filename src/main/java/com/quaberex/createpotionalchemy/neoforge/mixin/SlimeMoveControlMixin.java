/*
 * Adds the SlimeHopControl hop method to the slime's inner movement control. The method points the
 * slime at a yaw given in degrees and sets its wanted movement to full speed, so other code can
 * steer a slime through the interface.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.SlimeHopControl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(targets = "net.minecraft.world.entity.monster.Slime$SlimeMoveControl")
public abstract class SlimeMoveControlMixin implements SlimeHopControl {
    @Shadow
    public abstract void setDirection(float yRot, boolean jumpTowards);

    @Shadow
    public abstract void setWantedMovement(double speed);

    @Override
    public void createPotionAlchemy$hopToward(float yRotDeg) {
        this.setDirection(yRotDeg, true);
        this.setWantedMovement(1.0D);
    }
}
