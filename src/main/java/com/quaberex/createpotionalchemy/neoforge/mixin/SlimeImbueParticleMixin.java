/*
 * On the client, replaces a slime's particle with a coloured dust particle when SlimeImbue reports
 * a non-zero colour for that slime, and otherwise keeps the original particle. With require = 0,
 * the game still loads if the target method is not found.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.SlimeImbue;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.monster.Slime;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Slime.class)
public abstract class SlimeImbueParticleMixin {
    @Inject(method = "getParticleType", at = @At("HEAD"), cancellable = true, require = 0)
    private void createPotionAlchemy$imbuedParticle(CallbackInfoReturnable<ParticleOptions> cir) {
        Slime self = (Slime) (Object) this;
        if (!self.level().isClientSide) {
            return;
        }
        int color = SlimeImbue.clientColor(self);
        // Zero means no tint, so the original particle type is returned.
        if (color == 0) {
            return;
        }
        // Splits a 0xRRGGBB colour into channels from 0 to 1. For example, 0xFF8000 gives 1.0,
        // about 0.502 and 0.0.
        Vector3f tint = new Vector3f(
                ((color >> 16) & 0xFF) / 255.0f,
                ((color >> 8) & 0xFF) / 255.0f,
                (color & 0xFF) / 255.0f);
        cir.setReturnValue(new DustParticleOptions(tint, 1.1f));
    }
}
