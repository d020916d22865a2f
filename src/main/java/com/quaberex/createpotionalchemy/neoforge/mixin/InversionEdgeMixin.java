/*
 * Replaces the player's sneak edge back-off while their effective up is down and they are not
 * flying. Movement is tested against blocks above the bounding box instead of below it. Each
 * horizontal component shrinks in 0.05 steps for as long as the moved box, raised by the probe
 * height, overlaps nothing. The diagonal is then checked the same way. The vertical component
 * passes through unchanged.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.Reorient;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While the player's effective up is down and they are sneaking against a
 * ceiling, replace vanilla's edge back-off with one that probes the ceiling
 * above them, so the sneak clamp works on the surface they walk on.
 */
@Mixin(Player.class)
public abstract class InversionEdgeMixin {
    /**
     * Upward offset of the probe box. If nothing overlaps the box raised this far at the moved
     * position, that step would carry the player off the ceiling edge.
     */
    @Unique
    private static final double CEILING_PROBE = 0.6;

    @Inject(method = "maybeBackOffFromEdge", at = @At("HEAD"), cancellable = true)
    private void createPotionAlchemy$ceilingEdge(Vec3 vec, MoverType mover, CallbackInfoReturnable<Vec3> cir) {
        Player self = (Player) (Object) this;
        if (Reorient.effectiveUp(self) != Direction.DOWN || self.getAbilities().flying) return;
        if (!self.isShiftKeyDown()) return;
        if (mover != MoverType.SELF && mover != MoverType.PLAYER) return;
        // Continues only when the player collided vertically and not below, meaning they are
        // pressed against something above.
        if (!self.verticalCollision || self.verticalCollisionBelow) return;

        // Example: with open space above at each offset, x = 0.12 shrinks to 0.07, then to 0.02,
        // then snaps to 0.0 and the loop ends.
        double x = vec.x;
        double z = vec.z;
        while (x != 0.0 && self.level().noCollision(self,
                self.getBoundingBox().move(x, CEILING_PROBE, 0.0))) {
            x = createPotionAlchemy$shrink(x);
        }
        while (z != 0.0 && self.level().noCollision(self,
                self.getBoundingBox().move(0.0, CEILING_PROBE, z))) {
            z = createPotionAlchemy$shrink(z);
        }
        // This diagonal pass catches moves that stay under the ceiling on each axis alone but
        // leave it when combined, so both components shrink together.
        while (x != 0.0 && z != 0.0 && self.level().noCollision(self,
                self.getBoundingBox().move(x, CEILING_PROBE, z))) {
            x = createPotionAlchemy$shrink(x);
            z = createPotionAlchemy$shrink(z);
        }
        cir.setReturnValue(new Vec3(x, vec.y, z));
    }

    @Unique
    private static double createPotionAlchemy$shrink(double v) {
        // Magnitudes under one step snap to 0.0, so each loop ends with the component at exactly
        // zero instead of crossing its sign.
        if (v < 0.05 && v >= -0.05) return 0.0;
        return v > 0.0 ? v - 0.05 : v + 0.05;
    }
}
