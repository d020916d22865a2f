/*
 * Defines a line render type for outlines that stay visible through terrain. It subclasses
 * RenderType only to reach the protected create method and state shards.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import net.minecraft.client.renderer.RenderType;

/** RenderType for an X-ray line overlay (visible through blocks). */
public final class XrayRenderTypes extends RenderType {

    /**
     * Private, because the class only holds the static XRAY_LINES constant and is never
     * instantiated.
     */
    private XrayRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
    }

    /**
     * Lines are 3 wide and drawn with no depth test and a colour-only write mask, so they show
     * through blocks and leave the depth buffer unchanged. They use translucent blending, no
     * culling and a 1536-byte buffer. createCompositeState(false) gives them no outline.
     */
    public static final RenderType XRAY_LINES = create("create_potioneering_xray_lines",
        DefaultVertexFormat.POSITION_COLOR_NORMAL,
        VertexFormat.Mode.LINES, 1536, false, false,
        CompositeState.builder()
            .setShaderState(RENDERTYPE_LINES_SHADER)
            .setLineState(new LineStateShard(OptionalDouble.of(3.0D)))
            .setLayeringState(VIEW_OFFSET_Z_LAYERING)
            .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
            .setOutputState(ITEM_ENTITY_TARGET)
            .setWriteMaskState(COLOR_WRITE)
            .setCullState(NO_CULL)
            .setDepthTestState(NO_DEPTH_TEST)
            .createCompositeState(false));
}
