// Stand-in for NeoForge's QuadTransformers: the stock quad transformers and the ARGB-to-ABGR swap.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.LightTexture;

public final class QuadTransformers {
    private static final IQuadTransformer MAX_EMISSIVITY = applyingLightmap(LightTexture.FULL_BRIGHT);

    private QuadTransformers() {
    }

    /** Sets every vertex's packed light to the given value. */
    public static IQuadTransformer applyingLightmap(int packedLight) {
        return quad -> {
            int[] vertices = quad.getVertices();
            for (int i = 0; i < 4; i++) vertices[i * IQuadTransformer.STRIDE + IQuadTransformer.UV2] = packedLight;
        };
    }

    public static IQuadTransformer settingMaxEmissivity() {
        return MAX_EMISSIVITY;
    }

    /** ARGB to ABGR (swaps the red and blue bytes). */
    public static int toABGR(int argb) {
        return (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
    }
}
