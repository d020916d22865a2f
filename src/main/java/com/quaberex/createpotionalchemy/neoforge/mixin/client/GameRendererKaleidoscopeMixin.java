/*
 * Each of the four static getters for the terrain render-type shaders is intercepted at HEAD. When
 * KaleidoscopeShaders.active() is true, the getter returns a kaleidoscope shader instead of the
 * vanilla one; otherwise the vanilla body runs unchanged. No state is cached here, so the check is
 * repeated on every shader lookup.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin.client;

import com.quaberex.createpotionalchemy.neoforge.client.KaleidoscopeShaders;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Swaps the solid, translucent, cutout and cutout-mipped terrain shaders for the kaleidoscope variants
 * while the kaleidoscope effect is active.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererKaleidoscopeMixin {

    @Inject(method = "getRendertypeSolidShader", at = @At("HEAD"), cancellable = true)
    private static void createPotionAlchemy$kaleidoSolid(CallbackInfoReturnable<ShaderInstance> cir) {
        if (KaleidoscopeShaders.active()) {
            // Solid and translucent both map to the same terrain() shader.
            cir.setReturnValue(KaleidoscopeShaders.terrain());
        }
    }

    @Inject(method = "getRendertypeTranslucentShader", at = @At("HEAD"), cancellable = true)
    private static void createPotionAlchemy$kaleidoTranslucent(CallbackInfoReturnable<ShaderInstance> cir) {
        if (KaleidoscopeShaders.active()) {
            cir.setReturnValue(KaleidoscopeShaders.terrain());
        }
    }

    @Inject(method = "getRendertypeCutoutShader", at = @At("HEAD"), cancellable = true)
    private static void createPotionAlchemy$kaleidoCutout(CallbackInfoReturnable<ShaderInstance> cir) {
        if (KaleidoscopeShaders.active()) {
            // Cutout and cutout-mipped each get their own variant instead of sharing terrain().
            cir.setReturnValue(KaleidoscopeShaders.cutout());
        }
    }

    @Inject(method = "getRendertypeCutoutMippedShader", at = @At("HEAD"), cancellable = true)
    private static void createPotionAlchemy$kaleidoCutoutMipped(CallbackInfoReturnable<ShaderInstance> cir) {
        if (KaleidoscopeShaders.active()) {
            cir.setReturnValue(KaleidoscopeShaders.cutoutMipped());
        }
    }
}
