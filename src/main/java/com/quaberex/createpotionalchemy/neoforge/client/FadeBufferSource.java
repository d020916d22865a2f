package com.quaberex.createpotionalchemy.neoforge.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * A buffer source that draws an entity see-through: the entity's own opaque or cut-out render
 * types are swapped for the translucent type of its texture, and every vertex's alpha is
 * multiplied by the fade.
 */
public class FadeBufferSource implements MultiBufferSource {

    private final MultiBufferSource delegate;
    private final ResourceLocation texture;
    private final float alpha;

    public FadeBufferSource(MultiBufferSource delegate, ResourceLocation texture, float alpha) {
        this.delegate = delegate;
        this.texture = texture;
        // Clamped to 0..1 so the scaled alpha stays within 0..a; a fade of 1.3 acts as 1, and -0.2
        // acts as 0.
        this.alpha = Math.max(0.0f, Math.min(1.0f, alpha));
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        // A new wrapper on every call. Alpha is scaled only where setColor(int, int, int, int)
        // reaches this wrapper.
        return new Faded(this.delegate.getBuffer(translucent(type)), this.alpha);
    }

    /**
     * The entity texture's solid and cut-out types ignore alpha, so they become its translucent
     * type; any other type (armour, overlays, glint) is kept and only faded.
     */
    private RenderType translucent(RenderType type) {
        // Matched by equality against types built for this one texture. A type for another
        // texture, or any other kind of type, passes through unchanged.
        if (type.equals(RenderType.entitySolid(this.texture))
                || type.equals(RenderType.entityCutout(this.texture))
                || type.equals(RenderType.entityCutoutNoCull(this.texture))) {
            return RenderType.entityTranslucent(this.texture);
        }
        return type;
    }

    /** Passes every vertex through, with its alpha scaled. */
    private record Faded(VertexConsumer inner, float alpha) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            this.inner.addVertex(x, y, z);
            // Returns the wrapper, not inner, so chained calls keep going through the fade.
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // Alpha 0.5 turns 255 into 128 (127.5 rounded) and 100 into 50. Alpha 1 leaves the
            // value unchanged.
            this.inner.setColor(r, g, b, Math.round(a * this.alpha));
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.inner.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            this.inner.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            this.inner.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            this.inner.setNormal(x, y, z);
            return this;
        }
    }
}
