/*
 * Lets a witch swap its normal ranged potion throw for a curse throw. Before the vanilla attack
 * runs, the server asks WitchAlchemy to attempt one and cancels the vanilla throw when that
 * succeeds.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.WitchAlchemy;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Witch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Witch.class)
public abstract class WitchCurseThrowMixin {

    @Inject(method = "performRangedAttack", at = @At("HEAD"), cancellable = true)
    private void createPotionAlchemy$curseThrow(LivingEntity target, float power, CallbackInfo ci) {
        Witch self = (Witch) (Object) this;
        // Client copies never attempt the throw, so whether it happens is decided only on the
        // server.
        if (!self.level().isClientSide && WitchAlchemy.tryCurseThrow(self, target)) {
            ci.cancel();
        }
    }
}
