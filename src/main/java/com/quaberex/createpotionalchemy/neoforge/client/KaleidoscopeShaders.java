/*
 * Loads three block-format shader programs while shaders are registered, storing each in a static
 * field from its registration callback, and tracks whether they are in use. tick receives the
 * wanted state and sets active only when the terrain program has loaded. While active, it works
 * out the block atlas size in pixels and writes it to the CpaAtlas uniform of each loaded program.
 * The getters expose the programs and the flag to the rendering code.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * Owns the kaleidoscope terrain shaders (solid, cutout and cutout-mipped) and whether they are
 * currently active.
 */
public final class KaleidoscopeShaders {

    private static ShaderInstance terrain;
    private static ShaderInstance cutout;
    private static ShaderInstance cutoutMipped;
    private static boolean active;

    private KaleidoscopeShaders() {}

    public static void register(RegisterShadersEvent event) {
        // An IOException from any of the three constructors is rethrown as a RuntimeException that
        // carries the cause.
        try {
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(), rl("kaleido_terrain"),
                            DefaultVertexFormat.BLOCK),
                    s -> terrain = s);
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(), rl("kaleido_cutout"),
                            DefaultVertexFormat.BLOCK),
                    s -> cutout = s);
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(), rl("kaleido_cutout_mipped"),
                            DefaultVertexFormat.BLOCK),
                    s -> cutoutMipped = s);
        } catch (IOException e) {
            throw new RuntimeException("Failed to load kaleidoscope terrain shaders", e);
        }
    }

    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_potioneering", path);
    }

    /** Sets whether the kaleidoscope shaders are active (only if they loaded) and, when they are,
     *  feeds them the block atlas size. */
    public static void tick(Minecraft mc, boolean nowActive) {
        // Only terrain is checked here, while the loop below skips any program that is still null.
        active = nowActive && terrain != null;
        if (!active) return;

        // Derive the block atlas size from a known sprite's pixel size and its UV span.
        TextureAtlasSprite probe = mc.getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS)
                .getSprite(MissingTextureAtlasSprite.getLocation());

        float spanU = probe.getU1() - probe.getU0();
        float spanV = probe.getV1() - probe.getV0();
        // Pixel size divided by UV span gives the atlas size: a 16-pixel sprite spanning 0.0078125
        // in U gives 2048. A zero span yields 0 instead of dividing by zero.
        float atlasWidth = spanU > 0 ? probe.contents().width() / spanU : 0;
        float atlasHeight = spanV > 0 ? probe.contents().height() / spanV : 0;

        for (ShaderInstance program : new ShaderInstance[] { terrain, cutout, cutoutMipped }) {
            if (program == null) continue;
            program.safeGetUniform("CpaAtlas").set(atlasWidth, atlasHeight);
        }
    }

    public static boolean active() {
        return active;
    }

    public static ShaderInstance terrain() {
        return terrain;
    }

    public static ShaderInstance cutout() {
        return cutout;
    }

    public static ShaderInstance cutoutMipped() {
        return cutoutMipped;
    }
}
