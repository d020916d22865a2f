/*
 * Cancels Create's compacting particle effect before any of it runs whenever the stack passed in
 * is null or empty, so the effect only runs with an item to show.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.simibubi.create.content.kinetics.press.PressingBehaviour;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips {@code makeCompactingParticleEffect} in {@link PressingBehaviour} when there is no
 * {@link ItemStack} to show.
 */
@Mixin(PressingBehaviour.class)
public abstract class PressingBehaviourParticleMixin {

    /**
     * Injected at HEAD and cancellable, so cancelling skips the whole original body. Remap is off
     * because the target is a Create method.
     */
    @Inject(method = "makeCompactingParticleEffect", at = @At("HEAD"), cancellable = true, remap = false)
    private void createPotionAlchemy$skipEmptyCompactingParticle(Vec3 pos, ItemStack stack, CallbackInfo ci) {
        if (stack == null || stack.isEmpty()) {
            ci.cancel();
        }
    }
}
