package com.quaberex.createpotionalchemy.neoforge.mixin.client;

import com.quaberex.createpotionalchemy.neoforge.Reorient;
import com.quaberex.createpotionalchemy.neoforge.client.ClientReorient;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wall look rotation. While the local player's effective up is horizontal, the screen-space turn input
 * is rotated by the current camera roll before being applied to yaw and pitch, replacing vanilla's turn.
 */

@Mixin(Entity.class)
public abstract class ReorientWallLookMixin {

    @Shadow public abstract float getXRot();
    @Shadow public abstract float getYRot();
    @Shadow public abstract void setXRot(float pXRot);
    @Shadow public abstract void setYRot(float pYRot);
    /**
     * The previous-tick rotations are shadowed so they can be moved by the same delta as the
     * current ones.
     */
    @Shadow public float xRotO;
    @Shadow public float yRotO;

    @Inject(method = "turn(DD)V", at = @At("HEAD"), cancellable = true)
    private void createPotionAlchemy$wallLook(double pYRot, double pXRot, CallbackInfo ci) {
        // Only the local player is rotated; other players' rotations come from the server.
        if (!((Object) this instanceof LocalPlayer player) || !player.level().isClientSide) return;
        if (!Reorient.effectiveUp(player).getAxis().isHorizontal()) return; // ceiling/neutral: vanilla turn
       
        // Rotating the input by the camera roll makes screen-right move the view right even when
        // the view is tilted against a wall.
        double roll = Math.toRadians(ClientReorient.currentRoll());
        double offsetForward = Math.cos(roll);
        double offsetDownward = Math.sin(roll);
        //rotate the screen-space turn (yRot, xRot degrees) by the roll
        double forwardOffset = pYRot * offsetForward - pXRot * offsetDownward;
        double downwardOffset = pYRot * offsetDownward + pXRot * offsetForward;
        // Apply vanilla's 0.15 turn scale to the rotated deltas.
        float pxRot = (float) (downwardOffset * 0.15D);
        float pyRot = (float) (forwardOffset * 0.15D);

        // Unlike vanilla turn, pitch is not clamped here.
        setXRot(this.getXRot() + pxRot);
        setYRot(this.getYRot() + pyRot);
        // Moving the previous rotations by the same amount keeps partial-tick interpolation from
        // snapping back.
        this.xRotO += pxRot;
        this.yRotO += pyRot;
        // Vanilla turn is cancelled so the unrotated deltas are not applied on top of these.
        ci.cancel();
    }
}
