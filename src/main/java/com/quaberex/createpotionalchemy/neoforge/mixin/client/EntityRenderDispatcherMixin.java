package com.quaberex.createpotionalchemy.neoforge.mixin.client;

import com.quaberex.createpotionalchemy.neoforge.client.ClientCloak;
import com.quaberex.createpotionalchemy.neoforge.client.FadeBufferSource;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders cloaked entities with a real alpha fade, and skips them entirely once fully cloaked.
 * Partially faded entities are re-rendered through a {@link FadeBufferSource}; a thread-local flag
 * keeps that nested render from being intercepted again.
 */
@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {

    /**
     * This is per thread so that only the nested render below bypasses the hook, and it starts
     * false so the first pass is always checked.
     */
    @Unique
    private static final ThreadLocal<Boolean> createPotionAlchemy$refading = ThreadLocal.withInitial(() -> false);

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private <E extends Entity> void createPotionAlchemy$hideCloaked(E entity, double x, double y, double z,
                                                                    float rotationYaw, float partialTicks,
                                                                    PoseStack poseStack, MultiBufferSource bufferSource,
                                                                    int packedLight, CallbackInfo ci) {
        // This is the re-entrant call made below with the fading buffer, so it must fall through
        // to the normal render.
        if (createPotionAlchemy$refading.get()) {
            return;
        }
        float alpha = ClientCloak.renderAlpha(entity);
        if (alpha >= 1.0f) {
            return; // fully opaque - draw normally
        }
        // Every alpha below 1 cancels the normal draw, so a partly faded entity is drawn only
        // once, through the fading buffer.
        ci.cancel();
        if (alpha <= 0.0f) {
            return; // fully cloaked - skip the body entirely
        }
        EntityRenderDispatcher self = (EntityRenderDispatcher) (Object) this;
        // The flag must be set before the nested render or the hook would intercept it again and
        // recurse without end.
        createPotionAlchemy$refading.set(true);
        try {
            FadeBufferSource faded = new FadeBufferSource(bufferSource,
                    self.getRenderer(entity).getTextureLocation(entity), alpha);
            self.render(entity, x, y, z, rotationYaw, partialTicks, poseStack, faded, packedLight);
        } finally {
            createPotionAlchemy$refading.set(false);
        }
    }
}
