/*
 * Routes three of Sable's fancy sub-level rendering passes through SableCloakClient. Each section
 * layer first goes to renderSectionLayerWithFade, and the dispatcher's own layer code runs only
 * when that call returns false. The after-sections and block-entity passes get their sub-level
 * list swapped at method entry for whatever filterVisible returns.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin.sable;

import com.quaberex.createpotionalchemy.neoforge.compat.sable.SableCloakClient;

import dev.ryanhcode.sable.sublevel.render.dispatcher.FancySubLevelRenderDispatcher;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks Sable's fancy sub-level render dispatcher: section layers may be rendered with a fade by
 * {@link SableCloakClient}, and the after-sections and block-entity passes only see the sub-levels it
 * leaves visible. Mirrors {@code VanillaSubLevelDispatcherMixin}.
 */
@Mixin(FancySubLevelRenderDispatcher.class)
public abstract class FancySubLevelDispatcherMixin {

    /**
     * Hooking at HEAD lets the cloak client decide before the dispatcher does any work, and
     * cancellable is required for ci.cancel below.
     */
    @Inject(method = "renderSectionLayer", at = @At("HEAD"), cancellable = true, remap = false)
    private void createPotionAlchemy$fadeSections(Iterable<Object> subLevels, RenderType renderType,
            ShaderInstance shaderInstance, double cx, double cy, double cz,
            Matrix4f modelView, Matrix4f projection, float partialTick, CallbackInfo ci) {
        // Passes this dispatcher and every original argument unchanged.
        if (SableCloakClient.renderSectionLayerWithFade(this, subLevels, renderType, shaderInstance,
                cx, cy, cz, modelView, projection, partialTick)) {
            // A true result skips the dispatcher's whole body for this layer.
            ci.cancel();
        }
    }

    /**
     * With argsOnly at HEAD, the subLevels parameter is replaced before the method reads it.
     */
    @ModifyVariable(method = "renderAfterSections", at = @At("HEAD"), argsOnly = true, remap = false)
    private Iterable<Object> createPotionAlchemy$filterAfter(Iterable<Object> subLevels) {
        return SableCloakClient.filterVisible(subLevels);
    }

    @ModifyVariable(method = "renderBlockEntities", at = @At("HEAD"), argsOnly = true, remap = false)
    private Iterable<Object> createPotionAlchemy$filterBlockEntities(Iterable<Object> subLevels) {
        // Uses the same filter as the after-sections pass, so both passes work from one rule for
        // visibility.
        return SableCloakClient.filterVisible(subLevels);
    }

}
