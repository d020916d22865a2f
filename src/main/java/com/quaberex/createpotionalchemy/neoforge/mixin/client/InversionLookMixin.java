package com.quaberex.createpotionalchemy.neoforge.mixin.client;

import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.Reorient;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Inversion look flip. While the player's effective up points down, yaw and pitch turn input is
 * negated; while petrified, it is zeroed. Hooks {@link Entity#turn}.
 */
@Mixin(Entity.class)
public abstract class InversionLookMixin {

    /**
     * Ordinal 0 is the first double argument of turn, the yaw delta.
     */
    @ModifyVariable(method = "turn(DD)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private double createPotionAlchemy$turnYaw(double yRot) {
        if (petrified()) return 0.0;
        // Negating the yaw keeps mouse movement matching what the player sees while upside down.
        return inverted() ? -yRot : yRot;
    }

    /**
     * Ordinal 1 is the second double argument of turn, the pitch delta.
     */
    @ModifyVariable(method = "turn(DD)V", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private double createPotionAlchemy$turnPitch(double xRot) {
        // Petrified just nullifies turn inputs
        if (petrified()) return 0.0;
        return inverted() ? -xRot : xRot;
    }

    @Unique
    private boolean inverted() {
        // This is limited to client-side players, so entity turns on the server are never flipped.
        return (Object) this instanceof Player player
                && player.level().isClientSide
                && Reorient.effectiveUp(player) == Direction.DOWN;
    }
    
    // Pick to cursor inverted
    @Inject(method = "pick", at = @At("HEAD"), cancellable = true)
    private void createPotionAlchemy$invertedPick(double hitRange, float partialTicks, boolean hitFluids, CallbackInfoReturnable<HitResult> cir) {
        // This check uses the Inversion effect rather than the effective up, so picking shifts
        // whenever that effect is present.
        if (!((Object) this instanceof Player player) || !player.level().isClientSide || !player.hasEffect(ModEffects.INVERSION)) return;
        // This matches the full camera shift for inversion, so the ray starts where the viewer's
        // eye appears.
        double shift = player.getBbHeight() - player.getEyeHeight() * 2.0;
        if (Math.abs(shift) < 1.0e-4) return;
        // Pick from the eye position shifted to where the inverted camera sits
        Vec3 eye = player.getEyePosition(partialTicks).add(0.0, shift, 0.0);
        Vec3 view = player.getViewVector(partialTicks);
        Vec3 to = eye.add(view.x * hitRange, view.y * hitRange, view.z * hitRange);
        // Only blocks are clipped, so entities are not hit by this pick.
        cir.setReturnValue(player.level().clip(new ClipContext(eye, to,
                ClipContext.Block.OUTLINE,
                hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, player)));
    }

    /**
     * Petrified: client-side player with the Petrify effect who is not in creative (instabuild) mode.
     */
    @Unique
    private boolean petrified() {
        // Creative players are exempt, so they can still look around.
        return (Object) this instanceof Player player
                && player.level().isClientSide
                && player.hasEffect(ModEffects.PETRIFY)
                && !player.getAbilities().instabuild;
    }
}
