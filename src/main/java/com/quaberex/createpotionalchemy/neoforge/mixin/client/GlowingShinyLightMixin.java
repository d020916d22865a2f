package com.quaberex.createpotionalchemy.neoforge.mixin.client;

import com.quaberex.createpotionalchemy.neoforge.MagicSlimeAccess;
import com.quaberex.createpotionalchemy.neoforge.ShinyVariant;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * GLOWING shiny makes the slime full-bright (self-lit). Forces the packed light coordinate to
 * block 15 / sky 15 ({@code 0xF000F0} = 15,728,880) while GLOWING. {@code require = 0} keeps the
 * injection optional, so a missing target does not fail the mixin.
 */
@Mixin(EntityRenderer.class)
public abstract class GlowingShinyLightMixin {

    @Inject(method = "getPackedLightCoords", at = @At("HEAD"), cancellable = true, require = 0)
    private void createPotionAlchemy$glowingFullBright(Entity entity, float partialTick,
                                                       CallbackInfoReturnable<Integer> cir) {
        // Only magic slimes with the GLOWING variant are affected, and every other entity keeps
        // its computed light.
        if (entity instanceof MagicSlimeAccess magic && magic.shiny() == ShinyVariant.GLOWING) {
            cir.setReturnValue(0xF000F0);
        }
    }
}
