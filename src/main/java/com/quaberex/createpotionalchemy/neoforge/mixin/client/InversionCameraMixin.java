package com.quaberex.createpotionalchemy.neoforge.mixin.client;

import com.quaberex.createpotionalchemy.neoforge.DisguiseSync;
import com.quaberex.createpotionalchemy.neoforge.Reorient;
import com.quaberex.createpotionalchemy.neoforge.client.ClientInversion;

import net.minecraft.client.Camera;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Moves the camera after {@code setup} for reoriented living entities.
 *
 * <p>When the effective up is horizontal (wall), the camera is shifted along that up direction: by one
 * block when detached, otherwise from the feet by eye height plus one block.
 *
 * <p>Otherwise, while a flip is in progress or the entity is inverted, the camera is shifted vertically
 * by {@code getBbHeight - 2 * eyeHeight}, scaled by {@link ClientInversion#flipProgress}.
 */
@Mixin(Camera.class)
public abstract class InversionCameraMixin {

    @Shadow
    protected abstract void setPosition(Vec3 pPos);

    @Inject(method = "setup", at = @At("RETURN"))
    private void createPotionAlchemy$invertedEyePosition(BlockGetter pLevel, Entity pEntity, boolean pDetached,
                                                         boolean pThirdPersonReverse, float pPartialTick,
                                                         CallbackInfo ci) {
        // Only living entities have an effective up; the camera of any other entity is left alone.
        if (!(pEntity instanceof LivingEntity le)) return;

        // Wall case: shift along the unit normal of the effective up direction.
        Direction wall = Reorient.effectiveUp(le);
        // Wall handling returns early, so the ceiling flip below never applies while the up
        // direction is horizontal.
        if (wall.getAxis().isHorizontal()) {
            Vec3 unit = Vec3.atLowerCornerOf(wall.getNormal());
            Camera self = (Camera) (Object) this;
            double eye = le.getEyeHeight();
            if (pDetached) {
                setPosition(self.getPosition().add(unit.scale(1)));
            } else {
                // In first person the camera's position is first brought back to the feet, then
                // moved eye height plus one block along the wall normal.
                Vec3 feet = self.getPosition().subtract(0.0, eye, 0.0);
                setPosition(feet.add(unit.scale(eye + 1)));
            }
            return;
        }

        // Ceiling flip: vertical shift scaled by the flip progress.
        float progress = ClientInversion.flipProgress(pPartialTick);
        // There is no shift before the flip starts, and none after a completed flip back to
        // normal; a completed flip into inversion keeps the full shift.
        if (progress <= 0.0F || (!inverted(le) && progress >= 1.0F)) return;

        // For a 1.8-tall body with eyes at 1.62, the full shift is 1.8 - 3.24 = -1.44, which puts
        // the eye the same distance from the top as it was from the feet.
        double shift = (le.getBbHeight() - le.getEyeHeight() * 2.0) * progress;
        // A near-zero shift is skipped so the camera position is not rewritten for nothing.
        if (Math.abs(shift) < 1.0e-4) return;
        Camera self = (Camera) (Object) this;
        setPosition(self.getPosition().add(0.0, shift, 0.0));
    }

    private static boolean inverted(LivingEntity le) {
        // Flag 16 from DisguiseSync also counts as inverted, even when the effective up is not
        // DOWN.
        return Reorient.effectiveUp(le) == Direction.DOWN || DisguiseSync.clientHas(le, 16);
    }
}
