/*
 * Casting a LivingEntityRenderer to this interface gives direct access to its layers field, the
 * list of render layers the renderer holds.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin.client;

import java.util.List;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes {@link LivingEntityRenderer}'s layer list. */
@Mixin(LivingEntityRenderer.class)
public interface LivingRendererLayersAccessor {
    @Accessor("layers")
    List<RenderLayer<?, ?>> createPotionAlchemy$layers();
}
