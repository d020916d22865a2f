package com.quaberex.createpotionalchemy.neoforge.mixin.sable;

import com.quaberex.createpotionalchemy.neoforge.compat.sable.SableCloakClient;

import dev.ryanhcode.sable.sublevel.render.dispatcher.VanillaSubLevelRenderDispatcher;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks Sable's vanilla sub-level render dispatcher: section layers may be rendered with a fade by
 * {@link SableCloakClient}, and the after-sections and block-entity passes only see the sub-levels it
 * leaves visible. Mirrors {@code FancySubLevelDispatcherMixin}.
 */
@Mixin(VanillaSubLevelRenderDispatcher.class)
public abstract class VanillaSubLevelDispatcherMixin {

    // Cancels the normal pass when SableCloakClient has rendered the layer itself.
    @Inject(method = "renderSectionLayer", at = @At("HEAD"), cancellable = true, remap = false)
    private void createPotionAlchemy$fadeSections(Iterable<Object> subLevels, RenderType renderType,
            ShaderInstance shaderInstance, double cx, double cy, double cz,
            Matrix4f modelView, Matrix4f projection, float partialTick, CallbackInfo ci) {
        // If the fade path drew the layer, Sable's own pass is skipped to avoid drawing it twice.
        if (SableCloakClient.renderSectionLayerWithFade(this, subLevels, renderType, shaderInstance,
                cx, cy, cz, modelView, projection, partialTick)) {
            ci.cancel();
        }
    }

    /**
     * Replacing the argument at HEAD limits the after-sections pass to the sub-levels
     * filterVisible keeps.
     */
    @ModifyVariable(method = "renderAfterSections", at = @At("HEAD"), argsOnly = true, remap = false)
    private Iterable<Object> createPotionAlchemy$filterAfter(Iterable<Object> subLevels) {
        return SableCloakClient.filterVisible(subLevels);
    }

    /**
     * Block entities are filtered the same way, so they hide along with their sub-level's
     * sections.
     */
    @ModifyVariable(method = "renderBlockEntities", at = @At("HEAD"), argsOnly = true, remap = false)
    private Iterable<Object> createPotionAlchemy$filterBlockEntities(Iterable<Object> subLevels) {
        return SableCloakClient.filterVisible(subLevels);
    }
}
