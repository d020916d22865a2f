package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.ModEffects;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The Angling effect on the hook's owner speeds up lure and bite timing. */
@Mixin(FishingHook.class)
public abstract class FishingHookMixin {
    /**
     * Fields from the vanilla hook: the ticks left before a fish approaches and before it bites.
     */
    @Shadow private int timeUntilLured;
    @Shadow private int timeUntilHooked;

    /**
     * Runs after the vanilla countdown, so under Angling the lure time drops by 5 per tick in all
     * and the bite time by 2.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void createPotionAlchemy$anglingBitesFaster(final CallbackInfo ci) {
        final FishingHook self = (FishingHook) (Object) this;
        if (self.level().isClientSide) {
            return;
        }
        final Player owner = self.getPlayerOwner();
        if (owner == null || !owner.hasEffect(ModEffects.ANGLING)) {
            return;
        }
        if (timeUntilLured > 0) {
            // Clamped at 1, so the vanilla countdown itself still makes the final step to 0.
            timeUntilLured = Math.max(1, timeUntilLured - 4);
        }
        if (timeUntilHooked > 1) {
            timeUntilHooked--;
        }
    }
}
