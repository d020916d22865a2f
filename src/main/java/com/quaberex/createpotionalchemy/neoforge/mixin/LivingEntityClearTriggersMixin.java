package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.TriggerRuntime;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When all effects are removed from an entity via {@code removeAllEffects()},
 * also clear its armed triggers, server-side only.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityClearTriggersMixin {
    /**
     * TAIL runs after every effect is removed, whatever the return value.
     */
    @Inject(method = "removeAllEffects", at = @At("TAIL"))
    private void createPotionAlchemy$clearTriggers(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Armed triggers are only cleared on the server.
        if (!self.level().isClientSide) TriggerRuntime.clearArmed(self);
    }
}
